package rs.zendenix.icmynet.model.netflow.configuration;

/**
 * Flow settings stored in system.property under category "netflow"; the name is the property key.
 */
public enum FlowConfigurationDefaults {

	TIME_WINDOW_SUM_UNIT, MAXIMUM_TIME_WINDOW_SUM, TIME_WINDOW_AGG_UNIT, MAXIMUM_TIME_WINDOW_AGG;

	public String getName() {
		return name();
	}
}
