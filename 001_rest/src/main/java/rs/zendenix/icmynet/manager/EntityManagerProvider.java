/*
 * Creates the configuration database's factory lazily on first use, with persistence unit
 * "elrerio" and the JDBC URL, user and password from the settings keys db.url, db.user and
 * db.password. Later calls return that same factory.
 */
package rs.zendenix.icmynet.manager;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import rs.zendenix.icmynet.flow.aggregator.common.Configuration;

/**
 * Hands out the one EntityManagerFactory of the configuration database, made on first use from the
 * settings.
 */
public class EntityManagerProvider {

	public static final EntityManagerProvider empInstance = new EntityManagerProvider();

	private EntityManagerFactory emf;

	/**
	 * Synchronized so that concurrent first callers cannot build two factories; settings changed
	 * after the first call have no effect on it.
	 */
	public synchronized EntityManagerFactory getEmf() {
		if (emf == null) {
			Configuration configuration = Configuration.get();
			Map<String, String> properties = new HashMap<>();
			properties.put("javax.persistence.jdbc.url", configuration.getProperty("db.url"));
			properties.put("javax.persistence.jdbc.user", configuration.getProperty("db.user"));
			properties.put("javax.persistence.jdbc.password", configuration.getProperty("db.password"));
			emf = Persistence.createEntityManagerFactory("elrerio", properties);
		}
		return emf;
	}
}
