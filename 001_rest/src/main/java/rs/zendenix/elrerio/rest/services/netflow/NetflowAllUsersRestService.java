/*
 * Exposes HTTP GET endpoints that report NetFlow statistics across all end users, with one
 * endpoint per combination of unit (bits, flows, packets), measure (throughput or volume) and
 * output shape (table or chart). Every data endpoint follows the same steps. It copies the
 * fromTime, toTime and order query parameters into a fresh RestRequest and fixes the unit with
 * setDataType. It then passes the request to a new ElasticUserMappingService. Table endpoints turn
 * the returned Guava Table into a String through RestServiceTablePresenter, while chart endpoints
 * put the returned bucket list straight into the response entity. No field is shared between
 * calls.
 */
package rs.zendenix.elrerio.rest.services.netflow;

import com.google.common.collect.Table;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import rs.zendenix.icmynet.elastic.MeasurementUnits;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.service.ElasticUserMappingService;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.elrerio.rest.services.netflow.helpers.RestServiceTablePresenter;

/**
 * Method paths below are appended to this root, and each repeats the allUsers segment. For
 * example, the bits throughput table is served at
 * /netflow/allUsers/allUsers/bits/throughput/table.
 */
@Path("/netflow/allUsers")
public class NetflowAllUsersRestService {
    /**
     * Liveness check reached at /netflow/allUsers/ping that answers with a fixed text body and
     * status 200. It calls neither the service nor the presenter, so a success here says nothing
     * about whether the data endpoints work.
     */
    @GET
    @Path("/ping")
    public Response ping() {
        String result = "All Users REST end point is up and running!";
        return Response.status(200).entity(result).build();
    }

    /**
     * Per-user bit throughput as a table for the requested window. The entity is a String the
     * presenter has already formatted, so the JSON layout comes from RestServiceTablePresenter
     * rather than from an entity provider.
     */
    @GET
    @Path("allUsers/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllEndUsersBitsThroughput(@QueryParam("fromTime") String fromTime,
            @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {
        // None of the query parameters has a @DefaultValue, so an absent one arrives as null and
        // is stored on the request unchanged. No parsing or validation of the time strings or the
        // order value is done in this method.
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // The unit is the only thing the URL's second segment decides. The bits, flows and packets
        // variants are otherwise identical and call the same service method.
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        // A new service instance per request keeps this resource free of shared state. Any
        // exception from the service or the presenter leaves through the throws Exception clause
        // to the JAX-RS runtime.
        ElasticUserMappingService elasticUserMappingService = new ElasticUserMappingService();

        // Rows are keyed by String and columns by TableHeaders, with Double cells. The request
        // must be fully populated before this call because the same object is handed on to the
        // presenter.
        Table<String, TableHeaders, Double> result = elasticUserMappingService.getAllEndUsersThroughput(request);

        // The presenter receives the same request the service used, including the unit and order
        // set above, together with the table.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Flows variant of the throughput table; only the MeasurementUnits constant differs from the
     * bits endpoint above.
     */
    @GET
    @Path("allUsers/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllEndUsersFlowsThroughput(@QueryParam("fromTime") String fromTime,
            @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticUserMappingService elasticUserMappingService = new ElasticUserMappingService();

        Table<String, TableHeaders, Double> result = elasticUserMappingService.getAllEndUsersThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Packets variant of the throughput table, built the same way as the bits and flows variants.
     */
    @GET
    @Path("allUsers/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllEndUsersPacketsThroughput(@QueryParam("fromTime") String fromTime,
            @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticUserMappingService elasticUserMappingService = new ElasticUserMappingService();

        Table<String, TableHeaders, Double> result = elasticUserMappingService.getAllEndUsersThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Volume tables call getAllEndUsersVolume instead of getAllEndUsersThroughput but are
     * otherwise built and rendered exactly like the throughput tables.
     */
    @GET
    @Path("allUsers/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllEndUsersBitsVolume(@QueryParam("fromTime") String fromTime,
            @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticUserMappingService elasticUserMappingService = new ElasticUserMappingService();

        // The volume result has the same Table shape as the throughput result, so the same
        // presenter call renders both.
        Table<String, TableHeaders, Double> result = elasticUserMappingService.getAllEndUsersVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    @GET
    @Path("allUsers/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllEndUsersFlowsVolume(@QueryParam("fromTime") String fromTime,
            @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticUserMappingService elasticUserMappingService = new ElasticUserMappingService();

        Table<String, TableHeaders, Double> result = elasticUserMappingService.getAllEndUsersVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    @GET
    @Path("allUsers/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllEndUsersPacketsVolume(@QueryParam("fromTime") String fromTime,
            @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticUserMappingService elasticUserMappingService = new ElasticUserMappingService();

        Table<String, TableHeaders, Double> result = elasticUserMappingService.getAllEndUsersVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Chart endpoints skip the presenter. The List of NetflowExporterVolumeBucket is returned as
     * the entity and serialized to JSON by the message body writer the JAX-RS runtime provides for
     * that type.
     */
    @GET
    @Path("allUsers/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllEndUsersBitsVolumeChart(@QueryParam("fromTime") String fromTime,
            @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticUserMappingService elasticUserMappingService = new ElasticUserMappingService();

        List<NetflowExporterVolumeBucket> result = elasticUserMappingService.getAllEndUsersVolumeChart(request);

        // Status is 200 whenever the service call returns, even for an empty list, because the
        // result is not inspected before the response is built.
        return Response.ok().entity(result).build();
    }

    @GET
    @Path("allUsers/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllEndUsersFlowsVolumeChart(@QueryParam("fromTime") String fromTime,
            @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticUserMappingService elasticUserMappingService = new ElasticUserMappingService();

        List<NetflowExporterVolumeBucket> result = elasticUserMappingService.getAllEndUsersVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    @GET
    @Path("allUsers/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllEndUsersPacketsVolumeChart(@QueryParam("fromTime") String fromTime,
            @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticUserMappingService elasticUserMappingService = new ElasticUserMappingService();

        List<NetflowExporterVolumeBucket> result = elasticUserMappingService.getAllEndUsersVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Throughput charts call getAllEndUsersThroughputChart and return
     * NetflowExporterDateHistogramBucket elements instead of volume buckets. The request is filled
     * exactly as for the tables.
     */
    @GET
    @Path("allUsers/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllEndUsersBitsThroughputChart(@QueryParam("fromTime") String fromTime,
            @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticUserMappingService elasticUserMappingService = new ElasticUserMappingService();

        List<NetflowExporterDateHistogramBucket> result = elasticUserMappingService
                .getAllEndUsersThroughputChart(request);

        // As with the volume charts, the bucket list itself becomes the entity, with no String
        // conversion step.
        return Response.ok().entity(result).build();
    }

    @GET
    @Path("allUsers/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllEndUsersFlowsThroughputChart(@QueryParam("fromTime") String fromTime,
            @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticUserMappingService elasticUserMappingService = new ElasticUserMappingService();

        List<NetflowExporterDateHistogramBucket> result = elasticUserMappingService
                .getAllEndUsersThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Packets throughput chart, the last of the twelve data endpoints. Like the other chart
     * endpoints, it still sets order on the request and leaves any use of it to the service.
     */
    @GET
    @Path("allUsers/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllEndUsersPacketsThroughputChart(@QueryParam("fromTime") String fromTime,
            @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticUserMappingService elasticUserMappingService = new ElasticUserMappingService();

        List<NetflowExporterDateHistogramBucket> result = elasticUserMappingService
                .getAllEndUsersThroughputChart(request);

        return Response.ok().entity(result).build();
    }

}
