package rs.zendenix.icmynet.flow.server.elastic.service;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;

/**
 * Traffic of one exporter, and the exporter and interface lookups the raw data filters use.
 */
public class ElasticExporterService {

	/**
	 * The address of the exporter with that device id.
	 */
	public String getExporterAddress(String exporterId) throws NoDataGenericException {
		List<String> addresses = query("SELECT address FROM device.device WHERE id_device = ?1", Long.valueOf(exporterId));
		if (addresses.isEmpty()) {
			throw new NoDataGenericException("No exporter with id " + exporterId);
		}
		return addresses.get(0);
	}

	/**
	 * Every address of the exporter that has this address (a device has one address in device.device).
	 */
	public List<String> getExporterAddresses(String exporterAddress) {
		return query("SELECT address FROM device.device WHERE address = ?1", exporterAddress);
	}

	/**
	 * The SNMP index of an interface of an exporter. The exporter is a device id or an address; the interface is an
	 * interface id (device.subdevice), an SNMP index or an interface name, tried in that order.
	 */
	public String getExporterInterfaceIndex(String exporterId, String interfaceValue) throws NoDataGenericException {
		boolean byId = exporterId.matches("\\d{1,18}");
		List<String> found = query("SELECT CAST(s.index AS text) FROM device.subdevice s JOIN device.device d ON d.id_device = s.id_device WHERE d."
				+ (byId ? "id_device" : "address") + " = ?1 AND (s.id_subdevice = ?2 OR s.index = ?2 OR s.name = ?3)"
				+ " ORDER BY CASE WHEN s.id_subdevice = ?2 THEN 0 WHEN s.index = ?2 THEN 1 ELSE 2 END",
				byId ? (Object) Long.valueOf(exporterId) : exporterId, interfaceValue.matches("\\d{1,18}") ? Long.valueOf(interfaceValue) : -1L, interfaceValue);
		if (!found.isEmpty()) {
			return found.get(0);
		}
		throw new NoDataGenericException("No interface " + interfaceValue + " of exporter " + exporterId);
	}

	@SuppressWarnings("unchecked")
	private static List<String> query(String sql, Object... parameters) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			javax.persistence.Query query = em.createNativeQuery(sql);
			for (int i = 0; i < parameters.length; i++) {
				query.setParameter(i + 1, parameters[i]);
			}
			return ((List<Object>) query.getResultList()).stream().map(String::valueOf).collect(Collectors.toList());
		} finally {
			em.close();
		}
	}
}
