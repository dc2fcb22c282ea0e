package rs.zendenix.icmynet.common.address;

import java.net.InetAddress;

/**
 * An IPv4 or IPv6 address; two instances of the same address are equal.
 */
public class IPAddress {

	private final InetAddress address;

	IPAddress(InetAddress address) {
		this.address = address;
	}

	public InetAddress getInetAddress() {
		return address;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof IPAddress && address.equals(((IPAddress) obj).address);
	}

	@Override
	public int hashCode() {
		return address.hashCode();
	}

	@Override
	public String toString() {
		return address.getHostAddress();
	}
}
