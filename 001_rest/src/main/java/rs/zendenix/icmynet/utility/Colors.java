package rs.zendenix.icmynet.utility;

/**
 * Chart colours: the overview pair and a palette picked by number.
 */
public class Colors {

	private static final Colors instance = new Colors();

	private static final String[] PALETTE = { "#4572a7", "#aa4643", "#89a54e", "#80699b", "#3d96ae", "#db843d",
			"#92a8cd", "#a47d7c", "#b5ca92", "#2f7ed8", "#8bbc21", "#910000", "#1aadce", "#492970", "#f28f43", "#77a1e5" };

	public static Colors getInstance() {
		return instance;
	}

	public String getOverviewPositiveColor() {
		return "#2f7ed8";
	}

	public String getOverviewNegativeColor() {
		return "#8bbc21";
	}

	/**
	 * A palette colour; any number (negative too) picks one.
	 */
	public String get(int number) {
		return PALETTE[Math.floorMod(number, PALETTE.length)];
	}
}
