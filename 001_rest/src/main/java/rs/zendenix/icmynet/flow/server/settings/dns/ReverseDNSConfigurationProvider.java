package rs.zendenix.icmynet.flow.server.settings.dns;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;

/**
 * The reverse-lookup switch: system.property netflow / REVERSE_DNS_LOOKUP ("true" or "false"; on when the row is
 * missing). The stored value is read again when the last read is more than a second old.
 */
public class ReverseDNSConfigurationProvider {

	public static final String PROPERTY = "REVERSE_DNS_LOOKUP";

	private static final ReverseDNSConfigurationProvider instance = new ReverseDNSConfigurationProvider();

	private boolean lookup;

	private long readAt;

	public static ReverseDNSConfigurationProvider getInstance() {
		return instance;
	}

	public synchronized boolean shouldReverseDNSlookup() {
		if (System.currentTimeMillis() - readAt > 1000) {
			EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
			try {
				SystemPropertiesManagerImpl properties = new SystemPropertiesManagerImpl();
				properties.setEm(em);
				String value = properties.getTextProperty("netflow", PROPERTY);
				lookup = value == null || Boolean.parseBoolean(value.trim());
			} finally {
				em.close();
			}
			readAt = System.currentTimeMillis();
		}
		return lookup;
	}
}
