package rs.zendenix.icmynet.manager.mapping.cache;

import java.util.Map;

/**
 * Names and descriptions of AS numbers (resource names/as.txt). Numbers are taken as 32-bit unsigned, so a
 * negative int-sized value finds the same AS as its unsigned form.
 */
public class ASCache {

	private static final ASCache instance = new ASCache();

	private final Map<Long, String[]> names = NameFile.read("/names/as.txt");

	public static ASCache getInstance() {
		return instance;
	}

	/**
	 * The AS number as 32-bit unsigned text: -1 gives "4294967295".
	 */
	public static String toUnsignedString(long as) {
		return Long.toString(as & 0xFFFFFFFFL);
	}

	/**
	 * The AS name, or the number when it has none.
	 */
	public String getName(long as) {
		String[] entry = names.get(as & 0xFFFFFFFFL);
		return entry != null ? entry[0] : toUnsignedString(as);
	}

	/**
	 * The AS description, or "" when it has none.
	 */
	public String getDescription(long as) {
		String[] entry = names.get(as & 0xFFFFFFFFL);
		return entry != null ? entry[1] : "";
	}
}
