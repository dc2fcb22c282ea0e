package rs.zendenix.icmynet.model.device;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.manager.EntityManagerProvider;

/**
 * Exporters (device.device, by address) and their interfaces (device.subdevice, by exporter address and SNMP index).
 * The tables are read again when the copy is more than a second old, or when a key is missed that was not missed
 * before in this copy.
 */
public class ExporterInterfaceCache {

	private static final ExporterInterfaceCache instance = new ExporterInterfaceCache();

	private Map<String, Device> devices = new HashMap<>();

	private Map<String, String[]> interfaces = new HashMap<>();

	private final Set<String> missed = new HashSet<>();

	private long loadedAt;

	public static ExporterInterfaceCache get() {
		return instance;
	}

	/**
	 * The exporter's device, or null when the address is not an exporter.
	 */
	public synchronized Device getDevice(IPAddress exporter) {
		String key = exporter.toString();
		refresh(key, devices);
		return devices.get(key);
	}

	/**
	 * The device name, or the address when it is not an exporter.
	 */
	public String getDeviceName(IPAddress exporter) {
		Device device = getDevice(exporter);
		return device != null ? device.getName() : exporter.toString();
	}

	/**
	 * The device description, or "" when there is none.
	 */
	public String getDeviceDescription(IPAddress exporter) {
		Device device = getDevice(exporter);
		return device != null && device.getDescription() != null ? device.getDescription() : "";
	}

	/**
	 * The interface name, or the SNMP index when the exporter has no such interface.
	 */
	public String getInterfaceName(IPAddress exporter, long index) {
		String[] entry = getInterface(exporter, index);
		return entry != null ? entry[0] : String.valueOf(index);
	}

	/**
	 * The interface description, or "" when there is none.
	 */
	public String getInterfaceDescription(IPAddress exporter, long index) {
		String[] entry = getInterface(exporter, index);
		return entry != null && entry[1] != null ? entry[1] : "";
	}

	private synchronized String[] getInterface(IPAddress exporter, long index) {
		String key = exporter + "#" + index;
		refresh(key, interfaces);
		return interfaces.get(key);
	}

	private void refresh(String key, Map<String, ?> map) {
		if (System.currentTimeMillis() - loadedAt > 1000) {
			missed.clear();
			load();
			loadedAt = System.currentTimeMillis();
		} else if (!map.containsKey(key) && missed.add(key)) {
			load();
		}
	}

	@SuppressWarnings("unchecked")
	private void load() {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			Map<String, Device> newDevices = new HashMap<>();
			for (Device device : em.createQuery("SELECT d FROM Device d", Device.class).getResultList()) {
				newDevices.put(address(device.getAddress()), device);
			}
			Map<String, String[]> newInterfaces = new HashMap<>();
			for (Object[] row : (List<Object[]>) em.createNativeQuery("SELECT d.address, s.index, s.name, s.description"
					+ " FROM device.subdevice s JOIN device.device d ON d.id_device = s.id_device").getResultList()) {
				newInterfaces.put(address(row[0]) + "#" + row[1], new String[] { (String) row[2], (String) row[3] });
			}
			devices = newDevices;
			interfaces = newInterfaces;
		} finally {
			em.close();
		}
	}

	private static String address(Object text) {
		try {
			return IPAddressFactory.createAddress((String) text).toString();
		} catch (IllegalArgumentException e) {
			return (String) text;
		}
	}
}
