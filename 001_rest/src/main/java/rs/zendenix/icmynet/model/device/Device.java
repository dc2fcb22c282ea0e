package rs.zendenix.icmynet.model.device;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An exporter device of the configuration.
 */
@Entity
@Table(schema = "device", name = "device")
public class Device {

	@Id
	@Column(name = "id_device")
	private Long id;

	private String name;

	private String address;

	private String description;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * "name [address]", as the tables show a device.
	 */
	public String getDisplayText() {
		return name + " [" + address + "]";
	}
}
