/*
 * Mutable bean with no logic of its own: each field is filled and read through its getter and
 * setter, with no checks, defaults or derived values.
 */
package rs.zendenix.icmynet.model.netflow.alarm;

/**
 * One alarm as the client shows it: when (epoch milliseconds), on which node, in which view, how
 * severe, what and the measured value.
 */
public class AlarmsDTO {

	/**
	 * Primitive, so an unset id reads as 0 and can never be null.
	 */
	private long id;
	/**
	 * Also primitive: an alarm whose time was never set reads as 0, not null.
	 */
	private long time;
	private String nodeType;
	private String nodeFirstId;
	private String nodeSecondId;
	/**
	 * Boxed so it can be null; the alarm tests store null here for exporter alarms and an index
	 * only for interface alarms.
	 */
	private Integer interfaceSNMP;
	private String view;
	private String patternsTab;
	private String severity;
	private String message;
	/**
	 * Boxed Double so an alarm without a measured value stays null instead of turning into 0.0.
	 */
	private Double value;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getNodeFirstId() {
		return nodeFirstId;
	}

	public void setNodeFirstId(String nodeFirstId) {
		this.nodeFirstId = nodeFirstId;
	}

	public String getNodeSecondId() {
		return nodeSecondId;
	}

	public void setNodeSecondId(String nodeSecondId) {
		this.nodeSecondId = nodeSecondId;
	}

	public Integer getInterfaceSNMP() {
		return interfaceSNMP;
	}

	public void setInterfaceSNMP(Integer interfaceSNMP) {
		this.interfaceSNMP = interfaceSNMP;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public String getPatternsTab() {
		return patternsTab;
	}

	public void setPatternsTab(String patternsTab) {
		this.patternsTab = patternsTab;
	}

	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}
}
