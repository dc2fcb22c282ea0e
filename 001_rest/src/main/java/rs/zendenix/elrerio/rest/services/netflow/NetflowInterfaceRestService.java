/*
 * Serves read-only HTTP GET endpoints under /netflow/interfaces that report statistics for one
 * exporter and one interface over a time range. Each endpoint copies its query parameters into a
 * new RestRequest, fixes the unit (bits, packets or flows) from its path, and passes the request
 * to a new ElasticInterfaceService. Table endpoints turn the returned Guava Table into a string
 * through RestServiceTablePresenter. Chart endpoints return the bucket list as the entity, and the
 * JSON provider serializes it. The path group (overview, protocol, qos, conversation, host, as,
 * service) decides which service method runs and which extra filters are set on the request.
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
import rs.zendenix.icmynet.elastic.TrafficType;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.service.ElasticInterfaceService;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.elrerio.rest.services.netflow.helpers.RestServiceTablePresenter;

/**
 * The class-level path is put in front of every method path, so /overview/bits/throughput/table
 * answers at /netflow/interfaces/overview/bits/throughput/table below the application root. JAX-RS
 * creates root resources per request by default. The class holds no fields, so that lifecycle has
 * no bearing on results, and concurrent calls share nothing through this class.
 */
@Path("/netflow/interfaces")
public class NetflowInterfaceRestService {
    @GET
    @Path("/ping")
    public Response ping() {

        String result = "Interfaces REST end point is up and running!";
        return Response.status(Response.Status.OK).entity(result).build();
    }

    /**
     * Overview throughput table in bits. No order or trafficType parameter is read, so the request
     * carries only the two ids, the time bounds and the unit. Missing query parameters arrive as
     * null strings, and nothing in this method checks or defaults them. Any validation has to
     * happen in RestRequest or in the service.
     */
    @GET
    @Path("/overview/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewBitsThroughput(@QueryParam("exporter") String exporter,
                                              @QueryParam("interface") String interfaceId,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime) throws Exception {

        // A new request object per call keeps concurrent calls from seeing each other's
        // parameters.
        RestRequest request = new RestRequest();
        // The exporter goes into the first id slot and the interface into the second. The service
        // sees only these positional slots, so swapping the two setters would query the wrong
        // pair.
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        // Both time bounds pass through as the raw query strings. Their format is interpreted
        // further down, not in this class.
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS is the only thing that separates this endpoint from the packets and flows variants
        // below, which are otherwise the same line for line.
        request.setDataType(MeasurementUnits.BITS);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The result has rows keyed by String, columns keyed by TableHeaders and Double cells. The
        // volume table endpoints build the same request and differ only in calling
        // getOverviewVolume instead.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getOverviewThroughput(request);
        // The presenter receives the same request object that drove the query, so it can read the
        // unit and the other settings. The request must not be changed between the two calls, or
        // the formatting would disagree with the data.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        // The string is written as the body unchanged under application/json, so the presenter's
        // output is what clients parse. Exceptions from the query or the presenter leave through
        // throws Exception, and the JAX-RS runtime chooses the error status.
        return Response.ok().entity(resultString).build();
    }

    /**
     * Packet-count version of the overview throughput table. Example: GET
     * /netflow/interfaces/overview/packets/throughput/table?exporter=e1&interface=7 builds a
     * request with first id "e1", second id "7", null fromTime and toTime, and PACKETS, then calls
     * getOverviewThroughput.
     */
    @GET
    @Path("/overview/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewPacketsThroughput(@QueryParam("exporter") String exporter,
                                                 @QueryParam("interface") String interfaceId,
                                                 @QueryParam("fromTime") String fromTime,
                                                 @QueryParam("toTime") String toTime) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS reaches both the query and the presenter, because the same request object goes
        // to each.
        request.setDataType(MeasurementUnits.PACKETS);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // Same service call as the bits table; only the unit stored in the request makes the
        // returned numbers differ.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getOverviewThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Third unit variant of the overview throughput table. FLOWS is set and nothing else changes,
     * so a new unit would need another copy of this method with a different MeasurementUnits
     * value.
     */
    @GET
    @Path("/overview/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewFlowsThroughput(@QueryParam("exporter") String exporter,
                                               @QueryParam("interface") String interfaceId,
                                               @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS selects flow counts. The setter order before the query does not matter, as long as
        // every setter runs before getOverviewThroughput.
        request.setDataType(MeasurementUnits.FLOWS);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // All three overview throughput tables share this call, and the unit inside the request is
        // the only input that differs between them.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getOverviewThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Overview volume table in bits. It builds exactly the request the bits throughput table
     * builds, so a client can switch between the two views by path alone with identical query
     * parameters.
     */
    @GET
    @Path("/overview/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewBitsVolume(@QueryParam("exporter") String exporter,
                                                 @QueryParam("interface") String interfaceId,
                                                 @QueryParam("fromTime") String fromTime,
                                                 @QueryParam("toTime") String toTime) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // The unit is set the same way as in the throughput tables, which keeps both views
        // comparable for one exporter and interface.
        request.setDataType(MeasurementUnits.BITS);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The volume query returns the same Table shape as the throughput query, which is why the
        // same presenter method can format it.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getOverviewVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        // A table with no rows still returns status 200 with whatever string the presenter makes
        // of it.
        return Response.ok().entity(resultString).build();
    }

    /**
     * Packet-count overview volume table. Parameters are copied without validation, so a request
     * without the interface parameter leaves the second id null.
     */
    @GET
    @Path("/overview/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewPacketsVolume(@QueryParam("exporter") String exporter,
                                                  @QueryParam("interface") String interfaceId,
                                                  @QueryParam("fromTime") String fromTime,
                                                  @QueryParam("toTime") String toTime) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS is the only difference from the bits volume endpoint above.
        request.setDataType(MeasurementUnits.PACKETS);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // getOverviewVolume is shared by all three overview volume tables.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getOverviewVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Flow-count overview volume table, the last of the six overview table endpoints.
     */
    @GET
    @Path("/overview/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewFlowsVolume(@QueryParam("exporter") String exporter,
                                              @QueryParam("interface") String interfaceId,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS goes into the request that both getOverviewVolume and the presenter read.
        request.setDataType(MeasurementUnits.FLOWS);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The returned Table is used only for formatting and is not kept after the response is
        // built.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getOverviewVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        // The presenter's string is the whole body. Nothing else from the Table reaches the
        // client.
        return Response.ok().entity(resultString).build();
    }

    /**
     * Chart counterpart of the bits throughput table. The request is built the same way, but the
     * service returns a list of date-histogram buckets, which becomes the entity without going
     * through RestServiceTablePresenter. The JSON provider serializes that list, so the properties
     * of the bucket class define the response body.
     */
    @GET
    @Path("/overview/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewBitsThroughputChart(@QueryParam("exporter") String exporter,
                                                   @QueryParam("interface") String interfaceId,
                                                   @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime) throws Exception {

        // The chart endpoints need the same inputs as the tables, so a client can draw a chart and
        // fill a table from one set of query parameters.
        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // The unit is still set even though no presenter runs. The service itself reads it to pick
        // what it counts.
        request.setDataType(MeasurementUnits.BITS);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // Every throughput chart in this class returns NetflowExporterDateHistogramBucket items,
        // and every volume chart returns NetflowExporterVolumeBucket items. Clients cannot treat
        // the two lists the same way.
        List<NetflowExporterDateHistogramBucket> result = elasticInterfaceService.getOverviewThroughputChart(request);

        // Response.ok gives status 200 even for an empty list. An empty result is not turned into
        // 404 here.
        return Response.ok().entity(result).build();
    }

    /**
     * Packet-count overview throughput chart. Example: exporter=e1, interface=7 produces a request
     * with those ids and PACKETS, and the histogram buckets from getOverviewThroughputChart are
     * returned as JSON.
     */
    @GET
    @Path("/overview/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewPacketsThroughputChart(@QueryParam("exporter") String exporter,
                                                      @QueryParam("interface") String interfaceId,
                                                      @QueryParam("fromTime") String fromTime,
                                                      @QueryParam("toTime") String toTime) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS here makes the histogram report packet counts instead of bits.
        request.setDataType(MeasurementUnits.PACKETS);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The list goes straight into the response, so any change to the bucket class changes this
        // endpoint's JSON.
        List<NetflowExporterDateHistogramBucket> result = elasticInterfaceService.getOverviewThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Flow-count overview throughput chart, built the same way as the bits and packets charts.
     */
    @GET
    @Path("/overview/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewFlowsThroughputChart(@QueryParam("exporter") String exporter,
                                                    @QueryParam("interface") String interfaceId,
                                                    @QueryParam("fromTime") String fromTime,
                                                    @QueryParam("toTime") String toTime) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS is the only value that differs from the two chart methods above.
        request.setDataType(MeasurementUnits.FLOWS);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The same service method serves all three throughput charts, and the unit is carried in
        // the request.
        List<NetflowExporterDateHistogramBucket> result = elasticInterfaceService.getOverviewThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Overview volume chart in bits. It uses getOverviewVolumeChart and returns volume buckets
     * rather than date-histogram buckets, again without any presenter step.
     */
    @GET
    @Path("/overview/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewBitsVolumeChart(@QueryParam("exporter") String exporter,
                                               @QueryParam("interface") String interfaceId,
                                               @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS selects bit volumes for the chart.
        request.setDataType(MeasurementUnits.BITS);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // NetflowExporterVolumeBucket is the element type, so the JSON shape differs from the
        // throughput charts.
        List<NetflowExporterVolumeBucket> result = elasticInterfaceService.getOverviewVolumeChart(request);

        // Exceptions raised while building or querying are not caught, and the runtime maps them
        // to an error response.
        return Response.ok().entity(result).build();
    }

    /**
     * Packet-count overview volume chart, the same in every step as the bits version except the
     * unit.
     */
    @GET
    @Path("/overview/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewPacketsVolumeChart(@QueryParam("exporter") String exporter,
                                                  @QueryParam("interface") String interfaceId,
                                                  @QueryParam("fromTime") String fromTime,
                                                  @QueryParam("toTime") String toTime) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS changes what the volume buckets count.
        request.setDataType(MeasurementUnits.PACKETS);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // A new ElasticInterfaceService is made per call, so no service state carries over from
        // earlier requests through this class.
        List<NetflowExporterVolumeBucket> result = elasticInterfaceService.getOverviewVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Flow-count overview volume chart, the last of the twelve overview endpoints.
     */
    @GET
    @Path("/overview/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewFlowsVolumeChart(@QueryParam("exporter") String exporter,
                                                @QueryParam("interface") String interfaceId,
                                                @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS is set, and no ordering or traffic filter applies to any overview endpoint.
        request.setDataType(MeasurementUnits.FLOWS);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // getOverviewVolumeChart is shared by the three overview volume charts.
        List<NetflowExporterVolumeBucket> result = elasticInterfaceService.getOverviewVolumeChart(request);

        // The bucket list is serialized as-is with status 200.
        return Response.ok().entity(result).build();
    }

    /**
     * First of the protocol endpoints. These also accept an order query parameter, which is stored
     * in the request. The rest matches the overview table, except that getProtocolThroughput is
     * called. No trafficType parameter is accepted or set, so that field keeps whatever
     * RestRequest starts with.
     */
    @GET
    @Path("/protocol/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolBitsThroughput(@QueryParam("exporter") String exporter,
                                              @QueryParam("interface") String interfaceId,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime,
                                              @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS is the unit for this protocol table.
        request.setDataType(MeasurementUnits.BITS);
        // order is stored as the raw string. Without the parameter it is null, and no default is
        // substituted here; any interpretation of its value happens further down.
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The protocol throughput query returns the same Table shape as the overview queries, so
        // the shared presenter can format it.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getProtocolThroughput(request);
        // The presenter also sees the order value through the request.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Packet-count protocol throughput table. Example: exporter=e1, interface=7, order=x yields
     * first id "e1", second id "7", order "x" and PACKETS before getProtocolThroughput runs.
     */
    @GET
    @Path("/protocol/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolPacketsThroughput(@QueryParam("exporter") String exporter,
                                                 @QueryParam("interface") String interfaceId,
                                                 @QueryParam("fromTime") String fromTime,
                                                 @QueryParam("toTime") String toTime,
                                                 @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS is the only difference from the bits protocol table.
        request.setDataType(MeasurementUnits.PACKETS);
        // The order string is copied unchanged, including an empty string if the client sends
        // order= with no value.
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // Shared protocol throughput call; the unit and order come from the request.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getProtocolThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }


    /**
     * Flow-count protocol throughput table, built the same way as its bits and packets siblings.
     */
    @GET
    @Path("/protocol/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolFlowsThroughput(@QueryParam("exporter") String exporter,
                                               @QueryParam("interface") String interfaceId,
                                               @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime,
                                               @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS selects flow counts for the protocol breakdown.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // getProtocolThroughput again, so the three throughput tables vary only in the unit stored
        // in the request.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getProtocolThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Protocol volume table in bits. It takes the same parameters as the protocol throughput
     * table, including order, and calls getProtocolVolume.
     */
    @GET
    @Path("/protocol/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolBitsVolume(@QueryParam("exporter") String exporter,
                                          @QueryParam("interface") String interfaceId,
                                          @QueryParam("fromTime") String fromTime,
                                          @QueryParam("toTime") String toTime,
                                          @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        // order applies to the volume view as well, so clients can sort both protocol tables the
        // same way.
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // Volume variant of the protocol query, formatted by the same presenter.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getProtocolVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Packet-count protocol volume table.
     */
    @GET
    @Path("/protocol/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolPacketsVolume(@QueryParam("exporter") String exporter,
                                             @QueryParam("interface") String interfaceId,
                                             @QueryParam("fromTime") String fromTime,
                                             @QueryParam("toTime") String toTime,
                                             @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS is set; everything else mirrors the bits protocol volume endpoint.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The result is handed to the presenter together with the request that produced it.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getProtocolVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }


    /**
     * Flow-count protocol volume table, the last protocol table endpoint.
     */
    @GET
    @Path("/protocol/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolFlowsVolume(@QueryParam("exporter") String exporter,
                                           @QueryParam("interface") String interfaceId,
                                           @QueryParam("fromTime") String fromTime,
                                           @QueryParam("toTime") String toTime,
                                           @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS selects flow counts for the protocol volume.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // getProtocolVolume serves all three protocol volume tables.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getProtocolVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        // Errors from the query propagate, and the JAX-RS runtime decides the status.
        return Response.ok().entity(resultString).build();
    }

    /**
     * Protocol throughput chart in bits. order is stored just as for the tables, and the
     * date-histogram bucket list is returned without a presenter.
     */
    @GET
    @Path("/protocol/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolBitsThroughputChart(@QueryParam("exporter") String exporter,
                                                   @QueryParam("interface") String interfaceId,
                                                   @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime,
                                                   @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        // order is still set for charts, so the service can use it when choosing or arranging
        // series.
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // Throughput charts return date-histogram buckets, matching the overview throughput
        // charts.
        List<NetflowExporterDateHistogramBucket> result = elasticInterfaceService.getProtocolThroughputChart(request);

        // The JSON provider serializes the list; an empty list still yields 200.
        return Response.ok().entity(result).build();
    }

    /**
     * Packet-count protocol throughput chart.
     */
    @GET
    @Path("/protocol/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolPacketsThroughputChart(@QueryParam("exporter") String exporter,
                                                      @QueryParam("interface") String interfaceId,
                                                      @QueryParam("fromTime") String fromTime,
                                                      @QueryParam("toTime") String toTime,
                                                      @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        // The order string passes through unchanged, and null when absent.
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // Same chart method as the bits version; the unit in the request selects packet counts.
        List<NetflowExporterDateHistogramBucket> result = elasticInterfaceService.getProtocolThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Flow-count protocol throughput chart.
     */
    @GET
    @Path("/protocol/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolFlowsThroughputChart(@QueryParam("exporter") String exporter,
                                                    @QueryParam("interface") String interfaceId,
                                                    @QueryParam("fromTime") String fromTime,
                                                    @QueryParam("toTime") String toTime,
                                                    @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS is the only change from the two chart methods above.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The bucket list goes straight into the response body.
        List<NetflowExporterDateHistogramBucket> result = elasticInterfaceService.getProtocolThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Protocol volume chart in bits. It returns NetflowExporterVolumeBucket items from
     * getProtocolVolumeChart.
     */
    @GET
    @Path("/protocol/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolBitsVolumeChart(@QueryParam("exporter") String exporter,
                                               @QueryParam("interface") String interfaceId,
                                               @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime,
                                               @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        // order is kept for volume charts too, matching every other protocol endpoint.
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The volume bucket list becomes the entity without being converted.
        List<NetflowExporterVolumeBucket> result = elasticInterfaceService.getProtocolVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Packet-count protocol volume chart.
     */
    @GET
    @Path("/protocol/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolPacketsVolumeChart(@QueryParam("exporter") String exporter,
                                                  @QueryParam("interface") String interfaceId,
                                                  @QueryParam("fromTime") String fromTime,
                                                  @QueryParam("toTime") String toTime,
                                                  @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS selects packet volumes.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // getProtocolVolumeChart is shared by the three protocol volume charts.
        List<NetflowExporterVolumeBucket> result = elasticInterfaceService.getProtocolVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Flow-count protocol volume chart, the last of the twelve protocol endpoints.
     */
    @GET
    @Path("/protocol/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolFlowsVolumeChart(@QueryParam("exporter") String exporter,
                                                @QueryParam("interface") String interfaceId,
                                                @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime,
                                                @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS is set; trafficType is never set in the protocol group.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The volume buckets are returned as JSON unchanged.
        List<NetflowExporterVolumeBucket> result = elasticInterfaceService.getProtocolVolumeChart(request);

        // Status 200 is returned whenever the service call completes without throwing.
        return Response.ok().entity(result).build();
    }

    /**
     * First of the QoS endpoints. They take the same parameters as the protocol group (ids, times,
     * order, no trafficType) and call getQosThroughput for this bits table.
     */
    @GET
    @Path("/qos/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosBitsThroughput(@QueryParam("exporter") String exporter,
                                         @QueryParam("interface") String interfaceId,
                                         @QueryParam("fromTime") String fromTime,
                                         @QueryParam("toTime") String toTime,
                                         @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        // order is copied raw, and this class applies no default when it is missing.
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // QoS throughput query; the result has the same Table shape as every other table endpoint.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getQosThroughput(request);
        // The shared presenter formats QoS rows the same way as protocol or overview rows, using
        // the request for context.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Packet-count QoS throughput table. Example: exporter=e1, interface=7 without order leaves
     * order null and sets PACKETS before getQosThroughput is called.
     */
    @GET
    @Path("/qos/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosPacketsThroughput(@QueryParam("exporter") String exporter,
                                            @QueryParam("interface") String interfaceId,
                                            @QueryParam("fromTime") String fromTime,
                                            @QueryParam("toTime") String toTime,
                                            @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS is the sole difference from the bits QoS table.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The same QoS query serves all three units.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getQosThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Flow-count QoS throughput table.
     */
    @GET
    @Path("/qos/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosFlowsThroughput(@QueryParam("exporter") String exporter,
                                          @QueryParam("interface") String interfaceId,
                                          @QueryParam("fromTime") String fromTime,
                                          @QueryParam("toTime") String toTime,
                                          @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS selects flow counts for the QoS breakdown.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // getQosThroughput again; the unit travels inside the request.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getQosThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * QoS volume table in bits. Its inputs match the QoS throughput table, and it calls
     * getQosVolume.
     */
    @GET
    @Path("/qos/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosBitsVolume(@QueryParam("exporter") String exporter,
                                     @QueryParam("interface") String interfaceId,
                                     @QueryParam("fromTime") String fromTime,
                                     @QueryParam("toTime") String toTime,
                                     @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        // order applies to the volume table exactly as it does to the throughput table.
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // Volume variant of the QoS query, formatted by the same presenter.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getQosVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Packet-count QoS volume table.
     */
    @GET
    @Path("/qos/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosPacketsVolume(@QueryParam("exporter") String exporter,
                                        @QueryParam("interface") String interfaceId,
                                        @QueryParam("fromTime") String fromTime,
                                        @QueryParam("toTime") String toTime,
                                        @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS is set; nothing else differs from the bits QoS volume endpoint.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The presenter reads the same request the query used.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getQosVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Flow-count QoS volume table, the last QoS table endpoint.
     */
    @GET
    @Path("/qos/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosFlowsVolume(@QueryParam("exporter") String exporter,
                                      @QueryParam("interface") String interfaceId,
                                      @QueryParam("fromTime") String fromTime,
                                      @QueryParam("toTime") String toTime,
                                      @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS selects flow counts for QoS volume.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // getQosVolume is shared by the three QoS volume tables.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getQosVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        // The string body is sent unchanged under application/json.
        return Response.ok().entity(resultString).build();
    }

    /**
     * QoS throughput chart in bits. The request is built like the QoS tables, and the
     * date-histogram buckets from getQosThroughputChart are returned directly.
     */
    @GET
    @Path("/qos/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosBitsThroughputChart(@QueryParam("exporter") String exporter,
                                              @QueryParam("interface") String interfaceId,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime,
                                              @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        // order is stored for charts as well as tables.
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // Date-histogram buckets again, the element type used by every throughput chart.
        List<NetflowExporterDateHistogramBucket> result = elasticInterfaceService.getQosThroughputChart(request);

        // The list is serialized by the JSON provider with status 200.
        return Response.ok().entity(result).build();
    }

    /**
     * Packet-count QoS throughput chart.
     */
    @GET
    @Path("/qos/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosPacketsThroughputChart(@QueryParam("exporter") String exporter,
                                                 @QueryParam("interface") String interfaceId,
                                                 @QueryParam("fromTime") String fromTime,
                                                 @QueryParam("toTime") String toTime,
                                                 @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // order passes through unchanged, or as null when absent.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The same chart method as the bits version; the unit in the request decides the counts.
        List<NetflowExporterDateHistogramBucket> result = elasticInterfaceService.getQosThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Flow-count QoS throughput chart.
     */
    @GET
    @Path("/qos/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosFlowsThroughputChart(@QueryParam("exporter") String exporter,
                                               @QueryParam("interface") String interfaceId,
                                               @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime,
                                               @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS is the only change from the previous two chart methods.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The buckets become the body without a presenter step.
        List<NetflowExporterDateHistogramBucket> result = elasticInterfaceService.getQosThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * QoS volume chart in bits, returning NetflowExporterVolumeBucket items.
     */
    @GET
    @Path("/qos/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosBitsVolumeChart(@QueryParam("exporter") String exporter,
                                          @QueryParam("interface") String interfaceId,
                                          @QueryParam("fromTime") String fromTime,
                                          @QueryParam("toTime") String toTime,
                                          @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        // order is kept, consistent with every QoS endpoint.
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // Volume buckets from getQosVolumeChart are returned as the entity.
        List<NetflowExporterVolumeBucket> result = elasticInterfaceService.getQosVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Packet-count QoS volume chart.
     */
    @GET
    @Path("/qos/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosPacketsVolumeChart(@QueryParam("exporter") String exporter,
                                             @QueryParam("interface") String interfaceId,
                                             @QueryParam("fromTime") String fromTime,
                                             @QueryParam("toTime") String toTime,
                                             @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS selects packet volumes.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // getQosVolumeChart serves all three QoS volume charts.
        List<NetflowExporterVolumeBucket> result = elasticInterfaceService.getQosVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Flow-count QoS volume chart, the last of the twelve QoS endpoints.
     */
    @GET
    @Path("/qos/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosFlowsVolumeChart(@QueryParam("exporter") String exporter,
                                           @QueryParam("interface") String interfaceId,
                                           @QueryParam("fromTime") String fromTime,
                                           @QueryParam("toTime") String toTime,
                                           @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS is set; as in the protocol group, trafficType is never read.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The volume buckets are sent unchanged.
        List<NetflowExporterVolumeBucket> result = elasticInterfaceService.getQosVolumeChart(request);

        // Any exception before this line means no Response is built here, and the runtime produces
        // the error.
        return Response.ok().entity(result).build();
    }

    /**
     * First of the conversation endpoints, which add a trafficType filter to the protocol-style
     * parameters. The path has no leading slash, which JAX-RS treats the same, so it answers at
     * /netflow/interfaces/conversation/bits/throughput/table. The runtime converts trafficType
     * from the query string to the TrafficType enum before this body runs. An absent parameter
     * gives null, and a value that cannot be converted makes the runtime reject the request before
     * this method runs.
     */
    @GET
    @Path("conversation/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationBitsThroughput(@QueryParam("exporter") String exporter,
                                                  @QueryParam("interface") String interfaceId,
                                                  @QueryParam("fromTime") String fromTime,
                                                  @QueryParam("toTime") String toTime,
                                                  @QueryParam("trafficType") TrafficType trafficType,
                                                  @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS is the unit for this conversation table.
        request.setDataType(MeasurementUnits.BITS);
        // The enum is stored as received, null included. Whether null means all traffic or fails
        // is decided further down.
        request.setTrafficType(trafficType);
        // order is set after the traffic type. The setter order is irrelevant, since nothing is
        // read until the service call.
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // getConversationThroughput receives the ids, times, unit, traffic type and order
        // together.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getConversationThroughput(request);
        // The presenter sees the traffic type through the request as well.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Flow-count conversation throughput table. Example: exporter=e1, interface=7, with no
     * trafficType or order, gives null for both, FLOWS as the unit, and a call to
     * getConversationThroughput.
     */
    @GET
    @Path("conversation/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationFlowsThroughput(@QueryParam("exporter") String exporter,
                                                   @QueryParam("interface") String interfaceId,
                                                   @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime,
                                                   @QueryParam("trafficType") TrafficType trafficType,
                                                   @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS is the only difference from the bits conversation table.
        request.setDataType(MeasurementUnits.FLOWS);
        // trafficType is forwarded untouched.
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The same conversation throughput query serves every unit.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getConversationThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Packet-count conversation throughput table. It sits after the flows variant in this group
     * but is built the same way.
     */
    @GET
    @Path("conversation/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationPacketsThroughput(@QueryParam("exporter") String exporter,
                                                     @QueryParam("interface") String interfaceId,
                                                     @QueryParam("fromTime") String fromTime,
                                                     @QueryParam("toTime") String toTime,
                                                     @QueryParam("trafficType") TrafficType trafficType,
                                                     @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS selects packet counts for conversations.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // getConversationThroughput again; the unit inside the request decides the counts.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getConversationThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Conversation volume table in bits. Its inputs match the throughput table, including
     * trafficType, and it calls getConversationVolume.
     */
    @GET
    @Path("conversation/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationBitsVolume(@QueryParam("exporter") String exporter,
                                              @QueryParam("interface") String interfaceId,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime,
                                              @QueryParam("trafficType") TrafficType trafficType,
                                              @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        // The traffic filter applies to volume as well, so both conversation tables can be
        // restricted the same way.
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // Volume variant of the conversation query, in the usual Table shape for the presenter.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getConversationVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Flow-count conversation volume table.
     */
    @GET
    @Path("conversation/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationFlowsVolume(@QueryParam("exporter") String exporter,
                                               @QueryParam("interface") String interfaceId,
                                               @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime,
                                               @QueryParam("trafficType") TrafficType trafficType,
                                               @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS is set; the other inputs mirror the bits volume endpoint.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The same conversation volume call serves all units.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getConversationVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Packet-count conversation volume table, the last conversation table endpoint.
     */
    @GET
    @Path("conversation/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationPacketsVolume(@QueryParam("exporter") String exporter,
                                                 @QueryParam("interface") String interfaceId,
                                                 @QueryParam("fromTime") String fromTime,
                                                 @QueryParam("toTime") String toTime,
                                                 @QueryParam("trafficType") TrafficType trafficType,
                                                 @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS selects packet volumes.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The result and the request go to the presenter together.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getConversationVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        // The string body is returned unchanged with status 200.
        return Response.ok().entity(resultString).build();
    }

    /**
     * Conversation volume chart in bits. Traffic type and order are stored, and the volume buckets
     * from getConversationVolumeChart are returned without a presenter. Like the other
     * conversation paths, it has no leading slash, with the same effect.
     */
    @GET
    @Path("conversation/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationBitsVolumeChart(@QueryParam("exporter") String exporter,
                                                   @QueryParam("interface") String interfaceId,
                                                   @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime,
                                                   @QueryParam("trafficType") TrafficType trafficType,
                                                   @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        // The traffic filter reaches the chart query the same way it reaches the tables.
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // Volume buckets, not date-histogram buckets, are returned for volume charts.
        List<NetflowExporterVolumeBucket> result = elasticInterfaceService.getConversationVolumeChart(request);

        // The JSON provider serializes the list; an empty list still yields 200.
        return Response.ok().entity(result).build();
    }

    /**
     * Flow-count conversation volume chart.
     */
    @GET
    @Path("conversation/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationFlowsVolumeChart(@QueryParam("exporter") String exporter,
                                                    @QueryParam("interface") String interfaceId,
                                                    @QueryParam("fromTime") String fromTime,
                                                    @QueryParam("toTime") String toTime,
                                                    @QueryParam("trafficType") TrafficType trafficType,
                                                    @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS is the only change from the bits conversation volume chart.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // getConversationVolumeChart is shared by the three conversation volume charts.
        List<NetflowExporterVolumeBucket> result = elasticInterfaceService.getConversationVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Packet-count conversation volume chart.
     */
    @GET
    @Path("conversation/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationPacketsVolumeChart(@QueryParam("exporter") String exporter,
                                                      @QueryParam("interface") String interfaceId,
                                                      @QueryParam("fromTime") String fromTime,
                                                      @QueryParam("toTime") String toTime,
                                                      @QueryParam("trafficType") TrafficType trafficType,
                                                      @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS selects packet volumes for the chart.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The bucket list becomes the body directly.
        List<NetflowExporterVolumeBucket> result = elasticInterfaceService.getConversationVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Conversation throughput chart in bits, returning date-histogram buckets from
     * getConversationThroughputChart.
     */
    @GET
    @Path("conversation/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationBitsThroughputChart(@QueryParam("exporter") String exporter,
                                                       @QueryParam("interface") String interfaceId,
                                                       @QueryParam("fromTime") String fromTime,
                                                       @QueryParam("toTime") String toTime,
                                                       @QueryParam("trafficType") TrafficType trafficType,
                                                       @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        // trafficType is forwarded, null when the parameter is absent.
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // Date-histogram buckets, as for every throughput chart in this class.
        List<NetflowExporterDateHistogramBucket> result = elasticInterfaceService.getConversationThroughputChart(request);

        // Serialized by the JSON provider with status 200.
        return Response.ok().entity(result).build();
    }

    /**
     * Flow-count conversation throughput chart.
     */
    @GET
    @Path("conversation/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationFlowsThroughputChart(@QueryParam("exporter") String exporter,
                                                        @QueryParam("interface") String interfaceId,
                                                        @QueryParam("fromTime") String fromTime,
                                                        @QueryParam("toTime") String toTime,
                                                        @QueryParam("trafficType") TrafficType trafficType,
                                                        @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        // The enum value passes through untouched.
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The same chart method as the bits version; the unit in the request decides the counts.
        List<NetflowExporterDateHistogramBucket> result = elasticInterfaceService.getConversationThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Packet-count conversation throughput chart, the last of the twelve conversation endpoints.
     */
    @GET
    @Path("conversation/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationPacketsThroughputChart(@QueryParam("exporter") String exporter,
                                                          @QueryParam("interface") String interfaceId,
                                                          @QueryParam("fromTime") String fromTime,
                                                          @QueryParam("toTime") String toTime,
                                                          @QueryParam("trafficType") TrafficType trafficType,
                                                          @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS is the only difference from the two chart methods above.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The histogram buckets are returned without being converted.
        List<NetflowExporterDateHistogramBucket> result = elasticInterfaceService.getConversationThroughputChart(request);

        // Uncaught exceptions from the service leave through throws Exception to the runtime.
        return Response.ok().entity(result).build();
    }

    /**
     * First of the host endpoints. They take the same parameters as the conversation group,
     * including trafficType and order, but keep the leading slash in their paths. This bits table
     * calls getHostThroughput.
     */
    @GET
    @Path("/host/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostBitsThroughput(@QueryParam("exporter") String exporter,
                                          @QueryParam("interface") String interfaceId,
                                          @QueryParam("fromTime") String fromTime,
                                          @QueryParam("toTime") String toTime,
                                          @QueryParam("trafficType") TrafficType trafficType,
                                          @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        // A trafficType the runtime cannot convert never reaches this line; an absent one arrives
        // as null.
        request.setTrafficType(trafficType);
        // order is copied raw; this class applies no default.
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The host throughput query returns the common Table shape.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getHostThroughput(request);
        // The presenter formats host rows using the same request for context.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Packet-count host throughput table. Example: exporter=e1, interface=7, order=x builds a
     * request with those values, a null trafficType and PACKETS before getHostThroughput.
     */
    @GET
    @Path("/host/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostPacketsThroughput(@QueryParam("exporter") String exporter,
                                             @QueryParam("interface") String interfaceId,
                                             @QueryParam("fromTime") String fromTime,
                                             @QueryParam("toTime") String toTime,
                                             @QueryParam("trafficType") TrafficType trafficType,
                                             @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS is the sole difference from the bits host table.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The same host throughput query serves every unit.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getHostThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Flow-count host throughput table.
     */
    @GET
    @Path("/host/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostFlowsThroughput(@QueryParam("exporter") String exporter,
                                           @QueryParam("interface") String interfaceId,
                                           @QueryParam("fromTime") String fromTime,
                                           @QueryParam("toTime") String toTime,
                                           @QueryParam("trafficType") TrafficType trafficType,
                                           @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS selects flow counts per host.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // getHostThroughput again; the unit travels in the request.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getHostThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Host volume table in bits. Its inputs match the host throughput table, and it calls
     * getHostVolume.
     */
    @GET
    @Path("/host/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostBitsVolume(@QueryParam("exporter") String exporter,
                                      @QueryParam("interface") String interfaceId,
                                      @QueryParam("fromTime") String fromTime,
                                      @QueryParam("toTime") String toTime,
                                      @QueryParam("trafficType") TrafficType trafficType,
                                      @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // Volume variant of the host query, formatted by the shared presenter.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getHostVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Packet-count host volume table.
     */
    @GET
    @Path("/host/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostPacketsVolume(@QueryParam("exporter") String exporter,
                                         @QueryParam("interface") String interfaceId,
                                         @QueryParam("fromTime") String fromTime,
                                         @QueryParam("toTime") String toTime,
                                         @QueryParam("trafficType") TrafficType trafficType,
                                         @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS is set; everything else mirrors the bits host volume endpoint.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // getHostVolume is shared by all three host volume tables.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getHostVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Flow-count host volume table, the last host table endpoint.
     */
    @GET
    @Path("/host/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostFlowsVolume(@QueryParam("exporter") String exporter,
                                       @QueryParam("interface") String interfaceId,
                                       @QueryParam("fromTime") String fromTime,
                                       @QueryParam("toTime") String toTime,
                                       @QueryParam("trafficType") TrafficType trafficType,
                                       @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS selects flow volumes per host.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The Table goes to the presenter together with its request.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getHostVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        // The string body is sent unchanged with status 200.
        return Response.ok().entity(resultString).build();
    }

    /**
     * Host throughput chart in bits. Traffic type and order are stored, and the date-histogram
     * buckets from getHostThroughputChart are returned directly.
     */
    @GET
    @Path("/host/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostBitsThroughputChart(@QueryParam("exporter") String exporter,
                                               @QueryParam("interface") String interfaceId,
                                               @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime,
                                               @QueryParam("trafficType") TrafficType trafficType,
                                               @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        // The traffic filter applies to the chart just as it does to the host tables.
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // Date-histogram buckets, matching every other throughput chart.
        List<NetflowExporterDateHistogramBucket> result = elasticInterfaceService.getHostThroughputChart(request);

        // The list is serialized by the JSON provider; an empty list still yields 200.
        return Response.ok().entity(result).build();
    }

    /**
     * Packet-count host throughput chart.
     */
    @GET
    @Path("/host/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostPacketsThroughputChart(@QueryParam("exporter") String exporter,
                                                  @QueryParam("interface") String interfaceId,
                                                  @QueryParam("fromTime") String fromTime,
                                                  @QueryParam("toTime") String toTime,
                                                  @QueryParam("trafficType") TrafficType trafficType,
                                                  @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS is the only change from the bits host chart.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The same chart method for every unit; the request carries the choice.
        List<NetflowExporterDateHistogramBucket> result = elasticInterfaceService.getHostThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Flow-count host throughput chart.
     */
    @GET
    @Path("/host/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostFlowsThroughputChart(@QueryParam("exporter") String exporter,
                                                @QueryParam("interface") String interfaceId,
                                                @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime,
                                                @QueryParam("trafficType") TrafficType trafficType,
                                                @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS selects flow counts for the chart.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The buckets become the body without a presenter step.
        List<NetflowExporterDateHistogramBucket> result = elasticInterfaceService.getHostThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Host volume chart in bits, returning NetflowExporterVolumeBucket items from
     * getHostVolumeChart.
     */
    @GET
    @Path("/host/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostBitsVolumeChart(@QueryParam("exporter") String exporter,
                                           @QueryParam("interface") String interfaceId,
                                           @QueryParam("fromTime") String fromTime,
                                           @QueryParam("toTime") String toTime,
                                           @QueryParam("trafficType") TrafficType trafficType,
                                           @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        // trafficType is forwarded unchanged, null included.
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // Volume buckets are returned as the entity.
        List<NetflowExporterVolumeBucket> result = elasticInterfaceService.getHostVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Packet-count host volume chart.
     */
    @GET
    @Path("/host/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostPacketsVolumeChart(@QueryParam("exporter") String exporter,
                                              @QueryParam("interface") String interfaceId,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime,
                                              @QueryParam("trafficType") TrafficType trafficType,
                                              @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS selects packet volumes.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // getHostVolumeChart is shared by the three host volume charts.
        List<NetflowExporterVolumeBucket> result = elasticInterfaceService.getHostVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Flow-count host volume chart, the last of the twelve host endpoints.
     */
    @GET
    @Path("/host/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostFlowsVolumeChart(@QueryParam("exporter") String exporter,
                                            @QueryParam("interface") String interfaceId,
                                            @QueryParam("fromTime") String fromTime,
                                            @QueryParam("toTime") String toTime,
                                            @QueryParam("trafficType") TrafficType trafficType,
                                            @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS is set, with trafficType and order forwarded as in every host endpoint.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The volume buckets are sent unchanged.
        List<NetflowExporterVolumeBucket> result = elasticInterfaceService.getHostVolumeChart(request);

        // Status 200 is returned whenever the service call completes without throwing.
        return Response.ok().entity(result).build();
    }

    /**
     * First of the as endpoints. They share the host group's parameters (ids, times, trafficType,
     * order). This bits table calls getAsThroughput and formats the result through the presenter.
     */
    @GET
    @Path("/as/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsBitsThroughput(@QueryParam("exporter") String exporter,
                                          @QueryParam("interface") String interfaceId,
                                          @QueryParam("fromTime") String fromTime,
                                          @QueryParam("toTime") String toTime,
                                          @QueryParam("trafficType") TrafficType trafficType,
                                          @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS is the unit for this table.
        request.setDataType(MeasurementUnits.BITS);
        // trafficType is stored as converted by the runtime, or null when absent.
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The as throughput query returns the common Table shape.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getAsThroughput(request);
        // The presenter receives the request that drove the query.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Packet-count as throughput table. Example: exporter=e1, interface=7 with no other parameters
     * leaves trafficType and order null and sets PACKETS before getAsThroughput.
     */
    @GET
    @Path("/as/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsPacketsThroughput(@QueryParam("exporter") String exporter,
                                          @QueryParam("interface") String interfaceId,
                                          @QueryParam("fromTime") String fromTime,
                                          @QueryParam("toTime") String toTime,
                                          @QueryParam("trafficType") TrafficType trafficType,
                                          @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS is the only difference from the bits as table.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The same as throughput query serves every unit.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getAsThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Flow-count as throughput table.
     */
    @GET
    @Path("/as/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsFlowsThroughput(@QueryParam("exporter") String exporter,
                                        @QueryParam("interface") String interfaceId,
                                        @QueryParam("fromTime") String fromTime,
                                        @QueryParam("toTime") String toTime,
                                        @QueryParam("trafficType") TrafficType trafficType,
                                        @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS selects flow counts.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // getAsThroughput again; the unit lives in the request.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getAsThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * As volume table in bits. Its inputs match the as throughput table, and it calls getAsVolume.
     */
    @GET
    @Path("/as/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsBitsVolume(@QueryParam("exporter") String exporter,
                                   @QueryParam("interface") String interfaceId,
                                   @QueryParam("fromTime") String fromTime,
                                   @QueryParam("toTime") String toTime,
                                   @QueryParam("trafficType") TrafficType trafficType,
                                   @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // The unit is set the same way as in the throughput variant, which keeps the two views
        // comparable.
        request.setDataType(MeasurementUnits.BITS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // Volume variant of the as query, formatted by the shared presenter.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getAsVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Packet-count as volume table.
     */
    @GET
    @Path("/as/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsPacketsVolume(@QueryParam("exporter") String exporter,
                                         @QueryParam("interface") String interfaceId,
                                         @QueryParam("fromTime") String fromTime,
                                         @QueryParam("toTime") String toTime,
                                         @QueryParam("trafficType") TrafficType trafficType,
                                         @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS is set; nothing else differs from the bits as volume endpoint.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // getAsVolume is shared by all three as volume tables.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getAsVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Flow-count as volume table, the last as table endpoint.
     */
    @GET
    @Path("/as/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsFlowsVolume(@QueryParam("exporter") String exporter,
                                    @QueryParam("interface") String interfaceId,
                                    @QueryParam("fromTime") String fromTime,
                                    @QueryParam("toTime") String toTime,
                                    @QueryParam("trafficType") TrafficType trafficType,
                                    @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS selects flow volumes.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The Table and its request go to the presenter together.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getAsVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        // The presenter's string is returned unchanged with status 200.
        return Response.ok().entity(resultString).build();
    }

    /**
     * As throughput chart in bits. The request is built like the as tables, and the date-histogram
     * buckets from getAsThroughputChart are returned directly.
     */
    @GET
    @Path("/as/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsBitsThroughputChart(@QueryParam("exporter") String exporter,
                                               @QueryParam("interface") String interfaceId,
                                               @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime,
                                               @QueryParam("trafficType") TrafficType trafficType,
                                               @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS applies to the chart series.
        request.setDataType(MeasurementUnits.BITS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // Date-histogram buckets, as for every throughput chart.
        List<NetflowExporterDateHistogramBucket> result = elasticInterfaceService.getAsThroughputChart(request);

        // Serialized by the JSON provider; an empty list still yields 200.
        return Response.ok().entity(result).build();
    }

    /**
     * Packet-count as throughput chart.
     */
    @GET
    @Path("/as/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsPacketsThroughputChart(@QueryParam("exporter") String exporter,
                                               @QueryParam("interface") String interfaceId,
                                               @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime,
                                               @QueryParam("trafficType") TrafficType trafficType,
                                               @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS is the only change from the bits as chart.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The same chart method for every unit; the request carries the choice.
        List<NetflowExporterDateHistogramBucket> result = elasticInterfaceService.getAsThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Flow-count as throughput chart.
     */
    @GET
    @Path("/as/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsFlowsThroughputChart(@QueryParam("exporter") String exporter,
                                             @QueryParam("interface") String interfaceId,
                                             @QueryParam("fromTime") String fromTime,
                                             @QueryParam("toTime") String toTime,
                                             @QueryParam("trafficType") TrafficType trafficType,
                                             @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS selects flow counts for the chart.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The buckets go straight into the body.
        List<NetflowExporterDateHistogramBucket> result = elasticInterfaceService.getAsThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * As volume chart in bits, returning NetflowExporterVolumeBucket items from getAsVolumeChart.
     */
    @GET
    @Path("/as/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsBitsVolumeChart(@QueryParam("exporter") String exporter,
                                        @QueryParam("interface") String interfaceId,
                                        @QueryParam("fromTime") String fromTime,
                                        @QueryParam("toTime") String toTime,
                                        @QueryParam("trafficType") TrafficType trafficType,
                                        @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        // The traffic filter reaches the volume chart as well.
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // Volume buckets are returned as the entity.
        List<NetflowExporterVolumeBucket> result = elasticInterfaceService.getAsVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Packet-count as volume chart.
     */
    @GET
    @Path("/as/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsPacketsVolumeChart(@QueryParam("exporter") String exporter,
                                           @QueryParam("interface") String interfaceId,
                                           @QueryParam("fromTime") String fromTime,
                                           @QueryParam("toTime") String toTime,
                                           @QueryParam("trafficType") TrafficType trafficType,
                                           @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS selects packet volumes.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // getAsVolumeChart is shared by the three as volume charts.
        List<NetflowExporterVolumeBucket> result = elasticInterfaceService.getAsVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Flow-count as volume chart, the last of the twelve as endpoints.
     */
    @GET
    @Path("/as/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsFlowsVolumeChart(@QueryParam("exporter") String exporter,
                                         @QueryParam("interface") String interfaceId,
                                         @QueryParam("fromTime") String fromTime,
                                         @QueryParam("toTime") String toTime,
                                         @QueryParam("trafficType") TrafficType trafficType,
                                         @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS is set, with trafficType and order forwarded as in the rest of the group.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The volume buckets are sent unchanged.
        List<NetflowExporterVolumeBucket> result = elasticInterfaceService.getAsVolumeChart(request);

        // Exceptions before this line propagate, and the runtime produces the error response.
        return Response.ok().entity(result).build();
    }

    /**
     * First of the service endpoints, the last group in this class. They take the same parameters
     * as the host and as groups. This bits table calls getServiceThroughput and formats the Table
     * through the presenter.
     */
    @GET
    @Path("/service/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServiceBitsThroughput(@QueryParam("exporter") String exporter,
                                          @QueryParam("interface") String interfaceId,
                                          @QueryParam("fromTime") String fromTime,
                                          @QueryParam("toTime") String toTime,
                                          @QueryParam("trafficType") TrafficType trafficType,
                                          @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS is the unit for this table.
        request.setDataType(MeasurementUnits.BITS);
        // trafficType is forwarded as the runtime converted it, or null when absent.
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The service-group throughput query returns the common Table shape.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getServiceThroughput(request);
        // The presenter reads the same request for context.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Packet-count service throughput table. Example: exporter=e1, interface=7, trafficType
     * absent, order=x gives a null trafficType, order "x" and PACKETS before getServiceThroughput.
     */
    @GET
    @Path("/service/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServicePacketsThroughput(@QueryParam("exporter") String exporter,
                                               @QueryParam("interface") String interfaceId,
                                               @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime,
                                               @QueryParam("trafficType") TrafficType trafficType,
                                               @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS is the only difference from the bits service table.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The same throughput query serves every unit in this group.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getServiceThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Flow-count service throughput table.
     */
    @GET
    @Path("/service/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServiceFlowsThroughput(@QueryParam("exporter") String exporter,
                                             @QueryParam("interface") String interfaceId,
                                             @QueryParam("fromTime") String fromTime,
                                             @QueryParam("toTime") String toTime,
                                             @QueryParam("trafficType") TrafficType trafficType,
                                             @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS selects flow counts.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // getServiceThroughput again; the unit is carried by the request.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getServiceThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Service volume table in bits. Its inputs match the throughput table, and it calls
     * getServiceVolume.
     */
    @GET
    @Path("/service/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServiceBitsVolume(@QueryParam("exporter") String exporter,
                                        @QueryParam("interface") String interfaceId,
                                        @QueryParam("fromTime") String fromTime,
                                        @QueryParam("toTime") String toTime,
                                        @QueryParam("trafficType") TrafficType trafficType,
                                        @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        // The traffic filter applies to volume as it does to throughput.
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // Volume variant of the service-group query, formatted by the shared presenter.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getServiceVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Packet-count service volume table.
     */
    @GET
    @Path("/service/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServicePacketsVolume(@QueryParam("exporter") String exporter,
                                              @QueryParam("interface") String interfaceId,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime,
                                              @QueryParam("trafficType") TrafficType trafficType,
                                              @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS is set; everything else mirrors the bits service volume endpoint.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // getServiceVolume is shared by all three service volume tables.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getServiceVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Flow-count service volume table, the last service table endpoint.
     */
    @GET
    @Path("/service/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServiceFlowsVolume(@QueryParam("exporter") String exporter,
                                         @QueryParam("interface") String interfaceId,
                                         @QueryParam("fromTime") String fromTime,
                                         @QueryParam("toTime") String toTime,
                                         @QueryParam("trafficType") TrafficType trafficType,
                                         @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS selects flow volumes.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The Table and its request go to the presenter together.
        Table<String, TableHeaders, Double> result = elasticInterfaceService.getServiceVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        // The string body is returned unchanged with status 200.
        return Response.ok().entity(resultString).build();
    }

    /**
     * Service throughput chart in bits. The date-histogram buckets from getServiceThroughputChart
     * are returned without a presenter.
     */
    @GET
    @Path("/service/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServiceBitsThroughputChart(@QueryParam("exporter") String exporter,
                                               @QueryParam("interface") String interfaceId,
                                               @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime,
                                               @QueryParam("trafficType") TrafficType trafficType,
                                               @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        // trafficType reaches the chart query the same way it reaches the tables.
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // Date-histogram buckets, as for every throughput chart.
        List<NetflowExporterDateHistogramBucket> result = elasticInterfaceService.getServiceThroughputChart(request);

        // Serialized by the JSON provider; an empty list still yields 200.
        return Response.ok().entity(result).build();
    }

    /**
     * Packet-count service throughput chart.
     */
    @GET
    @Path("/service/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServicePacketsThroughputChart(@QueryParam("exporter") String exporter,
                                                  @QueryParam("interface") String interfaceId,
                                                  @QueryParam("fromTime") String fromTime,
                                                  @QueryParam("toTime") String toTime,
                                                  @QueryParam("trafficType") TrafficType trafficType,
                                                  @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS is the only change from the bits service chart.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The same chart method for every unit; the request carries the choice.
        List<NetflowExporterDateHistogramBucket> result = elasticInterfaceService.getServiceThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Flow-count service throughput chart.
     */
    @GET
    @Path("/service/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServiceFlowsThroughputChart(@QueryParam("exporter") String exporter,
                                                 @QueryParam("interface") String interfaceId,
                                                 @QueryParam("fromTime") String fromTime,
                                                 @QueryParam("toTime") String toTime,
                                                 @QueryParam("trafficType") TrafficType trafficType,
                                                 @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS selects flow counts for the chart.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The buckets go straight into the response body.
        List<NetflowExporterDateHistogramBucket> result = elasticInterfaceService.getServiceThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Service volume chart in bits, returning NetflowExporterVolumeBucket items from
     * getServiceVolumeChart.
     */
    @GET
    @Path("/service/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServiceBitsVolumeChart(@QueryParam("exporter") String exporter,
                                            @QueryParam("interface") String interfaceId,
                                            @QueryParam("fromTime") String fromTime,
                                            @QueryParam("toTime") String toTime,
                                            @QueryParam("trafficType") TrafficType trafficType,
                                            @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        // trafficType is forwarded unchanged, null included.
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // Volume buckets are returned as the entity.
        List<NetflowExporterVolumeBucket> result = elasticInterfaceService.getServiceVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Packet-count service volume chart.
     */
    @GET
    @Path("/service/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServicePacketsVolumeChart(@QueryParam("exporter") String exporter,
                                               @QueryParam("interface") String interfaceId,
                                               @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime,
                                               @QueryParam("trafficType") TrafficType trafficType,
                                               @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS selects packet volumes.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // getServiceVolumeChart is shared by the three service volume charts.
        List<NetflowExporterVolumeBucket> result = elasticInterfaceService.getServiceVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Flow-count service volume chart, the last endpoint in the class.
     */
    @GET
    @Path("/service/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServiceFlowsVolumeChart(@QueryParam("exporter") String exporter,
                                              @QueryParam("interface") String interfaceId,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime,
                                              @QueryParam("trafficType") TrafficType trafficType,
                                              @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setSecondId(interfaceId);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS is set, with trafficType and order forwarded as in the rest of this group.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticInterfaceService elasticInterfaceService = new ElasticInterfaceService();
        // The volume buckets are sent unchanged.
        List<NetflowExporterVolumeBucket> result = elasticInterfaceService.getServiceVolumeChart(request);

        // Status 200 is returned whenever the service call completes without throwing.
        return Response.ok().entity(result).build();
    }

}
