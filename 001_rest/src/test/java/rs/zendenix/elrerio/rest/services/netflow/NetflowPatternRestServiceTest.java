/*
 * Exercises the pattern endpoints over the loaded example flows. report fetches a table or chart
 * for a fixed two-day window, and row and assertRow pick a row by its label column and check its
 * IN and OUT sums. flows counts the raw data hits for one extra JSON filter. The criteria and
 * delete tests write rows into the netflow schema with sql and then read the effect back through
 * the REST layer.
 */
package rs.zendenix.elrerio.rest.services.netflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.client.WebTarget;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import rs.zendenix.elrerio.rest.ExampleFlows;
import rs.zendenix.elrerio.rest.RestTestBase;

/**
 * Pattern reports, raw data filters and deletes over the example flows and the example patterns (701 'Office LAN',
 * 702 'Web'), subnets (711 'Users', 712 'Servers') and sets (721 'Main office' > 722 'Server farm'). Expected values
 * were summed by hand from example/raw_data_flows.ndjson.
 */
class NetflowPatternRestServiceTest extends RestTestBase {

	@BeforeEach
	void example() throws Exception {
		// Runs before every test, so no test depends on another having loaded the flows first.
		ExampleFlows.load();
	}

	private JSONArray report(String path, String... query) {
		// The window spans 1714694400000 - 1714521600000 = 172800000 ms, which is 48 hours. The
		// extra query arguments come in name, value pairs, so an odd count makes query[i + 1]
		// throw ArrayIndexOutOfBoundsException.
		WebTarget target = target("netflow/patterns/" + path).queryParam("fromTime", "1714521600000").queryParam("toTime", "1714694400000");
		for (int i = 0; i < query.length; i += 2)
			target = target.queryParam(query[i], query[i + 1]);
		// The body is parsed as a JSON array, so a plain text answer, such as the one the pattern
		// delete test reads, would throw here instead.
		return new JSONArray(target.request().get(String.class));
	}

	/**
	 * Linear search that returns the first row whose label matches. It returns null when none
	 * matches, and assertRow then fails with a NullPointerException rather than an assertion
	 * message.
	 */
	private static JSONObject row(JSONArray rows, String column, String key) {
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getString(column).equals(key))
				return rows.getJSONObject(i);
		return null;
	}

	private static void assertRow(JSONArray rows, String column, String key, double in, double out) {
		JSONObject row = row(rows, column, key);
		// The key is the failure message, so a mismatch names the row.
		assertEquals(in, row.getDouble("IN"), key);
		assertEquals(out, row.getDouble("OUT"), key);
	}

	@Test
	void overviewOfAPatternCountsItsFlowsOnly() {
		JSONArray rows = report("overview/bits/volume/table", "pattern", "701");
		// The pattern row and Total carry equal sums because the overview of one pattern counts
		// nothing beyond that pattern's flows.
		assertRow(rows, "OVERVIEW", "Office LAN", 31595856, 19231360);
		assertRow(rows, "OVERVIEW", "Total", 31595856, 19231360);
	}

	@Test
	void subnetRowsAreTheSubnetsOrTheGivenOne() {
		JSONArray rows = report("subnet/bits/volume/table", "pattern", "701");
		assertRow(rows, "SUBNET", "Users", 23857656, 15929552);
		// Users and Servers together give 23857656 + 20251016 = 44108672 IN, more than the
		// pattern's 31595856, so one flow can count in both subnets.
		assertRow(rows, "SUBNET", "Servers", 20251016, 11747232);
		// With subnet 712 the table is expected to hold three rows, and only the Servers row is
		// checked by label.
		rows = report("subnet/bits/volume/table", "pattern", "701", "subnet", "712");
		assertEquals(3, rows.length());
		assertRow(rows, "SUBNET", "Servers", 20251016, 11747232);
	}

	@Test
	void setRowsAreTheTopSetsOrTheChildrenOfTheGivenSet() {
		assertRow(report("set/bits/volume/table", "pattern", "701"), "SET", "Main office", 31595856, 19231360);
		JSONArray rows = report("set/bits/volume/table", "pattern", "701", "set", "721");
		// Under set 721, Server farm and Others add up to Total: 20251016 + 11344840 = 31595856 IN
		// and 11747232 + 7484128 = 19231360 OUT.
		assertRow(rows, "SET", "Server farm", 20251016, 11747232);
		assertRow(rows, "SET", "Others", 11344840, 7484128);
		assertRow(rows, "SET", "Total", 31595856, 19231360);
		assertEquals(2, report("set/bits/volume/table", "pattern", "701", "set", "722").length());
	}

	@Test
	void chartsUnderSubnetAndSetScope() {
		JSONObject users = report("overview/bits/throughput/chart", "pattern", "701", "subnet", "711").getJSONObject(0);
		// The description is IN:OUT volume over the 172800 s window. For Users, 23857656 / 172800
		// = 138.07 and 15929552 / 172800 = 92.18.
		assertEquals("138.07:92.18", users.getString("description"));
		assertEquals(1919.47, users.getJSONObject("positiveMap").getDouble("1714557600000"));
		JSONArray qos = report("qos/packets/volume/chart", "pattern", "701", "set", "722");
		assertEquals("0", qos.getJSONObject(0).getString("name"));
		assertEquals(4219, qos.getJSONObject(0).getDouble("total"));
		assertEquals(888, qos.getJSONObject(1).getDouble("in"));
	}

	private int flows(String filter) {
		// Builds the raw data parameters: names off, page 0, endTime bounds for the same two days,
		// then the caller's filter. The JSON is URL-encoded as one query value, and the length of
		// the answer's array is the count.
		String parameters = "{\"names\":false,\"pag\":0,\"filters\":[{\"field\":\"endTime\",\"operation\":\"gte\",\"value\":\"2024-05-01T00:00:00.000 Z\"},"
				+ "{\"field\":\"endTime\",\"operation\":\"lte\",\"value\":\"2024-05-02T23:59:59.999 Z\"}," + filter + "]}";
		return new JSONArray(target("rawdata/all").queryParam("parameters", URLEncoder.encode(parameters, StandardCharsets.UTF_8)).request()
				.get(String.class)).length();
	}

	@Test
	void rawDataFiltersByPatternSubnetAndSet() {
		// patterns takes the pattern id in field, while subnets and subnetsets also take a subnet
		// or set id in value.
		assertEquals(23, flows("{\"field\":\"701\",\"operation\":\"patterns\"}"));
		assertEquals(10, flows("{\"field\":\"702\",\"operation\":\"subnets\",\"value\":711}"));
		assertEquals(13, flows("{\"field\":\"702\",\"operation\":\"subnetsets\",\"value\":721}"));
	}

	@Test
	void criteriaOfEachType() throws Exception {
		// Each case is the expected flow count, then one or more type and criteria pairs. The last
		// case gives the pattern two criteria.
		String[][] cases = { { "4", "ADDRESS", "%#198.51.100.0/24" }, { "5", "EXPORTER", "10.0.0.2;30;% # 10.0.0.3;%;3" },
				{ "20", "EXPORTER", "!10.0.0.1;%;%" }, { "13", "NEXT_HOP", "203.0.113.1" }, { "22", "NEXT_HOP", "!203.0.113.1;0.0.0.0" },
				{ "27", "SERVICE", "!%;53#%;123" }, { "9", "AS", "64512;64496#64496;%" }, { "17", "AS", "!%;64512" }, { "4", "QOS", "10;46" },
				{ "7", "QOS", "!0" }, { "12", "PROTOCOL", "17;1" }, { "12", "PROTOCOL", "!6" }, { "3", "PROTOCOL", "6", "QOS", "26" } };
		for (String[] c : cases) {
			// Clearing id 7801 first lets every case reuse the same pattern id.
			sql("DELETE FROM netflow.pattern WHERE id_pattern = 7801");
			sql("INSERT INTO netflow.pattern (id_pattern, name) VALUES (7801, 'criteria test')");
			// Starts at 1 and steps by 2 over the type and criteria pairs that follow the count.
			for (int i = 1; i < c.length; i += 2)
				sql("INSERT INTO netflow.pattern_criteria (id_pattern, type, criteria) VALUES (7801, ?, ?)", c[i], c[i + 1]);
			// The joined case is the failure message, so a mismatch shows which criteria failed.
			assertEquals(Integer.parseInt(c[0]), flows("{\"field\":\"7801\",\"operation\":\"patterns\"}"), String.join(" ", c));
		}
		sql("DELETE FROM netflow.pattern WHERE id_pattern = 7801");
	}

	private int delete(String path) {
		// Returns only the HTTP status. 204 means the delete succeeded with no body.
		return target("netflow/patterns/" + path).request().delete().getStatus();
	}

	@Test
	void deletePatternRemovesItAndItsCriteria() throws Exception {
		// ON CONFLICT DO NOTHING lets the insert pass when 7901 is already there.
		sql("INSERT INTO netflow.pattern (id_pattern, name) VALUES (7901, 'to delete') ON CONFLICT DO NOTHING");
		sql("INSERT INTO netflow.pattern_criteria (id_pattern, type, criteria) VALUES (7901, 'PROTOCOL', '6')");
		assertEquals(204, delete("pattern/7901"));
		// After deletion the report answers a plain text message, not a JSON array, so it is read
		// as a String rather than through report.
		assertEquals("No pattern with id 7901", target("netflow/patterns/overview/bits/volume/table").queryParam("pattern", "7901").request().get(String.class));
	}

	@Test
	void deleteSetRemovesItAndItsChildSets() throws Exception {
		// Inserts top set 7921 and its child 7922.
		sql("INSERT INTO netflow.subnet_set (id_subnet_set, name, id_parent) VALUES (7921, 'to delete', NULL), (7922, 'child to delete', 7921) ON CONFLICT DO NOTHING");
		assertEquals(3, report("set/bits/volume/table", "pattern", "701", "set", "7921").length());
		assertEquals(204, delete("set/7921"));
		// The substring check also covers the child, whose name 'child to delete' contains 'to
		// delete'.
		assertFalse(report("set/bits/volume/table", "pattern", "701").toString().contains("to delete"));
	}

	@Test
	void deleteSubnetRemovesItFromTheReports() throws Exception {
		sql("INSERT INTO netflow.subnet (id_subnet, name, address) VALUES (7911, 'Voice to delete', '192.168.30.0/24') ON CONFLICT DO NOTHING");
		// No pattern parameter is given here, so the subnet report is read without one.
		assertEquals("Voice to delete", report("subnet/bits/volume/table", "subnet", "7911").getJSONObject(0).getString("SUBNET"));
		assertEquals(204, delete("subnet/7911"));
		assertFalse(report("subnet/bits/volume/table").toString().contains("Voice to delete"));
	}
}
