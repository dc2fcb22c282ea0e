package rs.zendenix.icmynet.manager.multilog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;

/**
 * Host names of addresses, by reverse lookup through the JVM's resolver; answers are kept for ten minutes.
 */
public class LocalAddressManager {

	private static final LocalAddressManager instance = new LocalAddressManager();

	private final Map<IPAddress, Object[]> names = new ConcurrentHashMap<>();

	public static LocalAddressManager get() {
		return instance;
	}

	/**
	 * The host name of the address, or the address text when it has none.
	 */
	public String getHostname(IPAddress address) {
		Object[] known = names.get(address);
		if (known == null || System.currentTimeMillis() - (Long) known[1] > 600_000) {
			known = new Object[] { address.getInetAddress().getCanonicalHostName(), System.currentTimeMillis() };
			names.put(address, known);
		}
		return (String) known[0];
	}

	/**
	 * The address of an address text or a host name; throws IllegalArgumentException when there is none.
	 */
	public IPAddress getIPAddress(String host) {
		try {
			return IPAddressFactory.createAddress(host);
		} catch (IllegalArgumentException e) {
			try {
				return IPAddressFactory.createAddress(InetAddress.getByName(host).getHostAddress());
			} catch (UnknownHostException unknown) {
				throw new IllegalArgumentException("No address for " + host, unknown);
			}
		}
	}
}
