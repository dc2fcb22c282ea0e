/*
 * Exercises the exporter tag endpoints and exporter removal against devices this test inserts
 * itself, with 989xx ids and 10.255.89.x addresses, clearing them first so reruns start clean, and
 * checks the tagName filter on the example flows. put() wraps the update-tags call and returns the
 * JSON tag list the server answers with.
 */
package rs.zendenix.elrerio.rest.services.netflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import javax.ws.rs.client.Entity;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import rs.zendenix.elrerio.rest.ExampleFlows;
import rs.zendenix.elrerio.rest.RestTestBase;

/**
 * Exporter tags and exporter removal on exporters of this test's own; the tagName filter on the example exporters
 * (10.0.0.3, id 9003, alone tagged "branch"), 2024-05-01 10:00 to 12:00 UTC.
 */
class NetflowExporterTagTest extends RestTestBase {

	private String put(String exporter, String body) {
		return target("netflow/exporters/update-tags").queryParam("exporter", exporter).request().put(Entity.json(body), String.class);
	}

	@Test
	void tagsAreReplacedAndListed() throws Exception {
		// Deleting by id or by address clears leftovers from a previous run either way.
		sql("DELETE FROM device.device WHERE id_device IN (98901, 98902) OR address IN ('10.255.89.1', '10.255.89.2')");
		sql("INSERT INTO device.device (id_device, name, address) VALUES (98901, 'tag-test-1', '10.255.89.1'), (98902, 'tag-test-2', '10.255.89.2')");
		// The answer is sorted: tags sent as b, a come back as a, b.
		assertEquals("[\"tag-a\",\"tag-b\"]", put("10.255.89.1", "{\"tags\":[\"tag-b\",\"tag-a\"]}"));
		put("10.255.89.2", "{\"tags\":[\"tag-b\"]}");
		// A second update replaces rather than adds, so tag-a and tag-b are gone from this
		// exporter.
		assertEquals("[\"tag-c\"]", put("10.255.89.1", "{\"tags\":[\"tag-c\"]}"));
		assertEquals("[\"tag-c\"]", target("netflow/exporters/active-tags").queryParam("exporter", "10.255.89.1").request().get(String.class));
		String all = target("netflow/exporters/all-tags").request().get(String.class);
		// tag-b stays in all-tags because the second exporter still has it, while tag-a, held by
		// no exporter any more, is dropped.
		assertTrue(all.contains("\"tag-b\"") && all.contains("\"tag-c\"") && !all.contains("\"tag-a\""), all);
		// Without an exporter parameter, active-tags answers an empty list.
		assertEquals("[]", target("netflow/exporters/active-tags").request().get(String.class));
		// Tagging an address that has no device fails with 500.
		assertEquals(500, target("netflow/exporters/update-tags").queryParam("exporter", "10.255.89.9").request().put(Entity.json("{\"tags\":[]}")).getStatus());
	}

	@Test
	void removedExporterIsGoneWithItsTags() throws Exception {
		sql("DELETE FROM device.device WHERE id_device = 98903 OR address = '10.255.89.3'");
		sql("INSERT INTO device.device (id_device, name, address) VALUES (98903, 'remove-test', '10.255.89.3')");
		// The device gets an interface row, so the removal is checked on a device that has
		// interfaces.
		sql("INSERT INTO device.subdevice (id_subdevice, id_device, index, name) VALUES (989031, 98903, 1, 'eth0')");
		put("10.255.89.3", "{\"tags\":[\"tag-removed\"]}");
		// Delete by device id answers 204 No Content; afterwards the model lookup by address fails
		// and the tag is gone from all-tags.
		assertEquals(204, target("netflow/allExportersAndInterfaces/98903").request().delete().getStatus());
		assertEquals(500, target("netflow/model/device").queryParam("ipAddress", "10.255.89.3").request().get().getStatus());
		assertFalse(target("netflow/exporters/all-tags").request().get(String.class).contains("tag-removed"));
	}

	@Test
	void tagNameKeepsOnlyTaggedExporters() throws Exception {
		// load() does its work only once per JVM, so calling it here costs nothing if another test
		// already did.
		ExampleFlows.load();
		for (String report : new String[] { "allExporters", "allInterfaces" }) {
			// fromTime to toTime spans 7200000 ms, two hours.
			String body = target("netflow/allExportersAndInterfaces/" + report + "/bits/volume/table").queryParam("fromTime", "1714557600000")
					.queryParam("toTime", "1714564800000").queryParam("tagName", "branch").request().get(String.class);
			List<Map<String, Object>> rows = new ObjectMapper().readValue(body, new TypeReference<List<Map<String, Object>>>() {
			});
			// More than two rows guarantees that the loop below checks at least one row.
			assertTrue(rows.size() > 2, body);
			// The final two rows are skipped; each row before them must carry idParent 9003, the
			// only exporter tagged branch.
			for (Map<String, Object> row : rows.subList(0, rows.size() - 2)) {
				assertEquals("9003", row.get("idParent"), body);
			}
		}
	}
}
