/*
 * Builds flow queries for a pattern node and for its subnet and subnet-set breakdowns, and hands
 * them to a new OneFieldLoader on each call. loader assembles one bool query from
 * PatternHelper8x's pattern, subnet and subnet-set clauses and records the node's display name in
 * nodeName. overview calls loader first so that this name is current. subnets and sets add one row
 * query per subnet or subnet set from the configuration caches, and groups passes those rows to
 * the loader. Every cache is cleared before it is read.
 */
package rs.zendenix.icmynet.flow.server.elastic.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToLongFunction;

import com.google.common.collect.Table;

import co.elastic.clients.elasticsearch._types.query_dsl.BoolQuery;
import co.elastic.clients.elasticsearch._types.query_dsl.Query;
import rs.zendenix.elrerio.rest.services.rawdata.PatternHelper8x;
import rs.zendenix.icmynet.elastic.TabPanelView;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.OneFieldLoader;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.manager.mapping.cache.ConfigurationCache;
import rs.zendenix.icmynet.manager.mapping.cache.PatternCache;
import rs.zendenix.icmynet.manager.mapping.cache.SubnetCache;
import rs.zendenix.icmynet.manager.mapping.cache.SubnetSetCache;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;

/**
 * Traffic of a pattern (firstId), narrowed to a subnet (SUBNET) or a subnet set (SUBNET_SET, with
 * its child sets) given as secondId. The node's flows are those the queries of PatternHelper8x
 * select; a blank id selects nothing out. The subnet view's rows are the subnets (only the given
 * one under SUBNET), the set view's rows the top-level subnet sets (the children of the given set
 * under SUBNET_SET), each keyed by name.
 */
public class ElasticPatternService {

	/**
	 * Adds the pattern, subnet and subnet-set clauses; loader, subnets and sets all share this one
	 * instance.
	 */
	private final PatternHelper8x helper = new PatternHelper8x();

	/**
	 * Written by loader for each id it resolves and read by overview. It stays "All" until a
	 * pattern, subnet or set has been found.
	 */
	private String nodeName = "All";

	/**
	 * table(true) serves the throughput reports and table(false) the volume ones. Every report
	 * rebuilds the node query from the request.
	 */
	public Table<String, TableHeaders, Double> getOverviewThroughput(RestRequest request) throws Exception {
		return overview(request).table(true);
	}

	public Table<String, TableHeaders, Double> getOverviewVolume(RestRequest request) throws Exception {
		return overview(request).table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getOverviewThroughputChart(RestRequest request) throws Exception {
		return overview(request).throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getOverviewVolumeChart(RestRequest request) throws Exception {
		return overview(request).volumeChart();
	}

	/**
	 * These dimension reports share the node query built by loader and differ only in the loader
	 * method they call next.
	 */
	public Table<String, TableHeaders, Double> getProtocolThroughput(RestRequest request) throws Exception {
		return loader(request).protocol().table(true);
	}

	public Table<String, TableHeaders, Double> getProtocolVolume(RestRequest request) throws Exception {
		return loader(request).protocol().table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getProtocolThroughputChart(RestRequest request) throws Exception {
		return loader(request).protocol().throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getProtocolVolumeChart(RestRequest request) throws Exception {
		return loader(request).protocol().volumeChart();
	}

	public Table<String, TableHeaders, Double> getQosThroughput(RestRequest request) throws Exception {
		return loader(request).qos().table(true);
	}

	public Table<String, TableHeaders, Double> getQosVolume(RestRequest request) throws Exception {
		return loader(request).qos().table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getQosThroughputChart(RestRequest request) throws Exception {
		return loader(request).qos().throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getQosVolumeChart(RestRequest request) throws Exception {
		return loader(request).qos().volumeChart();
	}

	public Table<String, TableHeaders, Double> getAsThroughput(RestRequest request) throws Exception {
		return loader(request).as().table(true);
	}

	public Table<String, TableHeaders, Double> getAsVolume(RestRequest request) throws Exception {
		return loader(request).as().table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getAsThroughputChart(RestRequest request) throws Exception {
		return loader(request).as().throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getAsVolumeChart(RestRequest request) throws Exception {
		return loader(request).as().volumeChart();
	}

	public Table<String, TableHeaders, Double> getHostThroughput(RestRequest request) throws Exception {
		return loader(request).host().table(true);
	}

	public Table<String, TableHeaders, Double> getHostVolume(RestRequest request) throws Exception {
		return loader(request).host().table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getHostThroughputChart(RestRequest request) throws Exception {
		return loader(request).host().throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getHostVolumeChart(RestRequest request) throws Exception {
		return loader(request).host().volumeChart();
	}

	public Table<String, TableHeaders, Double> getServiceThroughput(RestRequest request) throws Exception {
		return loader(request).service().table(true);
	}

	public Table<String, TableHeaders, Double> getServiceVolume(RestRequest request) throws Exception {
		return loader(request).service().table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getServiceThroughputChart(RestRequest request) throws Exception {
		return loader(request).service().throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getServiceVolumeChart(RestRequest request) throws Exception {
		return loader(request).service().volumeChart();
	}

	public Table<String, TableHeaders, Double> getConversationThroughput(RestRequest request) throws Exception {
		return loader(request).conversation().table(true);
	}

	public Table<String, TableHeaders, Double> getConversationVolume(RestRequest request) throws Exception {
		return loader(request).conversation().table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getConversationThroughputChart(RestRequest request) throws Exception {
		return loader(request).conversation().throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getConversationVolumeChart(RestRequest request) throws Exception {
		return loader(request).conversation().volumeChart();
	}

	/**
	 * The subnet and set reports build the node query first, then one row query per subnet or set
	 * on top of it.
	 */
	public Table<String, TableHeaders, Double> getSubnetThroughput(RestRequest request) throws Exception {
		return subnets(request).table(true);
	}

	public Table<String, TableHeaders, Double> getSubnetVolume(RestRequest request) throws Exception {
		return subnets(request).table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getSubnetThroughputChart(RestRequest request) throws Exception {
		return subnets(request).throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getSubnetVolumeChart(RestRequest request) throws Exception {
		return subnets(request).volumeChart();
	}

	public Table<String, TableHeaders, Double> getSetThroughput(RestRequest request) throws Exception {
		return sets(request).table(true);
	}

	public Table<String, TableHeaders, Double> getSetVolume(RestRequest request) throws Exception {
		return sets(request).table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getSetThroughputChart(RestRequest request) throws Exception {
		return sets(request).throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getSetVolumeChart(RestRequest request) throws Exception {
		return sets(request).volumeChart();
	}

	private OneFieldLoader loader(RestRequest request) throws NoDataGenericException {
		// One builder collects every clause, so the pattern clauses and the subnet or set clauses
		// all land in the same bool query. With no usable id nothing is added, and an empty bool
		// query matches every flow.
		BoolQuery.Builder node = new BoolQuery.Builder();
		Long patternId = id(request.getFirstId());
		if (patternId != null) {
			// An id that is not in the cache throws NoDataGenericException before any clause is
			// added.
			nodeName = find(PatternCache.getInstance(), Pattern::getId, patternId, "pattern").getName();
			helper.getBuilder(node, patternId);
		}
		Long secondId = id(request.getSecondId());
		// secondId narrows the node only under SUBNET or SUBNET_SET and is ignored under any other
		// type. Its name replaces the pattern's, so for pattern 4 and subnet 9 the overview is
		// labelled with the subnet's name.
		if (secondId != null && request.getConfigurationType() == ConfigurationType.SUBNET) {
			nodeName = find(SubnetCache.getInstance(), Subnet::getId, secondId, "subnet").getName();
			helper.getSubnetBuilder(node, secondId);
		} else if (secondId != null && request.getConfigurationType() == ConfigurationType.SUBNET_SET) {
			nodeName = find(SubnetSetCache.getInstance(), SubnetSet::getId, secondId, "subnet set").getName();
			helper.getSubnetSetBuilder(node, secondId);
		}
		// The loader gets the whole node query; any rows are added later by groups.
		return new OneFieldLoader(request, node.build()._toQuery());
	}

	private OneFieldLoader overview(RestRequest request) throws NoDataGenericException {
		// loader runs before nodeName is read, so the overview carries the name of this request's
		// most specific node.
		OneFieldLoader loader = loader(request);
		return loader.overview(nodeName);
	}

	private OneFieldLoader subnets(RestRequest request) throws NoDataGenericException {
		OneFieldLoader loader = loader(request);
		// The request's view is switched to SUBNET only after the node query has been built.
		request.setView(TabPanelView.SUBNET);
		// Under SUBNET only the given subnet becomes a row; otherwise every subnet does. For
		// example, secondId "9" with SUBNET leaves a single row, for subnet 9.
		Long only = request.getConfigurationType() == ConfigurationType.SUBNET ? id(request.getSecondId()) : null;
		Map<String, Query> rows = new HashMap<>();
		SubnetCache.getInstance().clearCache();
		// Rows are keyed by subnet name in a HashMap, so of two subnets with the same name only
		// the one read last remains.
		for (Subnet subnet : SubnetCache.getInstance().getValues()) {
			if (only == null || subnet.getId() == only)
				rows.put(subnet.getName(), helper.getSubnetBuilder(new BoolQuery.Builder(), subnet.getId()).build()._toQuery());
		}
		return groups(loader, rows);
	}

	private OneFieldLoader sets(RestRequest request) throws NoDataGenericException {
		OneFieldLoader loader = loader(request);
		request.setView(TabPanelView.SET);
		// Under SUBNET_SET the rows are the given set's direct children; otherwise they are the
		// sets without a parent. For secondId "5" that means the sets whose parentId is 5.
		Long parent = request.getConfigurationType() == ConfigurationType.SUBNET_SET ? id(request.getSecondId()) : null;
		Map<String, Query> rows = new HashMap<>();
		SubnetSetCache.getInstance().clearCache();
		for (SubnetSet set : SubnetSetCache.getInstance().getValues()) {
			if (parent == null ? set.getParentId() == null : parent.equals(set.getParentId()))
				rows.put(set.getName(), helper.getSubnetSetBuilder(new BoolQuery.Builder(), set.getId()).build()._toQuery());
		}
		return groups(loader, rows);
	}

	/** With no rows (a set without child sets), one that matches no flow: the table keeps Others and Total. */
	private static OneFieldLoader groups(OneFieldLoader loader, Map<String, Query> rows) {
		// This keeps loader.groups from ever receiving an empty map.
		if (rows.isEmpty())
			rows.put("", Query.of(q -> q.matchNone(m -> m)));
		return loader.groups(rows);
	}

	private static Long id(String value) {
		// Null and blank give null, which callers treat as no id. " 42 " gives 42, and a
		// non-numeric value makes Long.valueOf throw NumberFormatException.
		return value == null || value.trim().isEmpty() ? null : Long.valueOf(value.trim());
	}

	private static <T> T find(ConfigurationCache<T> cache, ToLongFunction<T> id, long wanted, String what) throws NoDataGenericException {
		// The cache is cleared before every lookup and then scanned in full for a matching id.
		cache.clearCache();
		for (T value : cache.getValues()) {
			if (id.applyAsLong(value) == wanted)
				return value;
		}
		// With no match the lookup ends in an exception such as "No subnet with id 9", which the
		// report methods pass on.
		throw new NoDataGenericException("No " + what + " with id " + wanted);
	}
}
