/*
 * Checks that where no Windows services exist, both installed flags read false.
 */
package rs.zendenix.elrerio.windows.installer;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class PreinstallCheckTest {

	@Test
	void withoutWindowsServicesNeitherIsInstalled() {
		assertFalse(PreinstallCheck.tomcatInstalled);
		assertFalse(PreinstallCheck.postgreSQLInstalled);
	}
}
