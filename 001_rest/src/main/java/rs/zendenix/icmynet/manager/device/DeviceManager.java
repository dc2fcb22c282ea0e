package rs.zendenix.icmynet.manager.device;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.model.device.Device;

public interface DeviceManager {

	void setEm(EntityManager em);

	/**
	 * The exporter device with that address, or null when there is none.
	 */
	Device findDeviceByAddress(IPAddress address);
}
