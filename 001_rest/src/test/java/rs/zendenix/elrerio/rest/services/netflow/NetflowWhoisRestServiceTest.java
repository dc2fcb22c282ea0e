/*
 * Checks the whois lookup in two ways: through the get-whois endpoint, and by calling WhoisService
 * and WhoisResponse directly. The endpoint tests need the whois server named in the settings to be
 * reachable with its range file loaded.
 */
package rs.zendenix.elrerio.rest.services.netflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import rs.zendenix.elrerio.rest.RestTestBase;
import rs.zendenix.icmynet.flow.server.elastic.service.WhoisService;
import rs.zendenix.icmynet.model.netflow.whois.WhoisResponse;

/**
 * Needs the whois stand-in (stubs/whois) running with its ranges.txt on the port of the settings.
 */
class NetflowWhoisRestServiceTest extends RestTestBase {

	@Test
	void anAddressInARangeAnswersThatRangesRecord() {
		Map<?, ?> record = target("netflow/whois/get-whois").queryParam("ip", "198.51.100.20").request().get(Map.class);
		assertEquals("EXAMPLE-WEB-NET", record.get("netname"));
		assertEquals("NL", record.get("country"));
	}

	@Test
	void anAddressOutsideAllRangesAnswersAnEmptyRecord() {
		// An address in no range answers an empty JSON object, read as an empty Map.
		assertEquals(Map.of(), target("netflow/whois/get-whois").queryParam("ip", "192.168.10.11").request().get(Map.class));
	}

	@Test
	void flagCodeIsTheLowerCaseCountryAndEmptyForRowKeysThatAreNoAddress() {
		assertEquals("de", new WhoisService().getFlagCode("192.0.2.53"));
		assertEquals("", new WhoisService().getFlagCode("Others"));
	}

	@Test
	void commentsAndNoticesAreNoFieldsAndRepeatedFieldsJoin() {
		WhoisResponse response = new WhoisResponse("% note: x\nnetname: A\ndescr: one\ndescr: two\nNo match for \"2001:db8::1\"\n");
		// The % line and the No match line give no field, and the two descr values are joined with
		// a newline.
		assertEquals(Map.of("netname", "A", "descr", "one\ntwo"), response.getWhoisDataProperties());
	}
}
