/*
 * Reads end-user traffic reports over a two-hour window. window fixes fromTime and toTime on a
 * netflow path, and rows parses the JSON array answer and indexes it by one column, so each test
 * checks values by user or series name. The raw data test instead sends a URL-encoded filter list
 * to rawdata/all and counts the flows returned.
 */
package rs.zendenix.elrerio.rest.services.netflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ws.rs.client.WebTarget;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import rs.zendenix.elrerio.rest.ExampleFlows;
import rs.zendenix.elrerio.rest.RestTestBase;

/**
 * End-user traffic over the example flows and user mappings, 2024-05-01 10:00 to 12:00 UTC (7200 s).
 * 192.168.10.12 is bob's (office.example) until 10:45, then carol's (branch.example).
 */
class NetflowUserTrafficTest extends RestTestBase {

	@BeforeEach
	void load() throws Exception {
		ExampleFlows.load();
	}

	private WebTarget window(String path) {
		// 1714564800000 - 1714557600000 = 7200000 ms, which is the 7200 s window.
		return target("netflow/" + path).queryParam("fromTime", "1714557600000").queryParam("toTime", "1714564800000");
	}

	/** Row key (USER_ID) to column to value. */
	private Map<String, Map<String, Object>> rows(WebTarget target, String key) throws Exception {
		List<Map<String, Object>> rows = new ObjectMapper().readValue(target.request().get(String.class), new TypeReference<List<Map<String, Object>>>() {
		});
		// Collectors.toMap throws IllegalStateException on a repeated key, so the key column must
		// be unique in the answer. String.valueOf turns a missing key into "null".
		return rows.stream().collect(Collectors.toMap(row -> String.valueOf(row.get(key)), row -> row));
	}

	@Test
	void allUsersBitsVolumeTable() throws Exception {
		Map<String, Map<String, Object>> rows = rows(window("allUsers/allUsers/bits/volume/table"), "USER_ID");
		// In allUsers tables USER_ID is user@domain, while domain tables key rows by the bare user
		// name.
		assertEquals("8155896.0", rows.get("alice@office.example").get("IN"));
		assertEquals("47280.0", rows.get("bob@office.example").get("OUT"));
		assertEquals("6410648.0", rows.get("carol@branch.example").get("TOTAL"));
		assertEquals("2.2862096E7", rows.get("Total").get("TOTAL"));
	}

	@Test
	void domainThroughputTableCountsAnAddressOnlyWhileItIsMapped() throws Exception {
		Map<String, Map<String, Object>> office = rows(window("domain/userDomain/packets/throughput/table").queryParam("domain", "office.example"), "USER_ID");
		// Bob counts only while the address is mapped to him, so this is bob's packets divided by
		// 7200 s.
		assertEquals("0.05", office.get("bob").get("TOTAL"));
		Map<String, Map<String, Object>> branch = rows(window("domain/userDomain/bits/volume/table").queryParam("domain", "branch.example"), "USER_ID");
		assertEquals("2845296.0", branch.get("carol").get("IN"));
	}

	@Test
	void domainVolumeChart() throws Exception {
		Map<String, Map<String, Object>> slices = rows(window("domain/userDomain/flows/volume/chart").queryParam("domain", "office.example"), "name");
		// Taken as Number because Jackson may read a whole number as Integer or Double.
		assertEquals(10.0, ((Number) slices.get("alice").get("total")).doubleValue());
		assertEquals(2.0, ((Number) slices.get("bob").get("total")).doubleValue());
	}

	@Test
	void allUsersThroughputChart() throws Exception {
		Map<String, Map<String, Object>> series = rows(window("allUsers/allUsers/bits/throughput/chart"), "name");
		assertEquals("395.18:495.19", series.get("carol@branch.example").get("description"));
	}

	/** The raw data user filter takes every address the user had at some time in the window. */
	@Test
	void rawDataUserFilter() throws Exception {
		String window = "{\"field\":\"endTime\",\"operation\":\"gte\",\"value\":\"2024-05-01T10:00:00.000 Z\"},"
				+ "{\"field\":\"endTime\",\"operation\":\"lte\",\"value\":\"2024-05-01T12:00:00.000 Z\"}";
		// Each entry is domain, user and expected flow count. The second entry passes an empty
		// user name with its domain.
		for (String[] user : new String[][] { { "branch.example", "carol", "6" }, { "office.example", "", "8" } }) {
			String parameters = "{\"names\":false,\"filters\":[" + window + ",{\"field\":\"" + user[0] + "\",\"operation\":\"user\",\"value\":\"" + user[1] + "\"}]}";
			// Reads the answer as a plain List, since only its size is checked.
			List<?> flows = target("rawdata/all").queryParam("parameters", URLEncoder.encode(parameters, StandardCharsets.UTF_8)).request().get(List.class);
			assertEquals(Integer.parseInt(user[2]), flows.size(), user[0] + " " + user[1]);
		}
	}
}
