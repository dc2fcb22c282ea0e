package rs.zendenix.icmynet.model.elastic;

import java.util.Map;
import java.util.TreeMap;

import rs.zendenix.icmynet.common.rawdata.NamedObject;
import rs.zendenix.icmynet.utility.elastic.ElasticTimeUtil;

/**
 * One series of a traffic chart: the positive map holds initiator-side traffic, the negative map
 * responder-side traffic (as negative values), both keyed by the epoch millisecond of the bucket.
 * The description holds the series' totals as "in:out" or a single number.
 */
public class NetflowExporterDateHistogramBucket {

	private String name;
	private String description;
	private String positiveColor;
	private String negativeColor;
	private NamedObject resolvedName;
	private Map<Long, Double> positiveMap = new TreeMap<>();
	private Map<Long, Double> negativeMap = new TreeMap<>();

	public void addToPositiveMap(String key, double value) {
		positiveMap.put(ElasticTimeUtil.getTimeInMillis(key), value);
	}

	public void addToNegativeMap(String key, double value) {
		negativeMap.put(ElasticTimeUtil.getTimeInMillis(key), -value);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPositiveColor() {
		return positiveColor;
	}

	public void setPositiveColor(String positiveColor) {
		this.positiveColor = positiveColor;
	}

	public String getNegativeColor() {
		return negativeColor;
	}

	public void setNegativeColor(String negativeColor) {
		this.negativeColor = negativeColor;
	}

	public NamedObject getResolvedName() {
		return resolvedName;
	}

	public void setResolvedName(NamedObject resolvedName) {
		this.resolvedName = resolvedName;
	}

	public Map<Long, Double> getPositiveMap() {
		return positiveMap;
	}

	public Map<Long, Double> getNegativeMap() {
		return negativeMap;
	}
}
