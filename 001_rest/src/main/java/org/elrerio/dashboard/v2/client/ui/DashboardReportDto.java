package org.elrerio.dashboard.v2.client.ui;

import javax.validation.constraints.NotBlank;

/**
 * A report schedule of a dashboard: its report goes each period (e.g. DAILY, WEEKLY, MONTHLY) to the recipients
 * (comma-separated e-mail addresses) as an attachment of that name.
 */
public class DashboardReportDto {

	@NotBlank
	private String name;
	@NotBlank
	private String period;
	private String emailSubject;
	private String emailBody;
	@NotBlank
	private String recipients;
	private String attachmentName;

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
}
