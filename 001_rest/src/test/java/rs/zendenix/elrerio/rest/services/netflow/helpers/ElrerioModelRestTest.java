package rs.zendenix.elrerio.rest.services.netflow.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import rs.zendenix.elrerio.rest.RestTestBase;

class ElrerioModelRestTest extends RestTestBase {

	@Test
	void deviceIdIsFoundByAddressAndAnUnknownAddressFails() throws Exception {
		sql("INSERT INTO device.device (id_device, name, address) VALUES (9001, 'model-test', '10.255.0.1') ON CONFLICT DO NOTHING");
		assertEquals("9001", target("netflow/model/device").queryParam("ipAddress", "10.255.0.1").request().get(String.class));
		assertEquals(500, target("netflow/model/device").queryParam("ipAddress", "10.255.0.2").request().get().getStatus());
	}
}
