package rs.zendenix.icmynet.flow.server.tree.tag;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.EntityManagerProvider;

/**
 * Exporter tags (device.tag). Exporters are named by their address.
 */
public class NetflowTagService {

	/**
	 * Every tag that some exporter carries, sorted.
	 */
	public List<String> getAllTags() {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			return strings(em.createNativeQuery("SELECT DISTINCT tag FROM device.tag ORDER BY tag").getResultList());
		} finally {
			em.close();
		}
	}

	/**
	 * The tags of the exporter with that address, sorted; none for a null or unknown exporter.
	 */
	public List<String> getActiveTagsForDevice(String exporter) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			return tagsOf(em, exporter);
		} finally {
			em.close();
		}
	}

	/**
	 * Replaces the tags of the exporter with that address by the body's set and answers the tags now stored. An
	 * unknown exporter throws IllegalArgumentException.
	 */
	public Set<String> updateTags(String exporter, UpdateTagDto updateTagDto) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			List<?> ids = em.createNativeQuery("SELECT id_device FROM device.device WHERE address = ?1").setParameter(1, exporter).getResultList();
			if (ids.isEmpty()) {
				throw new IllegalArgumentException("No exporter " + exporter);
			}
			long id = ((Number) ids.get(0)).longValue();
			em.getTransaction().begin();
			em.createNativeQuery("DELETE FROM device.tag WHERE id_device = ?1").setParameter(1, id).executeUpdate();
			if (updateTagDto != null && updateTagDto.getTags() != null) {
				for (String tag : updateTagDto.getTags()) {
					em.createNativeQuery("INSERT INTO device.tag (id_device, tag) VALUES (?1, ?2)").setParameter(1, id).setParameter(2, tag).executeUpdate();
				}
			}
			em.getTransaction().commit();
			return new TreeSet<>(tagsOf(em, exporter));
		} finally {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
		}
	}

	/**
	 * The addresses of the exporters that carry the tag.
	 */
	public List<String> getExportersWithTag(String tag) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			return strings(em.createNativeQuery("SELECT d.address FROM device.device d JOIN device.tag t ON t.id_device = d.id_device WHERE t.tag = ?1 ORDER BY d.address")
					.setParameter(1, tag).getResultList());
		} finally {
			em.close();
		}
	}

	private static List<String> tagsOf(EntityManager em, String exporter) {
		return strings(em.createNativeQuery("SELECT t.tag FROM device.tag t JOIN device.device d ON d.id_device = t.id_device WHERE d.address = ?1 ORDER BY t.tag")
				.setParameter(1, exporter).getResultList());
	}

	private static List<String> strings(List<?> rows) {
		List<String> result = new ArrayList<>();
		for (Object row : rows) {
			result.add((String) row);
		}
		return result;
	}
}
