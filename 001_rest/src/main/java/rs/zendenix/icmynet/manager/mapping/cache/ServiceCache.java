package rs.zendenix.icmynet.manager.mapping.cache;

import java.util.Map;

/**
 * Service names and descriptions of ports (resource names/services.txt).
 */
public class ServiceCache {

	private static final ServiceCache instance = new ServiceCache();

	private final Map<Long, String[]> names = NameFile.read("/names/services.txt");

	public static ServiceCache getInstance() {
		return instance;
	}

	public Service getService(int port) {
		String[] entry = names.get((long) port);
		return new Service(port, entry != null ? entry[0] : null);
	}

	/**
	 * The service description, or null when the port has none.
	 */
	public String getDescription(int port) {
		String[] entry = names.get((long) port);
		return entry != null ? entry[1] : null;
	}

	public static class Service {

		private final int port;

		private final String name;

		Service(int port, String name) {
			this.port = port;
			this.name = name;
		}

		/**
		 * The service name, or the port number when the port has none.
		 */
		public String toNameOrPortNumber() {
			return name != null ? name : String.valueOf(port);
		}
	}
}
