/*
 * Keeps one lazily loaded list per subclass; getValues loads through load() with a short-lived
 * entity manager.
 */
package rs.zendenix.icmynet.manager.mapping.cache;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.EntityManagerProvider;

/**
 * Values of a configuration table, read from the database on the first read after a clear.
 */
public abstract class ConfigurationCache<T> {

	private List<T> values;

	public synchronized void clearCache() {
		values = null;
	}

	public synchronized List<T> getValues() {
		if (values == null) {
			EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
			try {
				// If load throws, values stays null and the next getValues tries again.
				values = load(em);
			} finally {
				em.close();
			}
		}
		// Returns the stored list itself, so every caller shares it until the next clear.
		return values;
	}

	protected abstract List<T> load(EntityManager em);

	@SuppressWarnings("unchecked")
	protected static List<Object[]> rows(EntityManager em, String sql) {
		return em.createNativeQuery(sql).getResultList();
	}

	/**
	 * Drivers may return numeric columns as different Number types; longValue gives them all one
	 * type.
	 */
	protected static long id(Object value) {
		return ((Number) value).longValue();
	}
}
