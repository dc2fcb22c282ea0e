/*
 * Checks that netflow/model/device finds a device id by address. The test puts a device row in
 * place with sql, expects its id back as plain text, and expects status 500 for an address with no
 * device.
 */
package rs.zendenix.elrerio.rest.services.netflow.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import rs.zendenix.elrerio.rest.RestTestBase;

class ElrerioModelRestTest extends RestTestBase {

	@Test
	void deviceIdIsFoundByAddressAndAnUnknownAddressFails() throws Exception {
		// Removes any row with the id or the address first, so a rerun's insert cannot collide.
		sql("DELETE FROM device.device WHERE id_device = 99001 OR address = '10.255.0.1'");
		sql("INSERT INTO device.device (id_device, name, address) VALUES (99001, 'model-test', '10.255.0.1')");
		assertEquals("99001", target("netflow/model/device").queryParam("ipAddress", "10.255.0.1").request().get(String.class));
		assertEquals(500, target("netflow/model/device").queryParam("ipAddress", "10.255.0.2").request().get().getStatus());
	}
}
