package rs.zendenix.icmynet.model.netflow.conf;

/**
 * The kind of node a report or tree is about.
 */
public enum ConfigurationType {
	EXPORTER {
		@Override
		public String toString() {
			return "Exporter";
		}
	},
	INTERFACE, ALL_INTERFACES, END_USER, PATTERN, SUBNET, SUBNET_SET
}
