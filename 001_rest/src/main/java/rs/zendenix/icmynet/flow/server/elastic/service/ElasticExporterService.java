/*
 * Answers traffic reports for NetFlow exporters by building an Elasticsearch query and passing it,
 * with the request, to a new OneFieldLoader. The query selects either the flows of one exporter
 * (exporterNode) or a filtered set of exporters (exporterSet). Each public report method creates a
 * fresh loader and ends in table, throughputChart or volumeChart, so nothing is kept between
 * calls. Exporter and interface lookups run native SQL against device.device and device.subdevice
 * through the query helper, which converts every result to a string.
 */
package rs.zendenix.icmynet.flow.server.elastic.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import com.google.common.collect.Table;

import co.elastic.clients.elasticsearch._types.FieldValue;
import co.elastic.clients.elasticsearch._types.query_dsl.BoolQuery;
import co.elastic.clients.elasticsearch._types.query_dsl.Query;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.elastic.TabPanelView;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.OneFieldLoader;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.tree.tag.NetflowTagService;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.model.device.ExporterInterfaceCache;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;

/**
 * Traffic of one exporter, and the exporter and interface lookups the raw data filters use.
 */
public class ElasticExporterService {

	/**
	 * The address of the exporter with that device id.
	 */
	public String getExporterAddress(String exporterId) throws NoDataGenericException {
		// Long.valueOf throws NumberFormatException for a non-numeric id before any SQL runs. If
		// several rows come back, the first one is returned.
		List<String> addresses = query("SELECT address FROM device.device WHERE id_device = ?1", Long.valueOf(exporterId));
		if (addresses.isEmpty()) {
			throw new NoDataGenericException("No exporter with id " + exporterId);
		}
		return addresses.get(0);
	}

	/**
	 * Every address of the exporter that has this address (a device has one address in device.device).
	 */
	public List<String> getExporterAddresses(String exporterAddress) {
		return query("SELECT address FROM device.device WHERE address = ?1", exporterAddress);
	}

	/**
	 * The SNMP index of an interface of an exporter. The exporter is a device id or an address; the interface is an
	 * interface id (device.subdevice), an SNMP index or an interface name, tried in that order.
	 */
	public String getExporterInterfaceIndex(String exporterId, String interfaceValue) throws NoDataGenericException {
		boolean byId = exporterId.matches("\\d{1,18}");
		// ?2 is bound to the numeric interface value, or to -1 when the value is not all digits,
		// so a name like "Gi0/1" matches through ?3. The ORDER BY ranks an id match before an
		// index match before a name match. For example, if "5" is the id of one interface and the
		// index of another, the first interface's index is returned.
		List<String> found = query("SELECT CAST(s.index AS text) FROM device.subdevice s JOIN device.device d ON d.id_device = s.id_device WHERE d."
				+ (byId ? "id_device" : "address") + " = ?1 AND (s.id_subdevice = ?2 OR s.index = ?2 OR s.name = ?3)"
				+ " ORDER BY CASE WHEN s.id_subdevice = ?2 THEN 0 WHEN s.index = ?2 THEN 1 ELSE 2 END",
				byId ? Long.valueOf(exporterId) : exporterId, interfaceValue.matches("\\d{1,18}") ? Long.valueOf(interfaceValue) : -1L, interfaceValue);
		if (!found.isEmpty()) {
			return found.get(0);
		}
		// This is reached only when neither the id, the index nor the name matched an interface of
		// that exporter.
		throw new NoDataGenericException("No interface " + interfaceValue + " of exporter " + exporterId);
	}

	// Traffic reports: firstId is the exporter's address; all rules are in OneFieldLoader.

	public Table<String, TableHeaders, Double> getOverviewThroughput(RestRequest request) throws Exception {
		// The boolean passed to table is true in every throughput method and false in every volume
		// method. The report groups below differ only in the OneFieldLoader method that narrows
		// the loader before the result is read.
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

	public Table<String, TableHeaders, Double> getInterfacesThroughput(RestRequest request) throws Exception {
		// interfaces() also rewrites the view and configuration type of the caller's request.
		return interfaces(request).table(true);
	}

	public Table<String, TableHeaders, Double> getInterfacesVolume(RestRequest request) throws Exception {
		return interfaces(request).table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getInterfaceThroughputChart(RestRequest request) throws Exception {
		return interfaces(request).throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getInterfaceVolumeChart(RestRequest request) throws Exception {
		return interfaces(request).volumeChart();
	}

	public Table<String, TableHeaders, Double> getProtocolThroughput(RestRequest request) throws Exception {
		// Every method from here down to the conversation reports filters to the single exporter
		// at firstId, through exporterNode.
		return exporter(request).protocol().table(true);
	}

	public Table<String, TableHeaders, Double> getProtocolVolume(RestRequest request) throws Exception {
		return exporter(request).protocol().table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getProtocolThroughputChart(RestRequest request) throws Exception {
		return exporter(request).protocol().throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getProtocolVolumeChart(RestRequest request) throws Exception {
		return exporter(request).protocol().volumeChart();
	}

	public Table<String, TableHeaders, Double> getQosThroughput(RestRequest request) throws Exception {
		return exporter(request).qos().table(true);
	}

	public Table<String, TableHeaders, Double> getQosVolume(RestRequest request) throws Exception {
		return exporter(request).qos().table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getQosThroughputChart(RestRequest request) throws Exception {
		return exporter(request).qos().throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getQosVolumeChart(RestRequest request) throws Exception {
		return exporter(request).qos().volumeChart();
	}

	public Table<String, TableHeaders, Double> getAsThroughput(RestRequest request) throws Exception {
		return exporter(request).as().table(true);
	}

	public Table<String, TableHeaders, Double> getAsVolume(RestRequest request) throws Exception {
		return exporter(request).as().table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getAsThroughputChart(RestRequest request) throws Exception {
		return exporter(request).as().throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getAsVolumeChart(RestRequest request) throws Exception {
		return exporter(request).as().volumeChart();
	}

	public Table<String, TableHeaders, Double> getHostThroughput(RestRequest request) throws Exception {
		return exporter(request).host().table(true);
	}

	public Table<String, TableHeaders, Double> getHostVolume(RestRequest request) throws Exception {
		return exporter(request).host().table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getHostThroughputChart(RestRequest request) throws Exception {
		return exporter(request).host().throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getHostVolumeChart(RestRequest request) throws Exception {
		return exporter(request).host().volumeChart();
	}

	public Table<String, TableHeaders, Double> getServiceThroughput(RestRequest request) throws Exception {
		return exporter(request).service().table(true);
	}

	public Table<String, TableHeaders, Double> getServiceVolume(RestRequest request) throws Exception {
		return exporter(request).service().table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getServiceThroughputChart(RestRequest request) throws Exception {
		return exporter(request).service().throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getServiceVolumeChart(RestRequest request) throws Exception {
		return exporter(request).service().volumeChart();
	}

	public Table<String, TableHeaders, Double> getConversationThroughput(RestRequest request) throws Exception {
		return exporter(request).conversation().table(true);
	}

	public Table<String, TableHeaders, Double> getConversationVolume(RestRequest request) throws Exception {
		return exporter(request).conversation().table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getConversationThroughputChart(RestRequest request) throws Exception {
		return exporter(request).conversation().throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getConversationVolumeChart(RestRequest request) throws Exception {
		return exporter(request).conversation().volumeChart();
	}

	public Table<String, TableHeaders, Double> getAllExportersThroughput(RestRequest request) throws Exception {
		// allExporters uses exporterSet instead of exporterNode, so firstId here may be a list or
		// may be empty.
		return allExporters(request).table(true);
	}

	public Table<String, TableHeaders, Double> getAllExportersVolume(RestRequest request) throws Exception {
		return allExporters(request).table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getAllExportersThroughputChart(RestRequest request) throws Exception {
		return allExporters(request).throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getAllExportersVolumeChart(RestRequest request) throws Exception {
		return allExporters(request).volumeChart();
	}

	/**
	 * The flows of the exporters the all-exporters and all-interfaces reports cover: all of them, narrowed to the
	 * exporter addresses in firstId and the SNMP interface indexes in secondId (comma-separated) where set, and to
	 * the exporters that carry the tag tagName where set.
	 */
	public static Query exporterSet(RestRequest request) {
		BoolQuery.Builder bool = new BoolQuery.Builder();
		if (request.getFirstId() != null && !request.getFirstId().trim().isEmpty()) {
			bool.filter(terms("exporter", Arrays.asList(request.getFirstId().split(","))));
		}
		if (request.getSecondId() != null && !request.getSecondId().trim().isEmpty()) {
			List<String> indexes = Arrays.asList(request.getSecondId().split(","));
			// A flow qualifies when any of the four interface fields holds one of the indexes.
			for (String field : new String[] { "initInterfaceIn", "initInterfaceOut", "respInterfaceIn", "respInterfaceOut" }) {
				bool.should(terms(field, indexes));
			}
			// Once filter clauses are present, should clauses are optional by default. Requiring
			// one match makes the interface condition mandatory.
			bool.minimumShouldMatch("1");
		}
		if (request.getTagName() != null && !request.getTagName().trim().isEmpty()) {
			// This is a second filter on the same field, so when firstId is also set, a flow's
			// exporter must be both listed and tagged.
			bool.filter(terms("exporter", new NetflowTagService().getExportersWithTag(request.getTagName().trim())));
		}
		// A bool query with no clauses matches every document, so an empty request covers all
		// flows.
		return bool.build()._toQuery();
	}

	/**
	 * The flows of the exporter at firstId (any of its addresses).
	 */
	public Query exporterNode(RestRequest request) throws NoDataGenericException {
		// Only null is rejected here; a blank value is passed on to IPAddressFactory.
		if (request.getFirstId() == null) {
			throw new NoDataGenericException("No exporter given");
		}
		// The address is parsed and rewritten in IPAddressFactory's string form before the
		// database lookup and the filter use it.
		String address = IPAddressFactory.createAddress(request.getFirstId()).toString();
		List<String> addresses = new ArrayList<>(getExporterAddresses(address));
		// The parsed address itself is always added, so the filter still holds it when no device
		// row matches.
		addresses.add(address);
		return terms("exporter", addresses);
	}

	/**
	 * The row key of an exporter: its device name with reverse lookup on, its address with it off.
	 */
	public static String exporterName(String address) {
		// The name lookup is handed over as a supplier, with the plain address as the second
		// argument.
		return OneFieldLoader.resolve(() -> ExporterInterfaceCache.get().getDeviceName(IPAddressFactory.createAddress(address)), address);
	}

	private OneFieldLoader exporter(RestRequest request) throws NoDataGenericException {
		return new OneFieldLoader(request, exporterNode(request));
	}

	private OneFieldLoader overview(RestRequest request) throws NoDataGenericException {
		// The overview's row key is the name derived from firstId.
		return exporter(request).overview(exporterName(request.getFirstId()));
	}

	private OneFieldLoader interfaces(RestRequest request) throws NoDataGenericException {
		// These fields are set before the loader is constructed from the request, which is why
		// they precede exporter(request).
		request.setView(TabPanelView.INTERFACE);
		request.setConfigurationType(ConfigurationType.EXPORTER);
		String address = request.getFirstId();
		// Each row key is parsed as a long SNMP index and looked up for the exporter at firstId,
		// so a non-numeric key throws NumberFormatException.
		return exporter(request).interfaces(k -> ExporterInterfaceCache.get().getInterfaceName(IPAddressFactory.createAddress(address), Long.parseLong(k)));
	}

	private OneFieldLoader allExporters(RestRequest request) {
		request.setView(TabPanelView.EXPORTER);
		// Rows come from the exporter field of the matched flows, and each address is turned into
		// a row key by exporterName.
		return new OneFieldLoader(request, exporterSet(request)).field("exporter", null, ElasticExporterService::exporterName);
	}

	private static Query terms(String field, List<String> values) {
		// Values are trimmed here, so spaces around commas in the request do not stop a match.
		List<FieldValue> list = values.stream().map(v -> FieldValue.of(v.trim())).collect(Collectors.toList());
		return Query.of(q -> q.terms(t -> t.field(field).terms(v -> v.value(list))));
	}

	@SuppressWarnings("unchecked")
	private static List<String> query(String sql, Object... parameters) {
		// Each call opens its own EntityManager. The finally block closes it even when the query
		// throws.
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			javax.persistence.Query query = em.createNativeQuery(sql);
			for (int i = 0; i < parameters.length; i++) {
				// JPA positional parameters start at 1, so parameters[0] binds ?1.
				query.setParameter(i + 1, parameters[i]);
			}
			// Each row is a single column, mapped through String.valueOf, so a SQL null becomes
			// the text "null".
			return ((List<Object>) query.getResultList()).stream().map(String::valueOf).collect(Collectors.toList());
		} finally {
			em.close();
		}
	}
}
