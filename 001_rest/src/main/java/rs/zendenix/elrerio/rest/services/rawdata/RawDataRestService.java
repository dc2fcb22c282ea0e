/*
 * JAX-RS resource under /rawdata whose GET endpoints delegate to ElasticRawDataService8x. Each
 * handler creates a new service instance per request, passes the query parameter string through
 * unchanged, and returns the service result as the entity of a 200 response. Any exception thrown
 * by the service propagates out of the handler to the JAX-RS runtime.
 */
package rs.zendenix.elrerio.rest.services.rawdata;

import java.io.File;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/rawdata")
public class RawDataRestService {

	/**
	 * Returns raw flow data for the query described by the "parameters" string.
	 */
	@GET
	@Path("/all")
	@Produces("application/json")
	@Consumes("application/json")
	public Response getAllRawData(@QueryParam("parameters") String params) throws Exception {

		ElasticRawDataService8x elasticRawDataService = new ElasticRawDataService8x();
		return Response.ok().entity(elasticRawDataService.getRawData(params)).build();
	}

	/**
	 * Runs an export for the given parameters and returns whatever the service produces for it as
	 * JSON.
	 */
	@GET
	@Path("/export/all")
	@Produces("application/json")
	@Consumes("application/json")
	public Response exportRawData(@QueryParam("parameters") String params) throws Exception {

		ElasticRawDataService8x elasticRawDataService = new ElasticRawDataService8x();
		return Response.ok().entity(elasticRawDataService.exportRawData(params)).build();
	}

	/**
	 * Streams the file at filePath as the body, labelled as a zip attachment.
	 */
	@GET
	@Path("/export/download")
	@Produces("application/octet-stream")
	public Response downloadFile(@QueryParam("filePath") String filePath) throws Exception {
		ElasticRawDataService8x service = new ElasticRawDataService8x();
		String originalFileName = new File(filePath).getName();
		// The download name drops exactly the last three characters of the file name and appends
		// "zip", e.g. "flows.csv" becomes "flows.zip".
		String downloadFileName = originalFileName.substring(0, originalFileName.length() - 3) + "zip";
		return Response.ok(service.downloadFile(filePath))
				.header("Content-Disposition", "attachment; filename=\"" + downloadFileName + "\"").header("Content-Type", "application/zip")
				.build();
	}

	/**
	 * Reports the size the service computes for the given parameters.
	 */
	@GET
	@Path("/export/size")
	@Produces("application/json")
	@Consumes("application/json")
	public Response getRawDataSize(@QueryParam("parameters") String params) throws Exception {

		ElasticRawDataService8x elasticRawDataService = new ElasticRawDataService8x();
		return Response.ok().entity(elasticRawDataService.getRawDataSize(params)).build();
	}

	/**
	 * Bidirectional variant of the raw data query, delegated to getRawDataBidir.
	 */
	@GET
	@Path("/bidir")
	@Produces("application/json")
	@Consumes("application/json")
	public Response getAllRawDataBidir(@QueryParam("parameters") String params) throws Exception {

		ElasticRawDataService8x elasticRawDataService = new ElasticRawDataService8x();
		return Response.ok().entity(elasticRawDataService.getRawDataBidir(params)).build();
	}

	@GET
	@Path("/timeseries/standard")
	@Produces("application/json")
	@Consumes("application/json")
	public Response getRawDataTimeseriesStandard(@QueryParam("parameters") String params) throws Exception {

		ElasticRawDataService8x elasticRawDataService = new ElasticRawDataService8x();
		return Response.ok().entity(elasticRawDataService.getDataOverTimeStandard(params)).build();
	}
	
	/**
	 * The second argument is fixed at 10 for every request and cannot be set from the query
	 * string.
	 */
	@GET
	@Path("/timeseries/aggregation")
	@Produces("application/json")
	@Consumes("application/json")
	public Response getRawDataTimeseriesAggregation(@QueryParam("parameters") String params) throws Exception {

		ElasticRawDataService8x elasticRawDataService = new ElasticRawDataService8x();
		return Response.ok().entity(elasticRawDataService.getDataOverTimeAggregation(params, 10)).build();
	}

	@GET
	@Path("/timeseries/unidirectional")
	@Produces("application/json")
	@Consumes("application/json")
	public Response getRawDataTimeseriesUnidirectional(@QueryParam("parameters") String params) throws Exception {

		ElasticRawDataService8x elasticRawDataService = new ElasticRawDataService8x();
		return Response.ok().entity(elasticRawDataService.getDataOverTimeUnidirectional(params)).build();
	}

	@GET
	@Path("/timeseries/bidirectional")
	@Produces("application/json")
	@Consumes("application/json")
	public Response getRawDataTimeseriesBidirectional(@QueryParam("parameters") String params) throws Exception {

		ElasticRawDataService8x elasticRawDataService = new ElasticRawDataService8x();
		return Response.ok().entity(elasticRawDataService.getDataOverTimeBidirectional(params)).build();
	}

	/**
	 * Takes a single "ip" query parameter instead of the "parameters" string used by the other
	 * endpoints.
	 */
	@GET
	@Path("/whois")
	@Produces("application/json")
	@Consumes("application/json")
	public Response getWhoisForIp(@QueryParam("ip") String ip) throws Exception {

		ElasticRawDataService8x elasticRawDataService = new ElasticRawDataService8x();
		return Response.ok().entity(elasticRawDataService.getWhoisForIp(ip)).build();
	}

	/**
	 * Takes no input and returns the service's time-window limit.
	 */
	@GET
	@Path("/timewindow/limit")
	@Produces("application/json")
	@Consumes("application/json")
	public Response getTimeWindowLimit() throws Exception {

		ElasticRawDataService8x elasticRawDataService = new ElasticRawDataService8x();
		return Response.ok().entity(elasticRawDataService.getTimeWindowLimit()).build();
	}

}
