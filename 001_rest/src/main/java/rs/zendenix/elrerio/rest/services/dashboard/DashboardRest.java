/*
 * Exposes dashboard operations as JSON or file endpoints under /dashboard: default charts, saving
 * charts, downloading a PDF report and saving a report schedule. Each handler builds its own
 * DashboardService, so no state is shared between requests. The report endpoint first generates
 * the report through that service, then returns a DashboardStreamingOutput wrapping the same
 * instance, or a JSON status object when generation fails or is cancelled.
 */
package rs.zendenix.elrerio.rest.services.dashboard;

import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.elrerio.dashboard.v2.client.ui.ChartDto;
import org.elrerio.dashboard.v2.client.ui.DashboardReportDto;
import org.elrerio.dashboard.v2.server.services.DashboardService;

import rs.zendenix.icmynet.common.util.UTF8Control;
import rs.zendenix.icmynet.flow.server.dataloader.LegacyDataLoader;
import rs.zendenix.icmynet.flow.server.report.selenium.ReportRequestDto;
import rs.zendenix.icmynet.flow.server.report.selenium.ScheduleDto;

@Path("/dashboard")
public class DashboardRest {

	private static Logger logger = LogManager.getLogger(LegacyDataLoader.class);

	@GET
	@Path("/default")
	@Produces("application/json")
	public Response getDefaultDashboard() {
		DashboardService ds = new DashboardService();
		List<ChartDto> result = ds.getDefaultDashboardCharts();
		return Response.status(200).entity(result).build();

	}

	@PUT
	@Path("/{id}/charts")
	@Consumes("application/json")
	public Response saveCharts(@PathParam("id") long id, List<ChartDto> charts, @Context UriInfo uriInfo) {
		DashboardService ds = new DashboardService();
		List<ChartDto> result = ds.saveCharts(id, charts);
		return Response.status(200).entity(result).build();
	}

	@GET
	@Path("/{id}/report")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response getDashboardReport(@PathParam("id") long id, @QueryParam("fromTime") String fromTime,
			@QueryParam("toTime") String toTime, @QueryParam("language") String language, @Context UriInfo uriInfo) {
		DashboardService ds = new DashboardService();

		// The stream wraps the same service instance that generates the report below, so both work
		// on one per-request service.
		DashboardStreamingOutput stream = new DashboardStreamingOutput(ds);

		URI uri = uriInfo.getBaseUri();
		// Drops the trailing "rest/" from the base URI so the report gets the application root
		// rather than the REST base.
		String url = uri.toString().replaceAll("rest/$", "");
		// An exception from generation is caught rather than rethrown, so the client receives a
		// JSON status instead of a server error.
		boolean shouldCancelExport = false;
		Exception errorException = null;
		try {
			ds.createDashboardReport(id, fromTime, toTime, language,null, url);
			// The cancel flag is read only when generation finished without throwing.
			shouldCancelExport = ds.shouldCancelExport();
		} catch (Exception e) {
			errorException = e;
		}

		// The file is sent only when there is no error and no cancellation.
		if (errorException == null && !shouldCancelExport) {
			// A missing language parameter means English, as in the report itself.
			ResourceBundle bundle = ResourceBundle.getBundle("rs.zendenix.icmynet.flow.client.locale.FlowMessages",
					language == null ? Locale.ENGLISH : new Locale(language), new UTF8Control());
			// The download name is the localized "report.DashboardReportName" text with ".pdf"
			// appended, sent as an attachment.
			return Response.ok(stream, MediaType.APPLICATION_OCTET_STREAM)
					.header("Content-Disposition",
							"attachment; filename=\"" + bundle.getString("report.DashboardReportName") + ".pdf\"")
					.build();
		} else {
			// On cancellation only generated=false is set; message and exception are filled only
			// for a caught error.
			ReportRequestDto response = new ReportRequestDto();
			response.setGenerated(false);
			if (errorException != null) {
				response.setErrorMessage(errorException.getMessage());
				response.setException(errorException);
			}
			// Failure and cancellation both still answer with HTTP 200, so clients must check the
			// generated flag rather than the status code.
			return Response.ok(200, MediaType.APPLICATION_JSON).entity(response).build();
		}

	}

	@PUT
	@Path("/{id}/schedule-report")
	@Consumes("application/json")
	@Produces("application/json")
	public Response saveDashboardReport(@PathParam("id") long id, @Valid @NotNull DashboardReportDto report) {
		DashboardService ds = new DashboardService();
		ScheduleDto response = ds.saveDashboardReport(id, report);

		return Response.status(200).entity(response).build();
	}
}
