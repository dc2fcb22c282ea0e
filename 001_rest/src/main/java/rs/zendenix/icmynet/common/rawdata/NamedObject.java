package rs.zendenix.icmynet.common.rawdata;

/**
 * A field value of a flow as sent to the client: the raw value, the name it resolves to and a
 * tooltip.
 */
public class NamedObject {

	private String value;
	private String displayValue;
	private String tooltip;

	public NamedObject() {
	}

	public NamedObject(String value) {
		this.value = value;
		this.displayValue = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}
}
