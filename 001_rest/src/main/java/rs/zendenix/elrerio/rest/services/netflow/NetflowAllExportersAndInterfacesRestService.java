/*
 * Exposes NetFlow statistics as HTTP endpoints. Each GET method reads a time window, and on most
 * routes an order and a tag name, from the query string, copies them into a fresh RestRequest with
 * a measurement unit fixed by the route, and hands that request to an exporter-wide or
 * interface-wide Elastic service. Table endpoints turn the returned Guava Table into text through
 * RestServiceTablePresenter and send that text as the body. Chart endpoints send the returned
 * bucket list as the entity for Jersey to serialize. One DELETE endpoint removes an exporter
 * through the node manager service, and no state is kept between calls.
 */
package rs.zendenix.elrerio.rest.services.netflow;

import com.google.common.collect.Table;

import java.util.List;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.elastic.MeasurementUnits;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.OneFieldLoader;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.service.ElasticExporterService;
import rs.zendenix.icmynet.flow.server.elastic.service.ElasticInterfaceService;
import rs.zendenix.icmynet.flow.server.elastic.service.ElasticNodeManagerService;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.elrerio.rest.services.netflow.helpers.RestServiceTablePresenter;

/**
 * Base path for every route below. Jersey registers this class only because its package is in the
 * list ElrerioRestServlet scans, so moving it to another package would drop all of these routes
 * without any error.
 */
@Path("/netflow/allExportersAndInterfaces")
public class NetflowAllExportersAndInterfacesRestService {

    private static Logger logger = LogManager.getLogger(OneFieldLoader.class);

    @GET
	@Path("allExporters/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllExportersBitsThroughput(
            @QueryParam(value = "exporter") String exporters,
            @QueryParam(value = "interface") String interfaces,
            @QueryParam(value = "fromTime") String fromTime,
            @QueryParam(value = "toTime") String toTime,
            @QueryParam(value = "order") String order,
            @QueryParam(value = "tagName") String tagName) throws Exception {

        // Built fresh on every call. A query parameter that is absent arrives as null and is
        // stored unchanged, because nothing in this class validates or defaults its inputs.
        RestRequest request = new RestRequest();

        // The raw strings go in exactly as the client sent them; any splitting or parsing of
        // several ids is left to the service.
        request.setFirstId(exporters);
        request.setSecondId(interfaces);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setOrder(order);
        // The caller cannot choose the unit: it is fixed by the route, and the bits, flows and
        // packets variants of an endpoint differ only in this constant.
        request.setDataType(MeasurementUnits.BITS);
        request.setTagName(tagName);

        // A new service instance per request, so concurrent calls through this class share no
        // query state.
        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getAllExportersThroughput(request);

        // The presenter gets the request as well as the table, so the rendered text can depend on
        // request fields such as the unit or the order, not only on the table contents.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        // The presenter's string is sent unchanged under the JSON media type. Any exception from
        // the service or the presenter propagates to Jersey, since nothing here catches it.
        return Response.ok().entity(resultString).build();
    }

	/**
	 * Example: GET .../allExporters/flows/throughput/table?fromTime=a&toTime=b builds a request
	 * with fromTime a, toTime b, unit FLOWS and null order and tagName, then renders the exporter
	 * throughput table for it.
	 */
	@GET
	@Path("allExporters/flows/throughput/table")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllExportersFlowsThroughput(
		@QueryParam("fromTime") String fromTime,
		@QueryParam("toTime") String toTime,
		@QueryParam("order") String order,
        @QueryParam("tagName") String tagName) throws Exception {

        RestRequest request = new RestRequest();

        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // Setting the unit before the order matches the other methods only by habit; these are
        // independent setters, so their order does not change the request.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);
        request.setTagName(tagName);

		// All three exporter throughput tables call getAllExportersThroughput, so a change to that
		// service method changes the bits, flows and packets tables together.
		ElasticExporterService elasticExporterService = new ElasticExporterService();
		Table<String, TableHeaders, Double> result = elasticExporterService.getAllExportersThroughput(request);

		String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

		return Response.ok().entity(resultString).build();
	}

	/**
	 * Same flow as the flows variant above, with unit PACKETS.
	 */
	@GET
	@Path("allExporters/packets/throughput/table")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllExportersPacketsThroughput(
		@QueryParam("fromTime") String fromTime,
		@QueryParam("toTime") String toTime,
		@QueryParam("order") String order,
        @QueryParam("tagName") String tagName) throws Exception {

        RestRequest request = new RestRequest();

        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);
        request.setTagName(tagName);

		ElasticExporterService elasticExporterService = new ElasticExporterService();
		Table<String, TableHeaders, Double> result = elasticExporterService.getAllExportersThroughput(request);

		String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

		return Response.ok().entity(resultString).build();
	}

	/**
	 * Exporter volume endpoints take no order parameter, so the request's order stays null for
	 * them, unlike the interface volume endpoints further down.
	 */
	@GET
	@Path("allExporters/bits/volume/table")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllExportersBitsVolume(
		@QueryParam("fromTime") String fromTime,
		@QueryParam("toTime") String toTime,
        @QueryParam("tagName") String tagName) throws Exception {

        // Only the time window, unit and tag name are set here; order, first id and second id keep
        // whatever defaults RestRequest gives them.
        RestRequest request = new RestRequest();

        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setTagName(tagName);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        // Volume tables call getAllExportersVolume instead of the throughput method, but it
        // returns the same Table<String, TableHeaders, Double> type, so the same presenter step
        // renders it.
        Table<String, TableHeaders, Double> result = elasticExporterService.getAllExportersVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
	}

	/**
	 * Flows volume table: identical to the bits volume table apart from unit FLOWS.
	 */
	@GET
	@Path("allExporters/flows/volume/table")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllExportersFlowsVolume(
		@QueryParam("fromTime") String fromTime,
		@QueryParam("toTime") String toTime,
        @QueryParam("tagName") String tagName) throws Exception {

        RestRequest request = new RestRequest();

        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTagName(tagName);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getAllExportersVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

		return Response.ok().entity(resultString).build();
	}

	/**
	 * Packets volume table: identical to the bits volume table apart from unit PACKETS.
	 */
	@GET
	@Path("allExporters/packets/volume/table")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllExportersPacketsVolume(
		@QueryParam("fromTime") String fromTime,
		@QueryParam("toTime") String toTime,
        @QueryParam("tagName") String tagName) throws Exception {

        RestRequest request = new RestRequest();

        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTagName(tagName);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getAllExportersVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

		return Response.ok().entity(resultString).build();
	}

	/**
	 * Chart endpoints skip the presenter: the bucket list itself is the entity, so its JSON shape
	 * comes from the bucket class and whichever JSON provider Jersey has registered, not from
	 * RestServiceTablePresenter.
	 */
	@GET
	@Path("allExporters/bits/volume/chart")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllExportersBitsVolumeChart(
		@QueryParam("fromTime") String fromTime,
		@QueryParam("toTime") String toTime,
        @QueryParam("tagName") String tagName) throws Exception {

        RestRequest request = new RestRequest();

        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setTagName(tagName);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        // Volume charts return NetflowExporterVolumeBucket items while throughput charts return
        // NetflowExporterDateHistogramBucket items, so clients of the two chart kinds must expect
        // different element types.
        List<NetflowExporterVolumeBucket> result = elasticExporterService.getAllExportersVolumeChart(request);

		// An empty list is still sent with status 200; there is no separate not-found branch.
		return Response.ok().entity(result).build();
	}

	/**
	 * Flows volume chart: the bits volume chart with unit FLOWS.
	 */
	@GET
	@Path("allExporters/flows/volume/chart")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllExportersFlowsVolumeChart(
		@QueryParam("fromTime") String fromTime,
		@QueryParam("toTime") String toTime,
        @QueryParam("tagName") String tagName) throws Exception {

        RestRequest request = new RestRequest();

        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTagName(tagName);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        List<NetflowExporterVolumeBucket> result = elasticExporterService.getAllExportersVolumeChart(request);

		return Response.ok().entity(result).build();
	}

	/**
	 * Packets volume chart: the bits volume chart with unit PACKETS.
	 */
	@GET
	@Path("allExporters/packets/volume/chart")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllExportersPacketsVolumeChart(
		@QueryParam("fromTime") String fromTime,
		@QueryParam("toTime") String toTime,
        @QueryParam("tagName") String tagName) throws Exception {

        RestRequest request = new RestRequest();

        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTagName(tagName);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        List<NetflowExporterVolumeBucket> result = elasticExporterService.getAllExportersVolumeChart(request);

		return Response.ok().entity(result).build();
	}

	/**
	 * Exporter throughput charts pass the order parameter on to the service, while the exporter
	 * volume charts above do not accept it.
	 */
	@GET
	@Path("allExporters/bits/throughput/chart")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllExportersBitsThroughputChart(
		@QueryParam("fromTime") String fromTime,
		@QueryParam("toTime") String toTime,
		@QueryParam("order") String order,
        @QueryParam("tagName") String tagName) throws Exception {

        RestRequest request = new RestRequest();

        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);
        request.setTagName(tagName);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
		// The same service method serves the bits, flows and packets throughput charts; only the
		// unit in the request differs.
		List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getAllExportersThroughputChart(request);

		return Response.ok().entity(result).build();
	}

	/**
	 * Flows throughput chart: the bits throughput chart with unit FLOWS.
	 */
	@GET
	@Path("allExporters/flows/throughput/chart")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllExportersFlowsThroughputChart(
		@QueryParam("fromTime") String fromTime,
		@QueryParam("toTime") String toTime,
		@QueryParam("order") String order,
        @QueryParam("tagName") String tagName) throws Exception {

        RestRequest request = new RestRequest();

        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);
        request.setTagName(tagName);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
		List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getAllExportersThroughputChart(request);

		return Response.ok().entity(result).build();
	}

	/**
	 * Packets throughput chart: the bits throughput chart with unit PACKETS.
	 */
	@GET
	@Path("allExporters/packets/throughput/chart")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllExportersPacketsThroughputChart(
		@QueryParam("fromTime") String fromTime,
		@QueryParam("toTime") String toTime,
		@QueryParam("order") String order,
        @QueryParam("tagName") String tagName) throws Exception {

        RestRequest request = new RestRequest();

        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);
        request.setTagName(tagName);

		ElasticExporterService elasticExporterService = new ElasticExporterService();
		List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getAllExportersThroughputChart(request);

		return Response.ok().entity(result).build();
	}

	/**
	 * Relative to the class path, this maps DELETE /netflow/allExportersAndInterfaces/{id}. The
	 * template matches a single path segment, and it does not collide with the GET routes because
	 * the HTTP method differs.
	 */
	@DELETE
    @Path("/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response removeExporter(@PathParam("id") String id) throws Exception {
		// Removal goes through ElasticNodeManagerService rather than the exporter service used by
		// the GET endpoints, and a fresh instance is made for each call.
		ElasticNodeManagerService service = new ElasticNodeManagerService();
    	service.removeExporter(id);

    	// Status 204 with no body is returned once removeExporter returns without throwing. The id
    	// is passed on unchecked, so what happens for an unknown id is decided by that service.
    	return Response.status(Response.Status.NO_CONTENT).build();
	}

	/**
	 * Interface endpoints mirror the exporter ones but call ElasticInterfaceService, and none of
	 * them reads exporter or interface ids from the query string.
	 */
	@GET
	@Path("/allInterfaces/bits/throughput/table")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllInterfacesBitsThroughput(
		@QueryParam("fromTime") String fromTime,
		@QueryParam("toTime") String toTime,
		@QueryParam("order") String order,
        @QueryParam("tagName") String tagName) throws Exception {

        RestRequest request = new RestRequest();

        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);
        request.setTagName(tagName);

		// getAllInterfacesThroughput returns the same Table type as the exporter services, which
		// lets one presenter serve both families of table endpoints.
		ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
		Table<String, TableHeaders, Double> result = elasticInterfaceService.getAllInterfacesThroughput(request);

		String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

		return Response.ok().entity(resultString).build();
	}

	/**
	 * Packets throughput table for interfaces: the bits variant with unit PACKETS.
	 */
	@GET
	@Path("/allInterfaces/packets/throughput/table")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllInterfacesPacketsThroughput(
		@QueryParam("fromTime") String fromTime,
		@QueryParam("toTime") String toTime,
		@QueryParam("order") String order,
        @QueryParam("tagName") String tagName) throws Exception {

        RestRequest request = new RestRequest();

        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);
        request.setTagName(tagName);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getAllInterfacesThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
	}

	/**
	 * Flows throughput table for interfaces: the bits variant with unit FLOWS.
	 */
	@GET
	@Path("/allInterfaces/flows/throughput/table")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllInterfacesFlowsThroughput(
		@QueryParam("fromTime") String fromTime,
		@QueryParam("toTime") String toTime,
		@QueryParam("order") String order,
        @QueryParam("tagName") String tagName) throws Exception {

        RestRequest request = new RestRequest();

        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);
        request.setTagName(tagName);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getAllInterfacesThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
	}

	/**
	 * Interface volume tables accept an order parameter and pass it to the service, whereas the
	 * exporter volume tables never set one.
	 */
	@GET
	@Path("/allInterfaces/bits/volume/table")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllInterfacesBitsVolume(
		@QueryParam("fromTime") String fromTime,
		@QueryParam("toTime") String toTime,
		@QueryParam("order") String order,
        @QueryParam("tagName") String tagName) throws Exception {

        RestRequest request = new RestRequest();

        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);
        request.setTagName(tagName);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // getAllInterfacesVolume returns the same Table type as the throughput call, so the same
        // presenter step follows.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getAllInterfacesVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
	}

	/**
	 * Packets volume table for interfaces: the bits variant with unit PACKETS.
	 */
	@GET
	@Path("/allInterfaces/packets/volume/table")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllInterfacesPacketsVolume(
		@QueryParam("fromTime") String fromTime,
		@QueryParam("toTime") String toTime,
		@QueryParam("order") String order,
        @QueryParam("tagName") String tagName) throws Exception {

        RestRequest request = new RestRequest();

        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);
        request.setTagName(tagName);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getAllInterfacesVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
	}

	/**
	 * Flows volume table for interfaces: the bits variant with unit FLOWS.
	 */
	@GET
	@Path("/allInterfaces/flows/volume/table")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllInterfacesFlowsVolume(
		@QueryParam("fromTime") String fromTime,
		@QueryParam("toTime") String toTime,
		@QueryParam("order") String order,
        @QueryParam("tagName") String tagName) throws Exception {

        RestRequest request = new RestRequest();

        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);
        request.setTagName(tagName);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getAllInterfacesVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
	}

	/**
	 * Interface charts return the same NetflowExporterDateHistogramBucket and
	 * NetflowExporterVolumeBucket types as the exporter charts, so their JSON elements have the
	 * same shape.
	 */
	@GET
	@Path("/allInterfaces/bits/throughput/chart")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllInterfacesBitsThroughputChart(
		@QueryParam("fromTime") String fromTime,
		@QueryParam("toTime") String toTime,
		@QueryParam("order") String order,
        @QueryParam("tagName") String tagName) throws Exception {

        RestRequest request = new RestRequest();

        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);
        request.setTagName(tagName);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
		// The list goes straight into the response; an empty result still yields status 200 with
		// an empty JSON array from the provider.
		List<NetflowExporterDateHistogramBucket> result = elasticInterfaceService.getAllInterfacesThroughputChart(request);

		return Response.ok().entity(result).build();
	}

	/**
	 * Packets throughput chart for interfaces: the bits variant with unit PACKETS.
	 */
	@GET
	@Path("/allInterfaces/packets/throughput/chart")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllInterfacesPacketsThroughputChart(
		@QueryParam("fromTime") String fromTime,
		@QueryParam("toTime") String toTime,
		@QueryParam("order") String order,
        @QueryParam("tagName") String tagName) throws Exception {

        RestRequest request = new RestRequest();

        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);
        request.setTagName(tagName);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        List<NetflowExporterDateHistogramBucket> result = elasticInterfaceService.getAllInterfacesThroughputChart(request);

		return Response.ok().entity(result).build();
	}

	/**
	 * Flows throughput chart for interfaces: the bits variant with unit FLOWS.
	 */
	@GET
	@Path("/allInterfaces/flows/throughput/chart")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllInterfacesFlowsThroughputChart(
		@QueryParam("fromTime") String fromTime,
		@QueryParam("toTime") String toTime,
		@QueryParam("order") String order,
        @QueryParam("tagName") String tagName) throws Exception {

        RestRequest request = new RestRequest();

        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);
        request.setTagName(tagName);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        List<NetflowExporterDateHistogramBucket> result = elasticInterfaceService.getAllInterfacesThroughputChart(request);

	    return Response.ok().entity(result).build();
	}

	/**
	 * Interface volume charts also pass order through, unlike the exporter volume charts, which
	 * accept no order parameter.
	 */
	@GET
	@Path("/allInterfaces/bits/volume/chart")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllInterfacesBitsVolumeChart(
		@QueryParam("fromTime") String fromTime,
		@QueryParam("toTime") String toTime,
		@QueryParam("order") String order,
        @QueryParam("tagName") String tagName) throws Exception {

        RestRequest request = new RestRequest();

        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);
        request.setTagName(tagName);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // Same element type as the exporter volume charts, so a client can parse both with one
        // model.
        List<NetflowExporterVolumeBucket> result = elasticInterfaceService.getAllInterfacesVolumeChart(request);

        return Response.ok().entity(result).build();
	}

	/**
	 * Packets volume chart for interfaces: the bits variant with unit PACKETS.
	 */
	@GET
	@Path("/allInterfaces/packets/volume/chart")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllInterfacesPacketsVolumeChart(
		@QueryParam("fromTime") String fromTime,
		@QueryParam("toTime") String toTime,
		@QueryParam("order") String order,
        @QueryParam("tagName") String tagName) throws Exception {

        RestRequest request = new RestRequest();

        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);
        request.setTagName(tagName);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        List<NetflowExporterVolumeBucket> result = elasticInterfaceService.getAllInterfacesVolumeChart(request);

		return Response.ok().entity(result).build();
	}

	/**
	 * Last interface endpoint: the flows volume chart, built like the bits and packets variants
	 * with unit FLOWS.
	 */
	@GET
	@Path("/allInterfaces/flows/volume/chart")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllInterfacesFlowsVolumeChart(
		@QueryParam("fromTime") String fromTime,
		@QueryParam("toTime") String toTime,
		@QueryParam("order") String order,
        @QueryParam("tagName") String tagName) throws Exception {

        RestRequest request = new RestRequest();

        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);
        request.setTagName(tagName);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        List<NetflowExporterVolumeBucket> result = elasticInterfaceService.getAllInterfacesVolumeChart(request);

        // As in every other endpoint here, any exception from the service propagates unhandled out
        // of the method, since nothing in this class catches it.
        return Response.ok().entity(result).build();
	}

}
