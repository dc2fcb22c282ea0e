/*
 * Exposes read-only netflow alarm queries as JSON under /netflow/alarms. Each GET creates its own
 * NetflowAlarmService and passes the query parameters through unchanged as strings, so a missing
 * parameter arrives as null and any parsing or defaulting happens in the service. There are three
 * views: alarms filtered by node, time frame and interface; a table wrapper that also takes view
 * and patternsTab selectors; and dashboard alarms with no filters.
 */
package rs.zendenix.elrerio.rest.services.netflow;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import rs.zendenix.icmynet.flow.server.overview.events.NetflowAlarmService;
import rs.zendenix.icmynet.model.netflow.alarm.AlarmsDTO;
import rs.zendenix.icmynet.model.netflow.alarm.AlarmsTableWrapperDTO;

@Path("/netflow/alarms")
public class NetflowAlarmRestService {

	@GET
	@Path("all-alarms")
	@Produces("application/json")
	public Response getAllAlarms(
			@QueryParam("nodeFirstId") String nodeFirstID,
			@QueryParam("nodeSecondId") String nodeSecondId,
			@QueryParam("nodeType") String nodeType,
			@QueryParam("timeframeStart") String timeframeStart,
			@QueryParam("timeframeEnd") String timeframeEnd,
			@QueryParam("interfaceSNMP") String interfaceSNMP) {

		NetflowAlarmService netflowAlarmService = new NetflowAlarmService();

		List<AlarmsDTO> allAlarms = netflowAlarmService.getAllAlarms(nodeFirstID, nodeSecondId, nodeType,
				timeframeStart, timeframeEnd, interfaceSNMP);

		return Response.ok().entity(allAlarms).build();
	}

	@GET
	@Path("table-alarms")
	@Produces("application/json")
	public Response getTableAlarms(
			@QueryParam("nodeFirstId") String nodeFirstID,
			@QueryParam("nodeSecondId") String nodeSecondId,
			@QueryParam("nodeType") String nodeType,
			@QueryParam("view") String view,
			@QueryParam("timeframeStart") String timeframeStart,
			@QueryParam("timeframeEnd") String timeframeEnd,
			@QueryParam("interfaceSNMP") String interfaceSNMP,
			@QueryParam("patternsTab") String patternsTab) {

		NetflowAlarmService netflowAlarmService = new NetflowAlarmService();

		// Arguments are positional strings, so their order must match the service signature, with
		// view in fourth place.
		AlarmsTableWrapperDTO tableAlarms = netflowAlarmService.getTableAlarms(nodeFirstID, nodeSecondId, nodeType, view,
				timeframeStart, timeframeEnd, interfaceSNMP, patternsTab);

		return Response.ok().entity(tableAlarms).build();
	}

	@GET
	@Path("dashboard-alarms")
	@Produces("application/json")
	public Response getAllDashboardAlarms() {

		NetflowAlarmService netflowAlarmService = new NetflowAlarmService();

		// Takes no filters, so every caller receives the same dashboard alarm list.
		List<AlarmsDTO> dashboardAlarms = netflowAlarmService.getAllDashboardAlarms();

		return Response.ok().entity(dashboardAlarms).build();
	}

}
