package rs.zendenix.elrerio.rest.services.rawdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import rs.zendenix.elrerio.rest.RestTestBase;

/**
 * Needs the whois stand-in (stubs/whois) running with its ranges.txt on the port of the settings.
 */
class RawDataWhoisTest extends RestTestBase {

	@Test
	void whoisAnswersTheRecordAndTheName() {
		Map<?, ?> answer = target("rawdata/whois").queryParam("ip", "203.0.113.80").request().get(Map.class);
		assertEquals("EXAMPLE-CDN-NET", ((Map<?, ?>) answer.get("whois")).get("netname"));
		assertTrue(answer.containsKey("name"));
	}
}
