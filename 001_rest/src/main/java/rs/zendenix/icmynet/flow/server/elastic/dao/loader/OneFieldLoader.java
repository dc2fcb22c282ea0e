package rs.zendenix.icmynet.flow.server.elastic.dao.loader;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import co.elastic.clients.elasticsearch._types.Script;
import co.elastic.clients.elasticsearch._types.SortOrder;
import co.elastic.clients.elasticsearch._types.aggregations.Aggregate;
import co.elastic.clients.elasticsearch._types.aggregations.Aggregation;
import co.elastic.clients.elasticsearch._types.aggregations.DateHistogramBucket;
import co.elastic.clients.elasticsearch._types.aggregations.FieldDateMath;
import co.elastic.clients.elasticsearch._types.aggregations.MultiBucketBase;
import co.elastic.clients.elasticsearch._types.aggregations.StringTermsBucket;
import co.elastic.clients.elasticsearch._types.query_dsl.Query;
import co.elastic.clients.elasticsearch.core.SearchResponse;
import co.elastic.clients.json.JsonData;
import co.elastic.clients.util.NamedValue;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.common.rawdata.NamedObject;
import rs.zendenix.icmynet.elastic.ElasticRawDataConnectionProvider;
import rs.zendenix.icmynet.elastic.MeasurementUnits;
import rs.zendenix.icmynet.elastic.TabPanelView;
import rs.zendenix.icmynet.elastic.TableDefaultRows;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.elastic.TrafficType;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.utils.ColorsUtil;
import rs.zendenix.icmynet.flow.server.settings.dns.ReverseDNSConfigurationProvider;
import rs.zendenix.icmynet.manager.mapping.cache.ASCache;
import rs.zendenix.icmynet.manager.mapping.cache.ProtocolCache;
import rs.zendenix.icmynet.manager.mapping.cache.ServiceCache;
import rs.zendenix.icmynet.manager.multilog.LocalAddressManager;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.utility.Colors;

/**
 * The query code of every traffic table and chart. It takes the node's flows (a filter over the
 * raw_data_* flows, plus the request's window), groups them into rows and sums, per row, what counts
 * as IN and as OUT in the request's unit. The rows are the TOP groups by total, ordered by the
 * request's order ("asc" or "desc", default "desc"), then "Others" (the node's flows outside those
 * groups) and "Total" (all of them). Volume = amounts in the window, throughput = per second over
 * the window (charts: per second over each histogram bucket), bits = bytes * 8.
 * <p>
 * Use: new OneFieldLoader(request, nodeFilter), one grouping method (overview, protocol, qos, as,
 * host, service, conversation, field, groups, interfaces, exporterInterfaces), then table,
 * throughputChart or volumeChart. By default IN sums the initiator side (init*) and OUT the
 * responder side (resp*); throughInterface switches them to what enters and leaves one interface.
 * The standard grouping methods set the request's view; table() sets the request's keys (row key
 * to native key) for RestServiceTablePresenter.
 */
public class OneFieldLoader {

	private static Logger logger = LogManager.getLogger(OneFieldLoader.class);

	public static final int TOP = 10;
	private static final int MAX_GROUPS = 10000;
	private static final long DEFAULT_WINDOW = 3600000L;
	private static final long[] STEPS = { 60, 300, 900, 1800, 3600, 10800, 21600, 43200, 86400 };
	private static final int MAX_POINTS = 120;
	private static final int MAX_DAYS = 62;
	private static final String[] SIDES = { "init", "resp" };

	/** One way a flow joins rows: by a field, by keys a script lists, or by named filters. */
	private static class Leg {
		String field;
		String keys;
		Map<String, Query> groups;
		String in;
		String out;
	}

	/** Sums of one row (or Others, Total): IN, OUT, and per histogram bucket. */
	private static class Sums {
		String nativeKey;
		String name;
		double in;
		double out;
		TreeMap<Long, double[]> time = new TreeMap<>();
	}

	private final RestRequest request;
	private final Query node;
	private final long from;
	private final long to;
	private final String unit;
	private final List<Leg> legs = new ArrayList<>();
	private Function<String, String> names = k -> k;
	private Long interfaceIndex;
	private boolean sideAmounts;
	private boolean single;

	public OneFieldLoader(RestRequest request, Query node) {
		this.request = request;
		this.node = node;
		this.to = request.getToTime() == null ? System.currentTimeMillis() : Long.parseLong(request.getToTime().trim());
		this.from = request.getFromTime() == null ? to - DEFAULT_WINDOW : Long.parseLong(request.getFromTime().trim());
		MeasurementUnits dataType = request.getDataType() == null ? MeasurementUnits.BITS : request.getDataType();
		this.unit = dataType == MeasurementUnits.BITS ? "Bytes" : dataType == MeasurementUnits.PACKETS ? "Packets" : "Flows";
	}

	/** One row for the whole node, keyed name. */
	public OneFieldLoader overview(String name) {
		request.setView(TabPanelView.OVERVIEW);
		Map<String, Query> all = new HashMap<>();
		all.put(name, Query.of(q -> q.matchAll(m -> m)));
		single = true;
		return groups(all);
	}

	public OneFieldLoader protocol() {
		request.setView(TabPanelView.PROTOCOL);
		return field("protocol", null, k -> resolve(() -> ProtocolCache.getInstance().getProtocol(Integer.parseInt(k)).getNameOrNumber(), k));
	}

	/** Rows by ToS byte. */
	public OneFieldLoader qos() {
		request.setView(TabPanelView.QOS);
		return field("initDSCP", "respDSCP", k -> k);
	}

	public OneFieldLoader as() {
		request.setView(TabPanelView.AS);
		return field("initAS", "respAS", k -> resolve(() -> ASCache.getInstance().getName(Long.parseLong(k)), k));
	}

	public OneFieldLoader host() {
		request.setView(TabPanelView.HOST);
		return field("initIP", "respIP", OneFieldLoader::hostName);
	}

	public OneFieldLoader service() {
		request.setView(TabPanelView.SERVICE);
		return field("initPort", "respPort", OneFieldLoader::serviceName);
	}

	/**
	 * Rows by conversation, native key "initiator <=> responder : responder port : protocol". The key
	 * holds both sides already, so trafficType picks which side's amounts count: SOURCE only the
	 * initiator's (IN), DESTINATION only the responder's (OUT), null both.
	 */
	public OneFieldLoader conversation() {
		request.setView(TabPanelView.CONVERSATION);
		Leg leg = new Leg();
		leg.keys = "def r = new ArrayList(); if (" + has("initIP") + " && " + has("respIP") + " && " + has("respPort") + " && " + has("protocol")
				+ ") r.add(doc['initIP'].value + ' <=> ' + doc['respIP'].value + ' : ' + doc['respPort'].value + ' : ' + doc['protocol'].value);";
		legs.add(leg);
		sideAmounts = true;
		names = k -> {
			String[] arrow = k.split(" <=> ");
			String[] rest = arrow[1].split(" : ");
			return hostName(arrow[0]) + " <=> " + hostName(rest[0]) + " : " + serviceName(rest[1]) + " : "
					+ resolve(() -> ProtocolCache.getInstance().getProtocol(Integer.parseInt(rest[2])).getNameOrNumber(), rest[2]);
		};
		return this;
	}

	/**
	 * Rows by one field. With respField, trafficType picks the side: SOURCE groups by initField,
	 * DESTINATION by respField, null by both (a flow joins the row of each distinct value of its two
	 * sides once). rowNames turns a native value into the row key when reverse lookup is on.
	 */
	public OneFieldLoader field(String initField, String respField, Function<String, String> rowNames) {
		TrafficType side = request.getTrafficType();
		Leg leg = new Leg();
		if (respField == null || side == TrafficType.SOURCE) {
			leg.field = initField;
		} else if (side == TrafficType.DESTINATION) {
			leg.field = respField;
		} else {
			leg.keys = "def r = new ArrayList(); " + addKey(initField) + addKey(respField);
		}
		legs.add(leg);
		names = rowNames;
		return this;
	}

	/** Rows named by the caller, each a filter over the node's flows; a flow joins every row it matches. */
	public OneFieldLoader groups(Map<String, Query> groups) {
		Leg leg = new Leg();
		leg.groups = groups;
		legs.add(leg);
		return this;
	}

	/**
	 * Rows by interface index of the node's exporter: IN is what enters the interface (init or resp
	 * amounts whose InterfaceIn is it), OUT what leaves it. rowNames gives the interface name.
	 */
	public OneFieldLoader interfaces(Function<String, String> rowNames) {
		for (String side : SIDES) {
			for (String direction : new String[] { "In", "Out" }) {
				Leg leg = interfaceLeg(side, direction);
				leg.field = side + "Interface" + direction;
				legs.add(leg);
			}
		}
		names = rowNames;
		return this;
	}

	/**
	 * Rows by exporter and interface, native key "exporter::index", amounts as in interfaces().
	 * rowNames gives the row key ("exporter name::interface name").
	 */
	public OneFieldLoader exporterInterfaces(Function<String, String> rowNames) {
		for (String side : SIDES) {
			for (String direction : new String[] { "In", "Out" }) {
				Leg leg = interfaceLeg(side, direction);
				String field = side + "Interface" + direction;
				leg.keys = "def r = new ArrayList(); if (" + has("exporter") + " && " + has(field) + ") r.add(doc['exporter'].value + '::' + doc['" + field + "'].value);";
				legs.add(leg);
			}
		}
		names = rowNames;
		return this;
	}

	/** The node is one interface: IN counts what enters it, OUT what leaves it. */
	public OneFieldLoader throughInterface(long index) {
		interfaceIndex = index;
		return this;
	}

	/** Top rows, then Others and Total, columns IN, OUT, TOTAL; sets the request's keys. */
	public Table<String, TableHeaders, Double> table(boolean throughput) throws Exception {
		List<Sums> rows = load(false);
		double scale = scale() / (throughput ? seconds() : 1);
		Table<String, TableHeaders, Double> table = HashBasedTable.create();
		HashMap<String, String> keys = new HashMap<>();
		for (Sums row : rows) {
			table.put(row.name, TableHeaders.IN, round(row.in * scale));
			table.put(row.name, TableHeaders.OUT, round(row.out * scale));
			table.put(row.name, TableHeaders.TOTAL, round((row.in + row.out) * scale));
			if (row.nativeKey != null) {
				keys.put(row.name, row.nativeKey);
			}
		}
		request.setKeys(keys);
		return table;
	}

	/**
	 * One series per top row plus Others: per-second values per histogram bucket, positive = IN,
	 * negative = OUT, description "in:out" as rates over the window.
	 */
	public List<NetflowExporterDateHistogramBucket> throughputChart() throws Exception {
		List<NetflowExporterDateHistogramBucket> list = new ArrayList<>();
		double step = interval();
		for (Sums row : chartRows(load(true))) {
			NetflowExporterDateHistogramBucket bucket = new NetflowExporterDateHistogramBucket();
			bucket.setName(row.name);
			if (row.nativeKey != null) {
				NamedObject resolved = new NamedObject(row.nativeKey);
				resolved.setDisplayValue(row.name);
				bucket.setResolvedName(resolved);
			}
			bucket.setDescription(round(row.in * scale() / seconds()) + ":" + round(row.out * scale() / seconds()));
			String color = ColorsUtil.getColor(row.nativeKey, row.name, request);
			bucket.setPositiveColor(color);
			bucket.setNegativeColor(request.getView() == TabPanelView.OVERVIEW ? Colors.getInstance().getOverviewNegativeColor() : color);
			for (Map.Entry<Long, double[]> point : row.time.entrySet()) {
				bucket.getPositiveMap().put(point.getKey(), round(point.getValue()[0] * scale() / step));
				bucket.getNegativeMap().put(point.getKey(), 0.0 - round(point.getValue()[1] * scale() / step));
			}
			list.add(bucket);
		}
		return list;
	}

	/** One slice per top row plus Others: amounts in the window and the row's colour. */
	public List<NetflowExporterVolumeBucket> volumeChart() throws Exception {
		List<NetflowExporterVolumeBucket> list = new ArrayList<>();
		for (Sums row : chartRows(load(false))) {
			NetflowExporterVolumeBucket bucket = new NetflowExporterVolumeBucket();
			bucket.setName(row.name);
			bucket.setColor(ColorsUtil.getColor(row.nativeKey, row.name, request));
			bucket.setIn(round(row.in * scale()));
			bucket.setOut(round(row.out * scale()));
			bucket.setTotal(round((row.in + row.out) * scale()));
			list.add(bucket);
		}
		return list;
	}

	/** Whether row keys are resolved names (services, protocols, AS and host names) or native values. */
	public static boolean reverseLookup() {
		return ReverseDNSConfigurationProvider.getInstance().shouldReverseDNSlookup();
	}

	public static String hostName(String address) {
		return resolve(() -> LocalAddressManager.get().getHostname(IPAddressFactory.createAddress(address)), address);
	}

	public static String serviceName(String port) {
		return resolve(() -> ServiceCache.getInstance().getService(Integer.parseInt(port)).toNameOrPortNumber(), port);
	}

	/** The name with reverse lookup on (the native value when it's off, unknown or failing). */
	public static String resolve(Callable<String> name, String nativeKey) {
		if (!reverseLookup()) {
			return nativeKey;
		}
		try {
			String value = name.call();
			return value == null || value.trim().isEmpty() ? nativeKey : value;
		} catch (Exception e) {
			return nativeKey;
		}
	}

	private List<Sums> chartRows(List<Sums> rows) {
		// Charts have no Total series; a one-row (overview) node has no Others either.
		return rows.subList(0, rows.size() - (single ? 2 : 1));
	}

	/** The top rows (ordered), then Others and Total, in raw units. */
	private List<Sums> load(boolean histogram) throws Exception {
		List<String> top = topKeys();
		Map<String, Aggregation> aggregations = new HashMap<>();
		for (int i = 0; i < legs.size(); i++) {
			Leg leg = legs.get(i);
			Map<String, Query> buckets = new HashMap<>();
			List<Query> topQueries = new ArrayList<>();
			for (int k = 0; k < top.size(); k++) {
				Query query = groupQuery(leg, top.get(k));
				if (query != null) {
					buckets.put("k" + k, query);
					topQueries.add(query);
				}
			}
			buckets.put("others", Query.of(q -> q.bool(b -> b.mustNot(topQueries))));
			buckets.put("total", Query.of(q -> q.matchAll(m -> m)));
			Map<String, Aggregation> sums = sums(leg);
			if (histogram) {
				Map<String, Aggregation> timeSums = sums(leg);
				sums.put("time", Aggregation.of(a -> a.dateHistogram(d -> d.field("endTime").fixedInterval(t -> t.time(interval() + "s")).minDocCount(0)
						.extendedBounds(e -> e.min(FieldDateMath.of(m -> m.value((double) from))).max(FieldDateMath.of(m -> m.value((double) to)))))
						.aggregations(timeSums)));
			}
			aggregations.put("leg" + i, Aggregation.of(a -> a.filters(f -> f.filters(b -> b.keyed(buckets))).aggregations(sums)));
		}
		Map<String, Aggregate> result = search(aggregations);

		List<Sums> rows = new ArrayList<>();
		Map<String, String> used = new HashMap<>();
		for (int k = 0; k < top.size(); k++) {
			Sums row = collect(result, "k" + k);
			row.nativeKey = top.get(k);
			String name = names.apply(row.nativeKey);
			// A value whose name an earlier row has (or a name equal to a default row) keeps its native key.
			if (used.containsKey(name) || TableDefaultRows.OTHERS.name().equalsIgnoreCase(name) || TableDefaultRows.TOTAL.name().equalsIgnoreCase(name)) {
				name = row.nativeKey;
			}
			used.put(name, row.nativeKey);
			row.name = name;
			rows.add(row);
		}
		// Selected by total (largest first); shown in the request's order.
		if ("asc".equalsIgnoreCase(request.getOrder())) {
			Collections.reverse(rows);
		}
		Sums others = collect(result, "others");
		others.name = "Others";
		rows.add(others);
		Sums total = collect(result, "total");
		total.name = "Total";
		rows.add(total);
		return rows;
	}

	/** The native keys of the TOP groups by total (IN + OUT), largest first. */
	private List<String> topKeys() throws Exception {
		if (single) {
			return new ArrayList<>(legs.get(0).groups.keySet());
		}
		Map<String, Aggregation> aggregations = new HashMap<>();
		for (int i = 0; i < legs.size(); i++) {
			Leg leg = legs.get(i);
			Map<String, Aggregation> total = new HashMap<>();
			total.put("total", Aggregation.of(a -> a.sum(s -> s.script(script("(" + amount(leg, true) + ") + (" + amount(leg, false) + ")")))));
			Aggregation aggregation;
			if (leg.groups != null) {
				aggregation = Aggregation.of(a -> a.filters(f -> f.filters(b -> b.keyed(leg.groups))).aggregations(total));
			} else {
				aggregation = Aggregation.of(a -> a.terms(t -> {
					t.size(MAX_GROUPS).shardSize(MAX_GROUPS).order(NamedValue.of("total", SortOrder.Desc));
					return leg.field != null ? t.field(leg.field) : t.script(script(leg.keys + " return r;"));
				}).aggregations(total));
			}
			aggregations.put("leg" + i, aggregation);
		}
		Map<String, Aggregate> result = search(aggregations);
		Map<String, Double> totals = new LinkedHashMap<>();
		for (int i = 0; i < legs.size(); i++) {
			Aggregate aggregate = result.get("leg" + i);
			if (aggregate == null) {
				continue;
			}
			if (aggregate.isFilters()) {
				aggregate.filters().buckets().keyed().forEach((key, bucket) -> add(totals, key, bucket));
			} else if (aggregate.isSterms()) {
				for (StringTermsBucket bucket : aggregate.sterms().buckets().array()) {
					add(totals, bucket.key().stringValue(), bucket);
				}
			} else if (aggregate.isLterms()) {
				aggregate.lterms().buckets().array().forEach(bucket -> add(totals, String.valueOf(bucket.key()), bucket));
			} else if (aggregate.isDterms()) {
				aggregate.dterms().buckets().array().forEach(bucket -> add(totals, String.valueOf((long) bucket.key()), bucket));
			}
		}
		List<String> keys = new ArrayList<>(totals.keySet());
		keys.sort((a, b) -> totals.get(b).equals(totals.get(a)) ? a.compareTo(b) : Double.compare(totals.get(b), totals.get(a)));
		return keys.size() > TOP ? new ArrayList<>(keys.subList(0, TOP)) : keys;
	}

	private static void add(Map<String, Double> totals, String key, MultiBucketBase bucket) {
		double total = bucket.aggregations().get("total").sum().value();
		if (total > 0) {
			totals.merge(key, total, Double::sum);
		}
	}

	private Map<String, Aggregate> search(Map<String, Aggregation> aggregations) throws Exception {
		Query window = Query.of(q -> q.range(r -> r.field("endTime").gte(JsonData.of(from)).lte(JsonData.of(to)).format("epoch_millis")));
		SearchResponse<Void> response = ElasticRawDataConnectionProvider.elasticConnectionProvider().search(s -> s.index(indexNames())
				.ignoreUnavailable(true).allowNoIndices(true).size(0).query(q -> q.bool(b -> b.filter(node, window))).aggregations(aggregations), Void.class);
		logger.debug("traffic query took {} ms", response.took());
		return response.aggregations();
	}

	/** Sums the filter bucket named key over all legs. */
	private Sums collect(Map<String, Aggregate> result, String key) {
		Sums sums = new Sums();
		for (int i = 0; i < legs.size(); i++) {
			Aggregate aggregate = result.get("leg" + i);
			MultiBucketBase bucket = aggregate == null ? null : aggregate.filters().buckets().keyed().get(key);
			if (bucket == null) {
				continue;
			}
			sums.in += bucket.aggregations().get("in").sum().value();
			sums.out += bucket.aggregations().get("out").sum().value();
			Aggregate time = bucket.aggregations().get("time");
			if (time != null) {
				for (DateHistogramBucket point : time.dateHistogram().buckets().array()) {
					double[] values = sums.time.computeIfAbsent(point.key(), t -> new double[2]);
					values[0] += point.aggregations().get("in").sum().value();
					values[1] += point.aggregations().get("out").sum().value();
				}
			}
		}
		return sums;
	}

	private Map<String, Aggregation> sums(Leg leg) {
		Map<String, Aggregation> sums = new HashMap<>();
		sums.put("in", Aggregation.of(a -> a.sum(s -> s.script(script(amount(leg, true))))));
		sums.put("out", Aggregation.of(a -> a.sum(s -> s.script(script(amount(leg, false))))));
		return sums;
	}

	/** The flows of the node that belong to the group key of a leg. */
	private static Query groupQuery(Leg leg, String key) {
		if (leg.groups != null) {
			return leg.groups.get(key);
		}
		if (leg.field != null) {
			return Query.of(q -> q.term(t -> t.field(leg.field).value(key)));
		}
		return Query.of(q -> q.script(s -> s.script(Script.of(sc -> sc.inline(i -> i.source(leg.keys + " return r.contains(params.k);").params("k", JsonData.of(key)))))));
	}

	/** Painless amount a flow adds to IN (in) or OUT of a leg's rows. */
	private String amount(Leg leg, boolean in) {
		if (leg.in != null) {
			return in ? leg.in : leg.out;
		}
		TrafficType side = sideAmounts ? request.getTrafficType() : null;
		String direction = in ? "In" : "Out";
		StringBuilder sum = new StringBuilder("0");
		for (String s : SIDES) {
			if (side == TrafficType.SOURCE && s.equals("resp") || side == TrafficType.DESTINATION && s.equals("init")) {
				continue;
			}
			if (interfaceIndex != null) {
				String field = s + "Interface" + direction;
				sum.append(" + (").append(has(field)).append(" && doc['").append(field).append("'].value == ").append(interfaceIndex)
						.append(" ? ").append(value(s + unit)).append(" : 0)");
			} else if (s.equals(in ? "init" : "resp")) {
				sum.append(" + ").append(value(s + unit));
			}
		}
		return sum.toString();
	}

	private Leg interfaceLeg(String side, String direction) {
		Leg leg = new Leg();
		leg.in = direction.equals("In") ? value(side + unit) : "0";
		leg.out = direction.equals("Out") ? value(side + unit) : "0";
		return leg;
	}

	private static String has(String field) {
		return "doc['" + field + "'].size() != 0";
	}

	private static String value(String field) {
		return "(" + has(field) + " ? doc['" + field + "'].value : 0)";
	}

	private static String addKey(String field) {
		return "if (" + has(field) + ") { def v = String.valueOf(doc['" + field + "'].value); if (!r.contains(v)) r.add(v); } ";
	}

	private static Script script(String source) {
		return Script.of(s -> s.inline(i -> i.source(source)));
	}

	/**
	 * raw_data_yyyyMMdd of each day of the window (UTC) and the day after its end; all raw_data_* indices for windows
	 * longer than MAX_DAYS (the names would not fit a request line).
	 */
	private List<String> indexNames() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		List<String> indices = new ArrayList<>();
		for (long day = from - from % 86400000L; day <= to + 86400000L; day += 86400000L) {
			indices.add("raw_data_" + format.format(new Date(day)));
		}
		return indices.size() > MAX_DAYS ? Collections.singletonList("raw_data_*") : indices;
	}

	private double scale() {
		return unit.equals("Bytes") ? 8 : 1;
	}

	private double seconds() {
		return Math.max(1, (to - from) / 1000.0);
	}

	/** Histogram step in seconds: the request's interval, or the smallest step giving at most MAX_POINTS buckets. */
	private long interval() {
		if (request.getInterval() > 0) {
			return request.getInterval();
		}
		for (long step : STEPS) {
			if (seconds() / step <= MAX_POINTS) {
				return step;
			}
		}
		return 86400L * (long) Math.ceil(seconds() / 86400 / MAX_POINTS);
	}

	/** Two decimals, or three significant digits below 0.01 (small rates such as flows per second). */
	private static double round(double value) {
		if (Math.abs(value) >= 0.01 || value == 0) {
			return Math.round(value * 100) / 100.0;
		}
		return new BigDecimal(value).round(new MathContext(3)).doubleValue();
	}
}
