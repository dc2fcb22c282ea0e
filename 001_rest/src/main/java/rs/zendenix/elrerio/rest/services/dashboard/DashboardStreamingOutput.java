package rs.zendenix.elrerio.rest.services.dashboard;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.StreamingOutput;

import net.sf.dynamicreports.jasper.builder.JasperConcatenatedReportBuilder;
import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.builder.DynamicReports;

import org.elrerio.dashboard.v2.server.services.DashboardService;

import rs.zendenix.icmynet.flow.server.report.ReportBuilder;
import rs.zendenix.icmynet.flow.server.report.SeleniumReportCreator;

/**
 * Used to collect concatenated reports to single stream.
 *
 */
public class DashboardStreamingOutput implements StreamingOutput {

	private DashboardService dashboardService;
	/**
	 * Set when concatenation or PDF output fails; write also rethrows it, so the response fails
	 * instead of ending as a truncated PDF.
	 */
	private Exception exception;

	public DashboardStreamingOutput(DashboardService dashboardService) {
		this.dashboardService = dashboardService;
	}

	/**
	 * Concatenates reports to one pdf format.
	 */
	@Override
	public void write(OutputStream os) throws IOException, WebApplicationException {

		// If nothing was exported, just close stream and remove selenium resources.
		if (!dashboardService.isExported()) {
			// Nothing exported: the response body stays empty, but Selenium resources are still
			// released.
			os.close();
			removeAllSeleniumResources();
			return;
		}

		List<JasperReportBuilder> allBuilders = dashboardService.getAllBuilders();

		try {
			JasperReportBuilder[] array = new JasperReportBuilder[allBuilders.size()];
			allBuilders.toArray(array);

			// concat
			JasperConcatenatedReportBuilder concatenatedRb = DynamicReports.concatenatedReport();
			concatenatedRb.concatenate(array);
			concatenatedRb.toPdf(os);

			os.close();
		} catch (Exception e) {
			exception = e;
			throw new WebApplicationException(e);
		} finally {
			// Runs after success and failure alike, so Selenium resources are released even when
			// PDF output throws.
			removeAllSeleniumResources();
		}
	}

	private void removeAllSeleniumResources() {
		List<Callable<ReportBuilder>> callableTasks = dashboardService.getCallableTasks();

		if (callableTasks == null)
			return;

		// Every callable task must be a SeleniumReportCreator, or this cast throws.
		callableTasks.forEach(seleniumReportCreator -> {
			((SeleniumReportCreator) seleniumReportCreator).removeResources();
		});
	}

	public boolean hasErrors() {
		return exception != null;
	}

	public Exception getException() {
		return exception;
	}
}
