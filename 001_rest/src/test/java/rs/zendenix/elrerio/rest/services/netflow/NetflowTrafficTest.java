package rs.zendenix.elrerio.rest.services.netflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import javax.ws.rs.client.WebTarget;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import rs.zendenix.elrerio.rest.ExampleFlows;
import rs.zendenix.elrerio.rest.RestTestBase;

/**
 * Traffic tables and charts of exporter 10.0.0.1 and its interface 2 (Gi0/2) over the example flows, 2024-05-01 10:00 to 12:00 UTC (7200 s),
 * reverse lookup off unless a test turns it on. Expected values are sums of the example flows worked out by hand.
 */
class NetflowTrafficTest extends RestTestBase {

	@BeforeAll
	static void data() throws Exception {
		ExampleFlows.load();
		reverseLookup("false");
	}

	@AfterAll
	static void restore() throws Exception {
		reverseLookup(null);
	}

	/** Sets the reverse lookup switch (null: the default) and waits out the switch's one-second cache. */
	static void reverseLookup(String value) throws Exception {
		sql("DELETE FROM system.property WHERE category = 'netflow' AND name = 'REVERSE_DNS_LOOKUP'");
		if (value != null) {
			sql("INSERT INTO system.property (category, name, value) VALUES ('netflow', 'REVERSE_DNS_LOOKUP', ?)", value);
		}
		Thread.sleep(1100);
	}

	/** The rows (or chart series) of a GET on exporter 10.0.0.1 and interface 2 in the window. */
	List<Map<String, Object>> get(String path, String... parameters) throws Exception {
		WebTarget target = target("netflow/" + path).queryParam("fromTime", "1714557600000").queryParam("toTime", "1714564800000")
				.queryParam("exporter", "10.0.0.1").queryParam("interface", "2");
		for (int i = 0; i < parameters.length; i += 2) {
			target = target.queryParam(parameters[i], parameters[i + 1]);
		}
		return new ObjectMapper().readValue(target.request().get(String.class), new TypeReference<List<Map<String, Object>>>() {
		});
	}

	static void assertRow(Map<String, Object> row, String column, String key, String in, String out) {
		assertEquals(key, row.get(column));
		assertEquals(in, row.get("IN"));
		assertEquals(out, row.get("OUT"));
	}

	/** The first row of each exporter view's bits volume table, then Others and Total last. */
	@ParameterizedTest
	@CsvSource({ "overview, OVERVIEW, 10.0.0.1, 1.0761432E7, 7113896.0", "interface, INTERFACE, Gi0/2, 7059712.0, 1.008188E7",
			"protocol, PROTOCOL, 6, 5475600.0, 3122072.0", "qos, QOS, 0, 1.061292E7, 6528672.0", "as, AS, 64512, 1.0761432E7, 7113896.0",
			"host, HOST, 192.168.10.11, 3316336.0, 3807152.0", "service, SERVICE, 53, 3472992.0, 2313120.0",
			"conversation, CONVERSATION, 192.168.20.6 <=> 192.0.2.53 : 53 : 17, 3472992.0, 2313120.0" })
	void viewTable(String view, String column, String key, String in, String out) throws Exception {
		List<Map<String, Object>> rows = get("exporters/" + view + "/bits/volume/table");
		assertRow(rows.get(0), column, key, in, out);
		assertEquals("Others", rows.get(rows.size() - 2).get(column));
		assertEquals(view.equals("interface") ? "1.7875328E7" : "7113896.0", rows.get(rows.size() - 1).get("OUT"));
	}

	@Test
	void allExportersTable() throws Exception {
		List<Map<String, Object>> rows = get("allExportersAndInterfaces/allExporters/bits/volume/table");
		assertRow(rows.get(2), "EXPORTER", "10.0.0.3", "3205720.0", "4850936.0");
		assertEquals("9003", rows.get(2).get("idParent"));
		assertRow(rows.get(4), "EXPORTER", "Total", "2.4696648E7", "1.8431448E7");
	}

	@Test
	void allInterfaces() throws Exception {
		Map<String, Object> row = get("allExportersAndInterfaces/allInterfaces/bits/volume/table").get(0);
		assertRow(row, "INTERFACE", "10.0.0.2::Vlan20", "6466616.0", "1.0729496E7");
		assertEquals("20", row.get("SNMP_INDEX"));
		assertEquals("90022", row.get("idChild"));
		assertEquals(17196112.0, get("allExportersAndInterfaces/allInterfaces/bits/volume/chart").get(0).get("total"));
	}

	/**
	 * 203.0.113.10 as responder: on the exporter its side's bytes are OUT; on Gi0/2 they enter, so they are IN. The
	 * overview chart is one series of per-second rates.
	 */
	@Test
	void interfaceInOut() throws Exception {
		assertRow(get("exporters/host/bits/volume/table").get(1), "HOST", "203.0.113.10", "3316336.0", "3807152.0");
		assertRow(get("interfaces/host/bits/volume/table", "trafficType", "DESTINATION").get(0), "HOST", "203.0.113.10", "3807152.0", "3316336.0");
		assertRow(get("interfaces/overview/packets/throughput/table").get(0), "OVERVIEW", "Gi0/2", "0.14", "0.21");
		List<Map<String, Object>> series = get("interfaces/overview/bits/throughput/chart");
		assertEquals(1, series.size());
		assertEquals("980.52:1400.26", series.get(0).get("description"));
	}

	/** Eleven ports carry flows: the ten largest, then Others with the one flow that touches none of them. */
	@Test
	void topTenThenOthers() throws Exception {
		List<Map<String, Object>> rows = get("exporters/service/flows/volume/table");
		assertEquals(12, rows.size());
		assertRow(rows.get(0), "SERVICE", "443", "3.0", "3.0");
		assertRow(rows.get(10), "SERVICE", "Others", "1.0", "0.0");
		assertRow(rows.get(11), "SERVICE", "Total", "8.0", "7.0");
	}

	/** Ascending order, packets and flows per second over the window. */
	@Test
	void ascendingPacketRates() throws Exception {
		List<Map<String, Object>> rows = get("exporters/protocol/packets/throughput/table", "order", "asc");
		assertRow(rows.get(0), "PROTOCOL", "1", "0.02", "0.03");
		assertRow(rows.get(2), "PROTOCOL", "6", "0.11", "0.13");
		// Rates below 0.01 keep three significant digits: 8 and 7 flows in 7200 s.
		assertRow(get("exporters/overview/flows/throughput/table").get(0), "OVERVIEW", "10.0.0.1", "0.00111", "9.72E-4");
	}

	/** A conversation holds both sides, so trafficType picks which side's amounts count. */
	@Test
	void conversationSides() throws Exception {
		assertRow(get("exporters/conversation/bits/volume/table", "trafficType", "SOURCE").get(1), "CONVERSATION",
				"192.168.10.12 <=> 198.51.100.20 : 80 : 6", "2570400.0", "0.0");
		Map<String, Object> first = get("exporters/conversation/bits/volume/table", "trafficType", "DESTINATION").get(0);
		assertRow(first, "CONVERSATION", "192.168.20.6 <=> 192.0.2.53 : 53 : 17", "0.0", "2313120.0");
		assertEquals("192.0.2.53", first.get("CONVERSATION_SECOND"));
	}

	/** Per-minute buckets in bits per second, positive = initiator side; descriptions are rates over the window. */
	@Test
	void charts() throws Exception {
		List<Map<String, Object>> series = get("exporters/protocol/bits/throughput/chart");
		assertEquals("Others", series.get(3).get("name"));
		assertEquals("760.5:433.62", series.get(0).get("description"));
		assertEquals(12268.8, ((Map<?, ?>) series.get(0).get("positiveMap")).get("1714557600000"));
		assertEquals(-26505.33, ((Map<?, ?>) series.get(0).get("negativeMap")).get("1714557600000"));
		Map<String, Object> slice = get("exporters/protocol/bits/volume/chart").get(0);
		assertEquals(8597672.0, slice.get("total"));
		assertEquals(series.get(0).get("positiveColor"), slice.get("color"));
	}

	@Test
	void reverseLookupOn() throws Exception {
		reverseLookup("true");
		try {
			Map<String, Object> tcp = get("exporters/protocol/bits/volume/table").get(0);
			assertEquals("TCP", tcp.get("PROTOCOL"));
			assertEquals("6", tcp.get("KEY"));
			Map<String, Object> exporter = get("allExportersAndInterfaces/allExporters/bits/volume/table").get(0);
			assertEquals("edge-router", exporter.get("EXPORTER"));
			assertEquals("9001", exporter.get("idParent"));
			assertEquals("core-switch::Vlan20", get("allExportersAndInterfaces/allInterfaces/bits/volume/table").get(0).get("INTERFACE"));
		} finally {
			reverseLookup("false");
		}
	}
}
