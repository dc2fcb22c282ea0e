/*
 * Builds the Elasticsearch flow queries behind the per-interface reports and the all-interfaces
 * report, and passes each one to a new OneFieldLoader. Every public method gets its loader from
 * node, overview or allInterfaces and then asks it for a table or a chart. node combines the
 * exporter filter from ElasticExporterService with a match on the interface's SNMP index, which
 * index resolves from secondId. overview and allInterfaces label rows with interface names from
 * ExporterInterfaceCache. The class has no fields, so nothing is kept between calls.
 */
package rs.zendenix.icmynet.flow.server.elastic.service;

import java.util.List;

import com.google.common.collect.Table;

import co.elastic.clients.elasticsearch._types.query_dsl.Query;
import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.elastic.TabPanelView;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.OneFieldLoader;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.model.device.ExporterInterfaceCache;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;

/**
 * Traffic of one interface (firstId = the exporter's address, secondId = the interface's SNMP index or name): IN is
 * what enters the interface, OUT what leaves it. The all-interfaces reports have one row per interface of every
 * exporter. All rules are in OneFieldLoader.
 */
public class ElasticInterfaceService {

	/**
	 * table(true) serves the throughput reports and table(false) the volume ones. Each call builds
	 * a fresh loader and query, so the throughput and volume versions of a report query the flow
	 * store separately.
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
	 * The protocol, QoS, conversation, host, AS and service reports all start from node and differ
	 * only in the loader method they call next.
	 */
	public Table<String, TableHeaders, Double> getProtocolThroughput(RestRequest request) throws Exception {
		return node(request).protocol().table(true);
	}

	public Table<String, TableHeaders, Double> getProtocolVolume(RestRequest request) throws Exception {
		return node(request).protocol().table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getProtocolThroughputChart(RestRequest request) throws Exception {
		return node(request).protocol().throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getProtocolVolumeChart(RestRequest request) throws Exception {
		return node(request).protocol().volumeChart();
	}

	public Table<String, TableHeaders, Double> getQosThroughput(RestRequest request) throws Exception {
		return node(request).qos().table(true);
	}

	public Table<String, TableHeaders, Double> getQosVolume(RestRequest request) throws Exception {
		return node(request).qos().table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getQosThroughputChart(RestRequest request) throws Exception {
		return node(request).qos().throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getQosVolumeChart(RestRequest request) throws Exception {
		return node(request).qos().volumeChart();
	}

	public Table<String, TableHeaders, Double> getConversationThroughput(RestRequest request) throws Exception {
		return node(request).conversation().table(true);
	}

	public Table<String, TableHeaders, Double> getConversationVolume(RestRequest request) throws Exception {
		return node(request).conversation().table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getConversationThroughputChart(RestRequest request) throws Exception {
		return node(request).conversation().throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getConversationVolumeChart(RestRequest request) throws Exception {
		return node(request).conversation().volumeChart();
	}

	public Table<String, TableHeaders, Double> getHostThroughput(RestRequest request) throws Exception {
		return node(request).host().table(true);
	}

	public Table<String, TableHeaders, Double> getHostVolume(RestRequest request) throws Exception {
		return node(request).host().table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getHostThroughputChart(RestRequest request) throws Exception {
		return node(request).host().throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getHostVolumeChart(RestRequest request) throws Exception {
		return node(request).host().volumeChart();
	}

	public Table<String, TableHeaders, Double> getAsThroughput(RestRequest request) throws Exception {
		return node(request).as().table(true);
	}

	public Table<String, TableHeaders, Double> getAsVolume(RestRequest request) throws Exception {
		return node(request).as().table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getAsThroughputChart(RestRequest request) throws Exception {
		return node(request).as().throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getAsVolumeChart(RestRequest request) throws Exception {
		return node(request).as().volumeChart();
	}

	public Table<String, TableHeaders, Double> getServiceThroughput(RestRequest request) throws Exception {
		return node(request).service().table(true);
	}

	public Table<String, TableHeaders, Double> getServiceVolume(RestRequest request) throws Exception {
		return node(request).service().table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getServiceThroughputChart(RestRequest request) throws Exception {
		return node(request).service().throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getServiceVolumeChart(RestRequest request) throws Exception {
		return node(request).service().volumeChart();
	}

	/**
	 * Unlike the other reports, these do not read secondId; they cover the interfaces of the
	 * exporter set instead.
	 */
	public Table<String, TableHeaders, Double> getAllInterfacesThroughput(RestRequest request) throws Exception {
		return allInterfaces(request).table(true);
	}

	public Table<String, TableHeaders, Double> getAllInterfacesVolume(RestRequest request) throws Exception {
		return allInterfaces(request).table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getAllInterfacesThroughputChart(RestRequest request) throws Exception {
		return allInterfaces(request).throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getAllInterfacesVolumeChart(RestRequest request) throws Exception {
		return allInterfaces(request).volumeChart();
	}

	/**
	 * The interface's flows, counted as they enter and leave it.
	 */
	private OneFieldLoader node(RestRequest request) throws NoDataGenericException {
		// A new exporter service is made on each call, and node uses it only for the exporter half
		// of the filter.
		ElasticExporterService exporterService = new ElasticExporterService();
		// The index is resolved first, so a missing interface fails with NoDataGenericException
		// before any query is built.
		long index = index(request);
		Query exporter = exporterService.exporterNode(request);
		Query through = Query.of(q -> q.bool(b -> {
			// A flow belongs to the interface if the index is in any of the four interface fields,
			// on either the initiator or the responder side and in either direction. For index 3,
			// a flow with respInterfaceOut = 3 and the other three fields different still matches.
			for (String field : new String[] { "initInterfaceIn", "initInterfaceOut", "respInterfaceIn", "respInterfaceOut" }) {
				b.should(s -> s.term(t -> t.field(field).value(index)));
			}
			return b.minimumShouldMatch("1");
		}));
		// Both parts sit in filter context, so a flow must pass the exporter filter and the
		// interface match, and no scores are computed. throughInterface receives the same index
		// the query matched on.
		return new OneFieldLoader(request, Query.of(q -> q.bool(b -> b.filter(exporter, through)))).throughInterface(index);
	}

	private OneFieldLoader overview(RestRequest request) throws NoDataGenericException {
		// index runs again here, so an interface name given as secondId is looked up on the
		// exporter a second time. The resolved index and the exporter address then give the node's
		// display name.
		return node(request).overview(interfaceName(request.getFirstId(), index(request)));
	}

	/**
	 * One row per interface of every exporter, keyed "exporter::interface name".
	 */
	private OneFieldLoader allInterfaces(RestRequest request) {
		// The view and the configuration type are written into the caller's request before the
		// loader is created.
		request.setView(TabPanelView.INTERFACE);
		request.setConfigurationType(ConfigurationType.ALL_INTERFACES);
		return new OneFieldLoader(request, ElasticExporterService.exporterSet(request)).exporterInterfaces(k -> {
			// Group keys take the form "<exporter>::<index>": parts[0] is the exporter address and
			// parts[1] the SNMP index. A key "<exporter>::7" becomes the exporter's name, then
			// "::", then the cached name of interface 7.
			String[] parts = k.split("::");
			return ElasticExporterService.exporterName(parts[0]) + "::" + interfaceName(parts[0], Long.parseLong(parts[1]));
		});
	}

	/**
	 * The SNMP index in secondId; an interface name is looked up on the exporter.
	 */
	private static long index(RestRequest request) throws NoDataGenericException {
		String value = request.getSecondId();
		// A missing secondId is reported as no data rather than matching every interface.
		if (value == null) {
			throw new NoDataGenericException("No interface given");
		}
		// One to eighteen digits always fit in a long, so " 12 " is parsed directly as 12.
		// Anything else, such as an interface name, is sent to the exporter service to be turned
		// into an index.
		if (!value.trim().matches("\\d{1,18}")) {
			value = new ElasticExporterService().getExporterInterfaceIndex(request.getFirstId(), value);
		}
		// The looked-up value is trimmed and parsed as well; a non-numeric result makes
		// Long.parseLong throw NumberFormatException.
		return Long.parseLong(value.trim());
	}

	private static String interfaceName(String exporter, long index) {
		// The cache is keyed by exporter address and index, so the exporter string is parsed into
		// an IPAddress first.
		IPAddress address = IPAddressFactory.createAddress(exporter);
		return ExporterInterfaceCache.get().getInterfaceName(address, index);
	}
}
