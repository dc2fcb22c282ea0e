/*
 * A mutable holder for the parameters of one report request, filled through setters and read back
 * by the report services. Unset fields stay null, or 0 and false for the primitives.
 * ElasticExporterService reads firstId, secondId and tagName, and on some paths it writes view and
 * configurationType into the same object. A request that is reused therefore carries those written
 * values forward.
 */
package rs.zendenix.icmynet.flow.server.elastic.helpers;

import java.util.HashMap;

import rs.zendenix.icmynet.elastic.MeasurementUnits;
import rs.zendenix.icmynet.elastic.TabPanelView;
import rs.zendenix.icmynet.elastic.TrafficType;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;

/**
 * What a report request asks for. The resources set the node, window and measure; the traffic
 * services set the view and the row keys (row key to native key) that the table presenter reads.
 */
public class RestRequest {

	private String fromTime;
	private String toTime;
	private String order;
	/**
	 * In the exporter reports this is one exporter address. For the all-exporters reports it is a
	 * comma-separated list of addresses, where null or blank means every exporter.
	 */
	private String firstId;
	/**
	 * A comma-separated list of SNMP interface indexes such as "3,7". Null or blank adds no
	 * interface filter.
	 */
	private String secondId;
	/**
	 * This value is trimmed before use, and a blank value is ignored.
	 */
	private String tagName;
	private MeasurementUnits dataType;
	private TrafficType trafficType;
	private ConfigurationType configurationType;
	/**
	 * The interface and all-exporters report paths overwrite this field.
	 */
	private TabPanelView view;
	private HashMap<String, String> keys;
	/**
	 * This is an int, so a request that never sets it reports 0.
	 */
	private int interval;
	private String featureType;
	private boolean normalized;
	private String trafficClassKey;
	private String feature;
	private String featureAttribute;
	private String featureKey;

	public String getFromTime() {
		return fromTime;
	}

	public void setFromTime(String fromTime) {
		this.fromTime = fromTime;
	}

	public String getToTime() {
		return toTime;
	}

	public void setToTime(String toTime) {
		this.toTime = toTime;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getFirstId() {
		return firstId;
	}

	public void setFirstId(String firstId) {
		this.firstId = firstId;
	}

	public String getSecondId() {
		return secondId;
	}

	public void setSecondId(String secondId) {
		this.secondId = secondId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public MeasurementUnits getDataType() {
		return dataType;
	}

	public void setDataType(MeasurementUnits dataType) {
		this.dataType = dataType;
	}

	public TrafficType getTrafficType() {
		return trafficType;
	}

	public void setTrafficType(TrafficType trafficType) {
		this.trafficType = trafficType;
	}

	public ConfigurationType getConfigurationType() {
		return configurationType;
	}

	public void setConfigurationType(ConfigurationType configurationType) {
		this.configurationType = configurationType;
	}

	public TabPanelView getView() {
		return view;
	}

	public void setView(TabPanelView view) {
		this.view = view;
	}

	public HashMap<String, String> getKeys() {
		return keys;
	}

	/**
	 * The map reference is stored as given, so later changes to the caller's map show through in
	 * this request.
	 */
	public void setKeys(HashMap<String, String> keys) {
		this.keys = keys;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public String getFeatureType() {
		return featureType;
	}

	public void setFeatureType(String featureType) {
		this.featureType = featureType;
	}

	public boolean isNormalized() {
		return normalized;
	}

	public void setNormalized(boolean normalized) {
		this.normalized = normalized;
	}

	public String getTrafficClassKey() {
		return trafficClassKey;
	}

	public void setTrafficClassKey(String trafficClassKey) {
		this.trafficClassKey = trafficClassKey;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getFeatureAttribute() {
		return featureAttribute;
	}

	public void setFeatureAttribute(String featureAttribute) {
		this.featureAttribute = featureAttribute;
	}

	public String getFeatureKey() {
		return featureKey;
	}

	public void setFeatureKey(String featureKey) {
		this.featureKey = featureKey;
	}
}
