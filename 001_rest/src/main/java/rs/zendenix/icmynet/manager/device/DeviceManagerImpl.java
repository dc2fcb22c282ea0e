/*
 * Finds exporter devices with JPQL on an entity manager that the caller supplies through setEm and
 * also closes.
 */
package rs.zendenix.icmynet.manager.device;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.model.device.Device;

public class DeviceManagerImpl implements DeviceManager {

	private EntityManager em;

	@Override
	public void setEm(EntityManager em) {
		this.em = em;
	}

	@Override
	public Device findDeviceByAddress(IPAddress address) {
		// Matches on the text of IPAddress.toString, so the stored address must use that same
		// form; if several rows match, the first one wins.
		List<Device> devices = em.createQuery("SELECT d FROM Device d WHERE d.address = :address", Device.class)
				.setParameter("address", address.toString()).getResultList();
		return devices.isEmpty() ? null : devices.get(0);
	}
}
