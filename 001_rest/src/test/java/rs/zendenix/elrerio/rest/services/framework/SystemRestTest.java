/*
 * Writes both notification properties straight into the configuration database, then checks that
 * system/email returns them joined by two colons.
 */
package rs.zendenix.elrerio.rest.services.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import rs.zendenix.elrerio.rest.RestTestBase;

class SystemRestTest extends RestTestBase {

	@Test
	void emailAndSmtpServerComeFromTheSystemProperties() throws Exception {
		// The ON CONFLICT upsert lets the insert succeed even when the two rows already exist from
		// a previous run.
		sql("INSERT INTO system.property (category, name, value) VALUES ('system', 'email', ?), ('system', 'smtp_server', ?)"
				+ " ON CONFLICT (category, name) DO UPDATE SET value = EXCLUDED.value", "noc@example.org", "smtp.example.org");
		assertEquals("noc@example.org::smtp.example.org", target("system/email").request().get(String.class));
	}
}
