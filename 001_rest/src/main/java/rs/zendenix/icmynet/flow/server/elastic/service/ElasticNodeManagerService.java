package rs.zendenix.icmynet.flow.server.elastic.service;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.mapping.cache.PatternCache;
import rs.zendenix.icmynet.manager.mapping.cache.SubnetCache;
import rs.zendenix.icmynet.manager.mapping.cache.SubnetSetCache;

/**
 * Removes configured nodes from the configuration database.
 */
public class ElasticNodeManagerService {

	/**
	 * Removes the pattern and its criteria.
	 */
	public void removePattern(long patternId) {
		execute("DELETE FROM netflow.pattern WHERE id_pattern = ?1", patternId);
		PatternCache.getInstance().clearCache();
	}

	/**
	 * Removes the subnet set, its child sets and their memberships; the member subnets stay.
	 */
	public void removeSubnetSet(long subnetSetId) {
		execute("DELETE FROM netflow.subnet_set WHERE id_subnet_set = ?1", subnetSetId);
		SubnetSetCache.getInstance().clearCache();
	}

	/**
	 * Removes the subnet and its memberships in subnet sets.
	 */
	public void removeSubnet(long subnetId) {
		execute("DELETE FROM netflow.subnet WHERE id_subnet = ?1", subnetId);
		SubnetCache.getInstance().clearCache();
		SubnetSetCache.getInstance().clearCache();
	}

	/**
	 * Removes the exporter with that device id, its interfaces and its tags; its flows stay in the flow store.
	 */
	public void removeExporter(String id) {
		execute("DELETE FROM device.device WHERE id_device = ?1", Long.valueOf(id));
	}

	private static void execute(String sql, Object... parameters) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			em.getTransaction().begin();
			Query query = em.createNativeQuery(sql);
			for (int i = 0; i < parameters.length; i++)
				query.setParameter(i + 1, parameters[i]);
			query.executeUpdate();
			em.getTransaction().commit();
		} finally {
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			em.close();
		}
	}
}
