/*
 * Exposes netflow report operations over HTTP GET under /netflow/report: exporting a report file,
 * scheduling a report and listing report names. Each endpoint creates a fresh
 * NetflowReportService, passes its query parameters through and wraps the result in a Response.
 * Export renders into an in-memory buffer first, then checks whether the service created the
 * report to choose between an error DTO and a file download.
 */
package rs.zendenix.elrerio.rest.services.netflow;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;
import javax.ws.rs.core.UriInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.server.report.NetflowReportService;
import rs.zendenix.icmynet.flow.server.report.selenium.ReportRequestDto;
import rs.zendenix.icmynet.flow.server.report.selenium.ScheduleDto;
import rs.zendenix.icmynet.helper.LoggingHelper;

@Path("/netflow/report")
public class NetflowReportRestService {

	/**
	 * Used only to log a failed flush of the export buffer.
	 */
	private static Logger logger = LogManager.getLogger(NetflowReportRestService.class);

	/**
	 * fromTime and toTime are primitive longs, so JAX-RS supplies 0 when they are missing, while
	 * the Boolean and Integer parameters arrive as null. The service takes these arguments in a
	 * different order than they are declared here.
	 */
	@GET
	@Path("/export")
	public Response exportReport(@Context UriInfo uriInfo,
			@QueryParam("fromTime") long fromTime,
			@QueryParam("toTime") long toTime,
			@QueryParam("language") String language,
			@QueryParam("nodeType") String nodeType,
			@QueryParam("view") String view,
			@QueryParam("nodeFirstId") String nodeFirstId,
			@QueryParam("nodeSecondId") String nodeSecondId,
			@QueryParam("measure") String measure,
			@QueryParam("unit") String unit,
			@QueryParam("patternsTab") String patternsTab,
			@QueryParam("isFinalSet") Boolean isFinalSet,
			@QueryParam("isTerminalSubnetNode") Boolean isTerminalSubnetNode,
			@QueryParam("overviewSlider") Boolean overviewSlider,
			@QueryParam("isStepped") Boolean isStepped,
			@QueryParam("sortIndex") Integer sortIndex,
			@QueryParam("rowSelectedIndex") Integer rowSelectedIndex,
			@QueryParam("rowIsolatedIndex") Integer rowIsolatedIndex,
			@QueryParam("isOthersDisabled") Boolean isOthersDisabled,
			@QueryParam("graphType") String graphType,
			@QueryParam("trafficType") String trafficType,
			@QueryParam("tagName") String tagName) {

		// A new service per request, so the created flag and error details read below belong to
		// this call alone.
		final NetflowReportService reportService = new NetflowReportService();
		// Declared as OutputStream but must stay a ByteArrayOutputStream, because the streaming
		// body casts it back to read the rendered bytes.
		final OutputStream outputStream = new ByteArrayOutputStream();

		URI uri = uriInfo.getBaseUri();
		String url = uri.toString();
		// Drop the REST path segment to get the web application base URL
		url = url.replaceAll("rest/$", "");

		// The created check below runs only after this call returns, so it reflects this export.
		reportService.exportReport(
				outputStream,
				fromTime,
				toTime,
				language,
				nodeType,
				view,
				nodeFirstId,
				nodeSecondId,
				measure,
				unit,
				sortIndex,
				rowSelectedIndex,
				rowIsolatedIndex,
				isOthersDisabled,
				graphType,
				trafficType,
				patternsTab,
				isFinalSet,
				isTerminalSubnetNode,
				overviewSlider,
				isStepped,
				url,
				tagName);

		// A flush failure is only logged, and the method still goes on to check the result.
		try {
			outputStream.flush();
		} catch (IOException e) {
			logger.error(LoggingHelper.getStackTraceAsString(e));
		}

		if (!reportService.isReportCreated()) {
			ReportRequestDto response = new ReportRequestDto();
			response.setGenerated(false);
			response.setErrorMessage(reportService.getErrorMessage());
			// The exception is attached only when the service reports one and is left unset
			// otherwise.
			if (reportService.hasException()) {
				response.setException(reportService.getException());
			}

			// Failure still answers with status 200, so callers must read the DTO's generated flag
			// to tell it from success.
			return Response.ok(200).entity(response).build();
		} else {
			final StreamingOutput stream = new StreamingOutput() {

				@Override
				public void write(OutputStream os) throws IOException, WebApplicationException {
					// The whole report is held in memory and copied to the client when JAX-RS
					// writes the body.
					os.write(((ByteArrayOutputStream) outputStream).toByteArray());
					os.flush();
				}
			};
			// The download name embeds nodeType and view: nodeType router with view top gives
			// report-router-top.pdf, and a missing parameter appears as null.
			return Response.ok(stream, MediaType.APPLICATION_OCTET_STREAM)
					.header("Content-Disposition", "attachment; filename=\"report-"+nodeType+"-"+view+".pdf\"")
					.build();
		}
	}

	@GET
	@Path("/schedule")
	@Produces(MediaType.APPLICATION_JSON )
	public Response scheduleReport(
			@QueryParam("language") String language,
			@QueryParam("nodeType") String nodeType,
			@QueryParam("view") String view,
			@QueryParam("nodeFirstId") String nodeFirstId,
			@QueryParam("nodeSecondId") String nodeSecondId,
			@QueryParam("measure") String measure,
			@QueryParam("unit") String unit,
			@QueryParam("patternsTab") String patternsTab,
			@QueryParam("compare") Boolean compare,
			@QueryParam("isStepped") Boolean isStepped,
			@QueryParam("isOthersDisabled") Boolean isOthersDisabled,
			@QueryParam("graphType") String graphType,
			@QueryParam("trafficType") String trafficType,

			@QueryParam("name") String name,
			@QueryParam("period") String period,
			@QueryParam("emailSubject") String emailSubject,
			@QueryParam("emailBody") String emailBody,
			@QueryParam("recipients") String recipients,
			@QueryParam("attachmentName") String attachmentName) {

		final NetflowReportService reportService = new NetflowReportService();
		final ScheduleDto response = new ScheduleDto();
		// The service fills the given ScheduleDto in place, and it is returned as JSON with status
		// 200 whatever it contains.
		reportService.scheduleReport(
				response,
				language,
				nodeType,
				view,
				nodeFirstId,
				nodeSecondId,
				measure,
				unit,
				patternsTab,
				compare,
				isStepped,
				isOthersDisabled,
				graphType,
				trafficType,
				name,
				period,
				emailSubject,
				emailBody,
				recipients,
				attachmentName);

		return Response.ok().entity(response).build();
	}

	@GET
	@Path("/report-names")
	@Produces(MediaType.APPLICATION_JSON )
	public Response reportNames() {

		final NetflowReportService reportService = new NetflowReportService();

		// The list is serialized as a JSON array.
		List<String> reportNames = reportService.getReportNames();

		return Response.ok().entity(reportNames).build();
	}
}
