package rs.zendenix.icmynet.flow.server.report;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;

/**
 * One report page made by a SeleniumReportCreator: the chart's title, window and image, to which a caller may add
 * more (a table) before it is written.
 */
public class ReportBuilder {

	private final JasperReportBuilder report;

	public ReportBuilder(JasperReportBuilder report) {
		this.report = report;
	}

	public JasperReportBuilder getReport() {
		return report;
	}
}
