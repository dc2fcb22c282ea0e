package rs.zendenix.icmynet.manager.mapping.cache;

import java.util.Map;

/**
 * Names and descriptions of IP protocol numbers (resource names/protocols.txt).
 */
public class ProtocolCache {

	private static final ProtocolCache instance = new ProtocolCache();

	private final Map<Long, String[]> names = NameFile.read("/names/protocols.txt");

	public static ProtocolCache getInstance() {
		return instance;
	}

	public Protocol getProtocol(int protocol) {
		String[] entry = names.get((long) protocol);
		return new Protocol(protocol, entry != null ? entry[0] : null);
	}

	/**
	 * The protocol description, or "" when the number has none.
	 */
	public String getDescription(int protocol) {
		String[] entry = names.get((long) protocol);
		return entry != null ? entry[1] : "";
	}

	public static class Protocol {

		private final int number;

		private final String name;

		Protocol(int number, String name) {
			this.number = number;
			this.name = name;
		}

		/**
		 * The protocol name, or its number when it has none.
		 */
		public String getNameOrNumber() {
			return name != null ? name : String.valueOf(number);
		}
	}
}
