/*
 * A plain holder with a getter and setter per field. Its three fields match the outcome that
 * NetflowReportService keeps after exportReport: created flag, error message and exception.
 */
package rs.zendenix.icmynet.flow.server.report.selenium;

/**
 * The answer of a report request that gave no PDF.
 */
public class ReportRequestDto {

	private boolean generated;
	private String errorMessage;
	private Exception exception;

	public boolean isGenerated() {
		return generated;
	}

	public void setGenerated(boolean generated) {
		this.generated = generated;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
