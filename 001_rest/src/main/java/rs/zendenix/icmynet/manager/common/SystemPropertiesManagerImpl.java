package rs.zendenix.icmynet.manager.common;

import java.util.List;

import javax.persistence.EntityManager;

/**
 * Reads the system properties table (category, name, value).
 */
public class SystemPropertiesManagerImpl {

	private EntityManager em;

	public void setEm(EntityManager em) {
		this.em = em;
	}

	/**
	 * The value stored under the category and name, or null when there is none.
	 */
	public String getTextProperty(String category, String name) {
		List<?> values = em.createNativeQuery("SELECT value FROM system.property WHERE category = ?1 AND name = ?2")
				.setParameter(1, category).setParameter(2, name).getResultList();
		return values.isEmpty() ? null : (String) values.get(0);
	}

	public Integer getIntegerProperty(String category, String name) {
		return Integer.valueOf(getTextProperty(category, name).trim());
	}
}
