package rs.zendenix.icmynet.elastic;

/**
 * The view a traffic table belongs to; getTabPanelView() is the name the table presenter switches
 * on.
 */
public enum TabPanelView {
	OVERVIEW("overview"), INTERFACE("interface"), PROTOCOL("protocol"), QOS("tos"), AS("as"), HOST("host"),
	SERVICE("port"), CONVERSATION("conversation"), EXPORTER("exporter"), USER_ID("user_id"), SUBNET("subnet"),
	SET("set");

	private final String tabPanelView;

	TabPanelView(String tabPanelView) {
		this.tabPanelView = tabPanelView;
	}

	public String getTabPanelView() {
		return tabPanelView;
	}
}
