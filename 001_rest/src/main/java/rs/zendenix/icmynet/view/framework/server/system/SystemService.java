/*
 * Reads each notification setting by opening its own EntityManager, handing it to a new
 * SystemPropertiesManagerImpl and returning that text property.
 */
package rs.zendenix.icmynet.view.framework.server.system;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;

/**
 * The notification settings stored among the system properties (category "system").
 */
public class SystemService {

	public String getEmail() {
		return getProperty("email");
	}

	public String getSMTPServer() {
		return getProperty("smtp_server");
	}

	private String getProperty(String name) {
		// A fresh EntityManager per lookup; the finally closes it even when the property read
		// throws.
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			SystemPropertiesManagerImpl manager = new SystemPropertiesManagerImpl();
			manager.setEm(em);
			return manager.getTextProperty("system", name);
		} finally {
			em.close();
		}
	}
}
