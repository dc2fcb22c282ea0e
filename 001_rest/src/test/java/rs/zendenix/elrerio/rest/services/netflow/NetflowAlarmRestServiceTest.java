/*
 * Before each test, replaces the alarms of the 10.255.11.x nodes with four known rows, then
 * queries the alarm endpoints and compares only the messages of those nodes, so other alarms in
 * event.alarm do not disturb the results. Small times, 1000 to 4000, give exact control over which
 * alarms fall inside a time frame.
 */
package rs.zendenix.elrerio.rest.services.netflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.client.WebTarget;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import rs.zendenix.elrerio.rest.RestTestBase;

class NetflowAlarmRestServiceTest extends RestTestBase {

	private static final String A = "10.255.11.1", B = "10.255.11.2";

	@BeforeEach
	void alarms() throws Exception {
		// Deleting by the address prefix first makes the inserts repeatable.
		sql("DELETE FROM event.alarm WHERE node_first_id LIKE '10.255.11.%'");
		// The rows go in at 1000, 2000, 3000 and 4000, so newest first is b1, a3, a2, a1.
		alarm(1000, "EXPORTER", A, null, "protocol", "a1");
		alarm(2000, "INTERFACE", A, 3, "host", "a2");
		alarm(3000, "EXPORTER", A, null, "host", "a3");
		alarm(4000, "EXPORTER", B, null, "protocol", "b1");
	}

	private static void alarm(long time, String type, String first, Integer snmp, String view, String message) throws Exception {
		sql("INSERT INTO event.alarm (alarm_time, node_type, node_first_id, interface_snmp, view, severity, message, value) "
				+ "VALUES (?, ?, ?, ?, ?, 'major', ?, 1.5)", time, type, first, snmp, view, message);
	}

	/**
	 * Filters to this test's nodes but keeps the endpoint's order, since the tests assert that
	 * order.
	 */
	private static List<String> messages(JSONArray alarms) {
		List<String> messages = new ArrayList<>();
		for (int i = 0; i < alarms.length(); i++) {
			String first = alarms.getJSONObject(i).getString("nodeFirstId");
			if (first.startsWith("10.255.11.")) {
				messages.add(alarms.getJSONObject(i).getString("message"));
			}
		}
		return messages;
	}

	private WebTarget node(String path, String type, String first) {
		return target("netflow/alarms/" + path).queryParam("nodeType", type).queryParam("nodeFirstId", first);
	}

	@Test
	void allAlarmsAreThoseOfTheNodeInTheTimeFrameNewestFirst() {
		WebTarget exporterA = node("all-alarms", "EXPORTER", A);
		// Both ends are inclusive: start 1000 keeps a1 and end 3000 keeps a3, while a2 is left out
		// as an INTERFACE alarm.
		assertEquals(List.of("a3", "a1"), messages(new JSONArray(exporterA.queryParam("timeframeStart", "1000")
				.queryParam("timeframeEnd", "3000").request().get(String.class))));
		// Moving the start one millisecond past a1 drops it; with no timeframeEnd, a3 is still
		// returned.
		assertEquals(List.of("a3"), messages(new JSONArray(exporterA.queryParam("timeframeStart", "1001").request().get(String.class))));
		// An interface alarm is found by its node type plus its SNMP index.
		assertEquals(List.of("a2"), messages(new JSONArray(node("all-alarms", "INTERFACE", A).queryParam("interfaceSNMP", "3")
				.request().get(String.class))));
		// A node without alarms gives an empty array, not an error.
		assertEquals("[]", node("all-alarms", "EXPORTER", "10.255.11.9").request().get(String.class));
	}

	@Test
	void tableAlarmsAreNarrowedToTheViewAndCounted() {
		// view narrows to host alarms; a2 is also a host alarm but belongs to the interface node,
		// so only a3 is left.
		JSONObject table = new JSONObject(node("table-alarms", "EXPORTER", A).queryParam("view", "host")
				.queryParam("timeframeStart", "0").queryParam("timeframeEnd", "9999").request().get(String.class));
		assertEquals(List.of("a3"), messages(table.getJSONArray("alarms")));
		assertEquals(1, table.getInt("count"));
	}

	@Test
	void dashboardHasTheLatestAlarmOfEachNode() {
		// One latest alarm per node, newest first: A's exporter alarm a3 and its interface alarm
		// a2 count as two separate nodes.
		assertEquals(List.of("b1", "a3", "a2"), messages(new JSONArray(target("netflow/alarms/dashboard-alarms").request().get(String.class))));
	}

	@Test
	void aTimeThatIsNotANumberFails() {
		// A time that is not a number is not answered with 400; the service fails with 500.
		assertEquals(500, node("all-alarms", "EXPORTER", A).queryParam("timeframeEnd", "yesterday").request().get().getStatus());
	}
}
