/*
 * Immutable value: the constructor sets the id, name and address string once, with no parsing or
 * checks, and the class only hands them back.
 */
package rs.zendenix.icmynet.model.netflow.structure;

/**
 * A named subnet (table netflow.subnet); its address reads "a.b.c.d/len".
 */
public class Subnet {

	private final long id;

	private final String name;

	private final String subnetAddress;

	public Subnet(long id, String name, String subnetAddress) {
		this.id = id;
		this.name = name;
		this.subnetAddress = subnetAddress;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSubnetAddress() {
		return subnetAddress;
	}
}
