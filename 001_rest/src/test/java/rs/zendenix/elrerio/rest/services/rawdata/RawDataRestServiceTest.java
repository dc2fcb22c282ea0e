/*
 * These tests call the /rawdata REST jobs on example flows that are loaded once for the class, and
 * compare the answers with values summed by hand. Parameters are written as JSON with single
 * quotes, which get turns into double quotes and URL-encodes into the one "parameters" query
 * value. The jobs covered are flow listing, aggregation, filters, bidirectional merging, export
 * with zip download, time series of four kinds and the time window limits. Most calls go through
 * rows, which always asks for resolved names and always restricts endTime to the two example days.
 */
package rs.zendenix.elrerio.rest.services.rawdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rs.zendenix.elrerio.rest.ExampleFlows;
import rs.zendenix.elrerio.rest.RestTestBase;

/**
 * The /rawdata jobs on the example flows (example/raw_data_flows.ndjson); expected values summed from that file by hand.
 */
public class RawDataRestServiceTest extends RestTestBase {

	/**
	 * These two endTime filters span the whole of 2024-05-01 and 2024-05-02, which are the days
	 * the example flows cover.
	 */
	private static final String BOTH_DAYS = "{'field':'endTime','operation':'gte','value':'2024-05-01T00:00:00.000 Z'},"
			+ "{'field':'endTime','operation':'lte','value':'2024-05-02T23:59:59.999 Z'}";

	/**
	 * These are two days with no example flows, used to check that such a query gives an empty
	 * array rather than an error.
	 */
	private static final String NO_INDEX = "{'field':'endTime','operation':'gte','value':'2023-01-01T00:00:00.000 Z'},"
			+ "{'field':'endTime','operation':'lte','value':'2023-01-02T00:00:00.000 Z'}";

	/**
	 * The two positive and negative map keys checked below are midnight UTC of the two example
	 * days, 1714521600000 and 1714608000000 ms.
	 */
	private static final String SERIES = "'unit':'Bytes','measure':'volume','interval':43200,'traffic':'src',";

	@BeforeAll
	public static void data() throws Exception {
		ExampleFlows.load();
	}

	/**
	 * The single quotes are turned into double quotes before URL encoding, so the literals here
	 * cannot contain a quote of their own.
	 */
	private String get(String path, String parameters) {
		return target("rawdata/" + path).queryParam("parameters", URLEncoder.encode(parameters.replace('\'', '"'), StandardCharsets.UTF_8))
				.request().get(String.class);
	}

	/**
	 * The filters argument must start with a comma when it is not empty, because it follows
	 * BOTH_DAYS, and the more argument must end with a comma, because it comes before 'names'.
	 */
	private JSONArray rows(String path, String filters, String more) {
		return new JSONArray(get(path, "{" + more + "'names':true,'filters':[" + BOTH_DAYS + filters + "]}"));
	}

	@Test
	public void flowsOfAnExporterGivenByDeviceIdWithNames() {
		// The exporter is given here by a device id ('9003') rather than by an address.
		JSONArray rows = rows("all", ",{'field':'exporter','operation':'eq','value':'9003'}", "");
		assertEquals(9, rows.length());
		JSONObject last = rows.getJSONObject(0);
		assertEquals("2024-05-02T11:33:17.244", last.getString("endTime"));
		// Because 'names' is true, each resolved field is an object whose displayValue holds the
		// name.
		assertEquals("branch-router", last.getJSONObject("exporter").getString("displayValue"));
		assertEquals("Fa0/1", last.getJSONObject("initInterfaceOut").getString("displayValue"));
		assertEquals("domain", last.getJSONObject("respPort").getString("displayValue"));
		assertEquals("UDP", last.getJSONObject("protocol").getString("displayValue"));
		assertEquals("DOC-AS-C", last.getJSONObject("respAS").getString("displayValue"));
	}

	@Test
	public void flowsAggregatedByPort() {
		// The first aggregated row is expected to be port 53, and its bytes are the sums over its
		// 6 flows.
		JSONObject dns = rows("all", "", "'agg':{'field':'respPort'},").getJSONObject(0);
		assertEquals("53", dns.getJSONObject("respPort").getString("value"));
		assertEquals(6, dns.getInt("flows"));
		assertEquals(984670, dns.getDouble("initBytes"));
		assertEquals(1186793, dns.getDouble("respBytes"));
		assertEquals("2024-05-01T10:09:48.196", dns.getString("startTime"));
	}

	@Test
	public void filters() {
		// The 'ne' operation drops every TCP flow (protocol 6), which leaves 12 flows.
		assertEquals(12, rows("all", ",{'field':'protocol','operation':'ne','value':'6'}", "").length());
		assertEquals(5, new JSONArray(get("all", "{'names':false,'filters':[{'field':'endTime','operation':'gte','value':'2024-05-01T10:30:00.000 Z'},"
				+ "{'field':'endTime','operation':'lte','value':'2024-05-01T11:00:00.000 Z'}]}")).length());
		// The 'or' operation adds interface id 90011 as an alternative to the exporter filter, and
		// the result is 13 rows.
		JSONArray lan = rows("all", ",{'field':'exporter','operation':'eq','value':'10.0.0.1'},{'field':'initInterfaceIn','operation':'or','value':'90011'}", "");
		assertEquals(13, lan.length());
		assertEquals("Gi0/1", lan.getJSONObject(12).getJSONObject("initInterfaceIn").getString("displayValue"));
		// Days without data give an empty JSON array, not an error status.
		assertEquals("[]", get("all", "{'names':false,'filters':[" + NO_INDEX + "]}"));
		// An unknown exporter id gives HTTP 500; get() without a type is used here so that the
		// status can be read instead of an exception being thrown.
		assertEquals(500, target("rawdata/all").queryParam("parameters", URLEncoder.encode(("{'names':false,'filters':[" + BOTH_DAYS
				+ ",{'field':'exporter','operation':'eq','value':'9999'}]}").replace('\'', '"'), StandardCharsets.UTF_8)).request().get().getStatus());
	}

	@Test
	public void firstPageAsMinusOneAndAddressSortOfAggregatedRows() {
		// A page of -1 is expected to act as the first page.
		assertEquals(3, rows("all", "", "'pag':-1,'agg':{'field':'protocol'},").length());
		assertEquals(3, rows("all", "", "'agg':{'field':'exporter'},'sort':{'field':'initIP','order':'asc'},").length());
	}

	@Test
	public void bothSidesMergedInPortOrder() {
		// The initiator and responder sides are merged, so row 1 holds port 0 and row 2 holds port
		// 22.
		JSONArray rows = rows("bidir", "", "'agg':{'field':'initPort'},");
		assertEquals(24, rows.length());
		assertEquals("0", rows.getJSONObject(1).getJSONObject("respPort").getString("value"));
		assertEquals("22", rows.getJSONObject(2).getJSONObject("respPort").getString("value"));
		assertEquals(13, rows.getJSONObject(8).getInt("flows"));
	}

	@Test
	public void exportSizeAndDownload() throws Exception {
		// export/size answers a human-readable size string, not a number.
		assertEquals("595 b", get("export/size", "{'names':false,'filters':[" + BOTH_DAYS + "]}"));
		// export/all answers the path of the file written on the server, which the download then
		// fetches by filePath.
		String path = get("export/all", "{'names':true,'filters':[" + BOTH_DAYS + ",{'field':'exporter','operation':'eq','value':'9002'}]}");
		try (InputStream zip = target("rawdata/export/download").queryParam("filePath", path).request().get(InputStream.class);
				ZipInputStream entries = new ZipInputStream(zip)) {
			ZipEntry entry = entries.getNextEntry();
			assertEquals(path.substring(path.lastIndexOf('/') + 1), entry.getName());
			String[] lines = new String(entries.readAllBytes(), StandardCharsets.UTF_8).split("\n");
			// split drops trailing empty strings, so the 12 lines are the header plus 11 flows.
			assertEquals(12, lines.length);
			assertEquals("initIP,initPort,respIP", lines[0].substring(0, 22));
			// A split limit of 15 keeps everything from the 15th column on in element 14, where
			// the name columns start.
			assertEquals("core-switch,Vlan10,Vlan20,Vlan20,Vlan10", lines[1].split(",", 15)[14].substring(0, 39));
		}
		// After the download the server has deleted the exported file.
		assertFalse(new java.io.File(path).exists());
	}

	@Test
	public void totalAndInterfaceSeries() {
		JSONObject total = rows("timeseries/standard", "", SERIES).getJSONObject(0);
		assertEquals(5391012, total.getJSONObject("positiveMap").getDouble("1714521600000"));
		JSONObject wan = rows("timeseries/standard", ",{'field':'exporter','operation':'eq','value':'9001'},{'field':'initInterfaceIn','operation':'or','value':'Gi0/2'}", SERIES)
				.getJSONObject(0);
		assertEquals(1260235, wan.getJSONObject("positiveMap").getDouble("1714521600000"));
		// The other direction is carried in negativeMap as negative values.
		assertEquals(-882464, wan.getJSONObject("negativeMap").getDouble("1714521600000"));
	}

	@Test
	public void seriesPerPort() {
		JSONArray series = rows("timeseries/aggregation", "", SERIES + "'agg':'respPort',");
		assertEquals(17, series.length());
		assertEquals("https", series.getJSONObject(0).getJSONObject("resolvedName").getString("displayValue"));
		// For an aggregated series, the description holds two totals joined by a colon.
		assertEquals("1705528.0:2362150.0", series.getJSONObject(0).getString("description"));
		// Port 53's negative values over the two midnight buckets add up to -984670.
		assertEquals(-984670, series.getJSONObject(5).getJSONObject("negativeMap").getDouble("1714521600000") 
				+ series.getJSONObject(5).getJSONObject("negativeMap").getDouble("1714608000000"));
	}

	@Test
	public void seriesPerProtocolBothSidesSummed() {
		JSONArray series = rows("timeseries/unidirectional", "", "'unit':'Packets','measure':'volume','interval':43200,'agg':'protocol',");
		assertEquals("TCP", series.getJSONObject(0).getJSONObject("resolvedName").getString("displayValue"));
		assertEquals("9348.0", series.getJSONObject(0).getString("description"));
		// In a unidirectional series, the description is a single total, and it is "0" for a
		// protocol that has no traffic.
		assertEquals("0", series.getJSONObject(3).getString("description"));
	}

	@Test
	public void seriesPerHostOnEitherSide() {
		JSONObject first = rows("timeseries/bidirectional", "", SERIES.replace("Bytes", "Flows") + "'agg':'initIP',").getJSONObject(0);
		assertEquals("192.168.20.5", first.getString("name"));
		assertEquals("10.0:8.0", first.getString("description"));
		// The bidirectional job also answers "[]" for days without data.
		assertEquals("[]", get("timeseries/bidirectional", "{" + SERIES + "'agg':'initIP','names':true,'filters':[" + NO_INDEX + "]}"));
	}

	@Test
	public void timeWindowLimits() {
		// The limits are read here as 86400000 ms, that is one day, for both the unitSum and
		// unitAgg fields.
		assertEquals("{\"unitSum\":86400000,\"countSum\":7,\"unitAgg\":86400000,\"countAgg\":31}",
				target("rawdata/timewindow/limit").request().get(String.class));
	}
}
