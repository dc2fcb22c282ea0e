package rs.zendenix.icmynet.view.framework.client;

/**
 * Units of the time window limits; the duration is in milliseconds.
 */
public enum FlowConfigurationPeriodType {

	MINUTE(60_000L), HOUR(3_600_000L), DAY(86_400_000L), WEEK(604_800_000L), MONTH(2_592_000_000L);

	private final long duration;

	FlowConfigurationPeriodType(long duration) {
		this.duration = duration;
	}

	public long getDuration() {
		return duration;
	}

	/**
	 * The unit of that name, in any letter case; IllegalArgumentException for others.
	 */
	public static FlowConfigurationPeriodType getByName(String name) {
		return valueOf(name.trim().toUpperCase());
	}
}
