/*
 * A plain bean with one getter and setter per field. storeSchedule reads every field except id in
 * the INSERT's column order and then sets id. scheduleReport fills all fields except id and
 * dashboardId. Nothing here checks values, so text fields are stored exactly as set.
 */
package rs.zendenix.icmynet.flow.server.report.selenium;

/**
 * A stored report schedule (table report.schedule): what is sent by e-mail each period, to whom, and which
 * report: a dashboard (dashboardId) or the view of a netflow node (the view parameters).
 */
public class ScheduleDto {

	/**
	 * Null until storeSchedule assigns the sequence value after its commit.
	 */
	private Long id;
	/**
	 * Left as it is by scheduleReport; storeSchedule writes it to id_dashboard, NULL when never
	 * set.
	 */
	private Long dashboardId;
	private String name;
	private String period;
	private String emailSubject;
	private String emailBody;
	private String recipients;
	private String attachmentName;
	private String language;
	/**
	 * nodeType, view, unit and measure are kept as free text; exportReport is where unknown values
	 * are rejected.
	 */
	private String nodeType;
	private String view;
	private String nodeFirstId;
	private String nodeSecondId;
	private String measure;
	private String unit;
	private String patternsTab;
	/**
	 * Boolean wrappers, so a flag never set is stored as NULL rather than false.
	 */
	private Boolean compare;
	private Boolean isStepped;
	private Boolean isOthersDisabled;
	private String graphType;
	private String trafficType;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getDashboardId() {
		return dashboardId;
	}

	public void setDashboardId(Long dashboardId) {
		this.dashboardId = dashboardId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getEmailSubject() {
		return emailSubject;
	}

	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}

	public String getEmailBody() {
		return emailBody;
	}

	public void setEmailBody(String emailBody) {
		this.emailBody = emailBody;
	}

	public String getRecipients() {
		return recipients;
	}

	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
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

	public String getMeasure() {
		return measure;
	}

	public void setMeasure(String measure) {
		this.measure = measure;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getPatternsTab() {
		return patternsTab;
	}

	public void setPatternsTab(String patternsTab) {
		this.patternsTab = patternsTab;
	}

	public Boolean getCompare() {
		return compare;
	}

	public void setCompare(Boolean compare) {
		this.compare = compare;
	}

	public Boolean getIsStepped() {
		return isStepped;
	}

	public void setIsStepped(Boolean isStepped) {
		this.isStepped = isStepped;
	}

	public Boolean getIsOthersDisabled() {
		return isOthersDisabled;
	}

	public void setIsOthersDisabled(Boolean isOthersDisabled) {
		this.isOthersDisabled = isOthersDisabled;
	}

	public String getGraphType() {
		return graphType;
	}

	public void setGraphType(String graphType) {
		this.graphType = graphType;
	}

	public String getTrafficType() {
		return trafficType;
	}

	public void setTrafficType(String trafficType) {
		this.trafficType = trafficType;
	}
}
