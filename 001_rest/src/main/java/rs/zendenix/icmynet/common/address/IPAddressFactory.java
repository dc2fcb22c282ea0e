/*
 * Turns text into an IPAddress only when it has the form of a literal IPv4 or IPv6 address, so
 * InetAddress.getByName is never handed a host name.
 */
package rs.zendenix.icmynet.common.address;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

public class IPAddressFactory {

	private static final Pattern IPV4 = Pattern.compile("(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}");
	/**
	 * Loose check: any run of hex digits, colons and dots with at least one colon; getByName then
	 * throws for malformed literals, which becomes IllegalArgumentException below.
	 */
	private static final Pattern IPV6 = Pattern.compile("[0-9a-fA-F:.]*:[0-9a-fA-F:.]*");

	/**
	 * Parses a literal IPv4 or IPv6 address; no name is looked up. Any other text throws
	 * IllegalArgumentException.
	 */
	public static IPAddress createAddress(String address) {
		// Null becomes empty text, which neither pattern matches, so null throws as well.
		String text = address == null ? "" : address.trim();
		if (!IPV4.matcher(text).matches() && !IPV6.matcher(text).matches()) {
			throw new IllegalArgumentException("Not an IP address: " + address);
		}
		try {
			return new IPAddress(InetAddress.getByName(text));
		} catch (UnknownHostException e) {
			throw new IllegalArgumentException("Not an IP address: " + address, e);
		}
	}
}
