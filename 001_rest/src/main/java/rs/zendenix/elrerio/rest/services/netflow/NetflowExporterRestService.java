/*
 * Serves Netflow exporter statistics over JAX-RS, along with routes that delete an exporter and
 * read or change its tags. Each statistics route copies its query parameters into a new
 * RestRequest and sets a MeasurementUnits value from the path segment (bits, packets or flows). It
 * then passes that request to a new ElasticExporterService, choosing the service method by
 * category (overview, interface, protocol, qos, as, host, service, conversation) and by throughput
 * versus volume. Table routes hand the resulting Guava Table, together with the same request, to
 * RestServiceTablePresenter and return its string. Chart routes return the bucket list itself as
 * the entity. The class declares no fields, so nothing is shared between calls and a request
 * object lives only for the call that built it.
 */
package rs.zendenix.elrerio.rest.services.netflow;

import com.google.common.collect.Table;

import java.util.List;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import rs.zendenix.icmynet.elastic.MeasurementUnits;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.elastic.TrafficType;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.service.ElasticExporterService;
import rs.zendenix.icmynet.flow.server.elastic.service.ElasticNodeManagerService;
import rs.zendenix.icmynet.flow.server.tree.tag.NetflowTagService;
import rs.zendenix.icmynet.flow.server.tree.tag.UpdateTagDto;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.elrerio.rest.services.netflow.helpers.RestServiceTablePresenter;

/**
 * This class uses ElasticExporterService logic to get the data from ES and present it to the clients.
 * Formatted presentation of table measurements is done with RestServiceTablePresenter methods.
 */

@Path("/netflow/exporters")
public class NetflowExporterRestService {

    /**
     * Liveness probe that builds no service object and reads no parameters. A 200 from it shows
     * only that this resource class is deployed and routed under netflow/exporters. It says
     * nothing about whether the statistics backend answers.
     */
    @GET
    @Path("/ping")
    public Response ping() {
        // This method has no @Produces, so JAX-RS content negotiation against the client's Accept
        // header picks the media type for this plain string. The other routes fix it to JSON
        // instead.
        String result = "Exporters REST end point is up and running!";
        return Response.status(200).entity(result).build();
    }

    /**
     * Exporter-wide throughput table in bits. The call
     * overview/bits/throughput/table?exporter=E&fromTime=F&toTime=T becomes a RestRequest with
     * firstId E, fromTime F, toTime T and dataType BITS, and then goes to getOverviewThroughput.
     * The overview routes bind no order parameter, so setOrder is never called on this path.
     */
    @GET
    @Path("/overview/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewBitsThroughput(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime) throws Exception {
        // Here the service is built before the request, while the other statistics routes build
        // the request first. Either order gives the same result, because the service sees the
        // request only as the argument of the query call.
        ElasticExporterService elasticExporterService = new ElasticExporterService();
        RestRequest request = new RestRequest();
        // None of the query parameters has a @DefaultValue, so an omitted exporter, fromTime or
        // toTime arrives as null and is stored as null. This layer neither parses the time strings
        // nor checks the identifier.
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // The unit is the only field that separates this route from the packets and flows
        // throughput tables. Those routes call the same getOverviewThroughput method with PACKETS
        // or FLOWS.
        request.setDataType(MeasurementUnits.BITS);

        // The result is a Guava Table with String row keys, TableHeaders column keys and Double
        // cells. It is not sent as it is; the presenter turns it into text first.
        Table<String, TableHeaders, Double> result = elasticExporterService.getOverviewThroughput(request);

        // The presenter gets the same request object that drove the query. Whatever it reads from
        // that object, such as the unit, therefore matches the numbers in the table.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        // The entity is the presenter's String, so the response body is that text rather than a
        // serialization of the Table object.
        return Response.ok().entity(resultString).build();
    }

    /**
     * Packets version of the overview throughput table. The call
     * overview/packets/throughput/table?exporter=E&fromTime=F&toTime=T differs from the bits route
     * only in setting dataType PACKETS before getOverviewThroughput runs.
     */
    @GET
    @Path("/overview/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewPacketsThroughput(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);

        // The service is created inside the call and dropped when the call returns. Because this
        // class keeps no reference to it, concurrent requests never share a service object through
        // this resource.
        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getOverviewThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Flow-count version of the overview throughput table, routed to getOverviewThroughput with
     * dataType FLOWS. Like its bits and packets siblings, it does not bind order. JAX-RS ignores
     * any order query parameter a client adds to this URL.
     */
    @GET
    @Path("/overview/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewFlowsThroughput(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        // The method declares a broad throws Exception. Any exception from the query leaves the
        // method before the presenter runs and goes to the JAX-RS runtime's exception handling
        // instead of producing a table.
        Table<String, TableHeaders, Double> result = elasticExporterService.getOverviewThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Exporter-wide volume table in bits. The request is built exactly as for the throughput
     * table. Calling getOverviewVolume instead of getOverviewThroughput is the only thing that
     * makes this a volume table.
     */
    @GET
    @Path("/overview/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewBitsVolume(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        // getOverviewVolume returns the same Table shape as the throughput query, which is why one
        // presenter method formats both.
        Table<String, TableHeaders, Double> result = elasticExporterService.getOverviewVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Packets volume table for the whole exporter. The path overview/packets/volume/table with
     * exporter E builds firstId E and dataType PACKETS and then calls getOverviewVolume. No order
     * is bound, so the request's order keeps whatever value RestRequest starts with.
     */
    @GET
    @Path("/overview/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewPacketsVolume(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getOverviewVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Flows volume table for the whole exporter, the third overview volume table. It reaches
     * getOverviewVolume with dataType FLOWS and goes through the presenter exactly like the bits
     * and packets routes.
     */
    @GET
    @Path("/overview/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewFlowsVolume(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getOverviewVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * First of the chart routes. Instead of a formatted string, it returns the list from
     * getOverviewThroughputChart as the entity. Turning that list into JSON is left to whichever
     * MessageBodyWriter the application registers for APPLICATION_JSON.
     */
    @GET
    @Path("/overview/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewBitsThroughputChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        // Throughput charts return NetflowExporterDateHistogramBucket elements, while volume
        // charts return NetflowExporterVolumeBucket. Moving a route from one service method to the
        // other therefore also means changing the declared list type.
        List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getOverviewThroughputChart(request);

        // No emptiness or null check is made on the list before it is wrapped. An empty result
        // still goes out as a 200 response.
        return Response.ok().entity(result).build();
    }

    /**
     * Packets throughput chart for the whole exporter, identical to the bits chart except for
     * dataType PACKETS. The path overview/packets/throughput/chart binds no order, so only
     * exporter, fromTime and toTime reach the service.
     */
    @GET
    @Path("/overview/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewPacketsThroughputChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getOverviewThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Flows throughput chart for the whole exporter. The overview charts build their request
     * exactly like the overview tables, so the same exporter and time values can be sent to a
     * table route or a chart route without change.
     */
    @GET
    @Path("/overview/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewFlowsThroughputChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getOverviewThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Bits volume chart for the whole exporter. It returns NetflowExporterVolumeBucket elements
     * from getOverviewVolumeChart rather than the date-histogram buckets of the throughput charts.
     */
    @GET
    @Path("/overview/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewBitsVolumeChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        List<NetflowExporterVolumeBucket> result = elasticExporterService.getOverviewVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Packets volume chart. The call overview/packets/volume/chart?exporter=E builds firstId E
     * with dataType PACKETS and returns the volume buckets without any formatting step.
     */
    @GET
    @Path("/overview/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewPacketsVolumeChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        List<NetflowExporterVolumeBucket> result = elasticExporterService.getOverviewVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Flows volume chart, the last overview route. The interface routes that follow add an order
     * parameter, which none of the overview routes reads.
     */
    @GET
    @Path("/overview/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewFlowsVolumeChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        List<NetflowExporterVolumeBucket> result = elasticExporterService.getOverviewVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Per-interface volume table in bits, and the first route that binds order. The call
     * interface/bits/volume/table?exporter=E&fromTime=F&toTime=T&order=O yields firstId E,
     * dataType BITS and order O before getInterfacesVolume runs.
     */
    @GET
    @Path("/interface/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getInterfacesBitsVolume(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        // The order string is stored exactly as received, or as null when omitted. This class does
        // not inspect or normalise it, so only code that reads it back from the request can give
        // it meaning.
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getInterfacesVolume(request);

        // The presenter is called after setOrder, so the order value is already on the request
        // object it receives.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Per-interface volume table counted in flows. The request matches the bits route except for
     * dataType FLOWS; getInterfacesVolume answers it and the presenter formats the result.
     */
    @GET
    @Path("/interface/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getInterfacesFlowsVolume(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                            @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getInterfacesVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Per-interface volume table counted in packets. The three interface volume tables share
     * getInterfacesVolume and differ only in the MeasurementUnits value set on the request.
     */
    @GET
    @Path("/interface/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getInterfacesPacketsVolume(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                            @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getInterfacesVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    @GET
    @Path("interface/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getInterfacesBitsThroughput(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        // getInterfacesThroughput is the per-interface counterpart of getOverviewThroughput. Both
        // return a Table that the same presenter method formats.
        Table<String, TableHeaders, Double> result = elasticExporterService.getInterfacesThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Per-interface throughput table counted in flows. The call
     * interface/flows/throughput/table?exporter=E&order=O sends FLOWS and O to the service, with
     * fromTime and toTime null if the client leaves them out.
     */
    @GET
    @Path("interface/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getInterfacesFlowsThroughput(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getInterfacesThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Per-interface throughput table counted in packets, routed to getInterfacesThroughput with
     * dataType PACKETS and the client's order.
     */
    @GET
    @Path("interface/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getInterfacesPacketsThroughput(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getInterfacesThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }


    /**
     * Per-interface throughput chart in bits. Order is bound and stored, but the response is the
     * raw bucket list. Any effect of order on the chart therefore comes from
     * getInterfaceThroughputChart, not from formatting here.
     */
    @GET
    @Path("interface/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getInterfaceBitsThroughputChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                    @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        // The chart method is named in the singular, getInterfaceThroughputChart, while the table
        // routes call the plural getInterfacesThroughput. A rename in the service has to cover
        // both spellings separately.
        List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getInterfaceThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Per-interface throughput chart counted in flows. It returns date-histogram buckets for the
     * exporter E given in the query, with FLOWS and the client's order on the request.
     */
    @GET
    @Path("interface/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getInterfaceFlowsThroughputChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                    @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getInterfaceThroughputChart(request);

        return Response.ok().entity(result).build();
    }


    /**
     * Per-interface throughput chart counted in packets. The request is built exactly as for the
     * bits and flows charts, apart from dataType PACKETS.
     */
    @GET
    @Path("interface/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getInterfacePacketsThroughputChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                    @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getInterfaceThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Per-interface volume chart in bits, answered by getInterfaceVolumeChart with volume buckets.
     * Order is set on the request even though no presenter runs on this route.
     */
    @GET
    @Path("interface/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getInterfaceBitsVolumeChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                    @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterVolumeBucket> result = elasticExporterService.getInterfaceVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Per-interface volume chart counted in flows. The call interface/flows/volume/chart with
     * exporter E and order O sends firstId E, FLOWS and O to the service.
     */
    @GET
    @Path("interface/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getInterfaceFlowsVolumeChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                    @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterVolumeBucket> result = elasticExporterService.getInterfaceVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Per-interface volume chart counted in packets, the last of the twelve interface routes. All
     * twelve bind the same four query parameters.
     */
    @GET
    @Path("interface/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getInterfacePacketsVolumeChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                    @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterVolumeBucket> result = elasticExporterService.getInterfaceVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Per-protocol throughput table in bits. The call
     * protocol/bits/throughput/table?exporter=E&order=O builds firstId E, dataType BITS and order
     * O for getProtocolThroughput, and the resulting Table is then formatted to text.
     */
    @GET
    @Path("protocol/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolBitsThroughput(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getProtocolThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Per-protocol throughput table counted in flows, passing the client's order through unchanged
     * to getProtocolThroughput.
     */
    @GET
    @Path("protocol/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolFlowsThroughput(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getProtocolThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Per-protocol throughput table counted in packets. The protocol throughput tables accept
     * order, but the protocol volume tables below do not.
     */
    @GET
    @Path("protocol/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolPacketsThroughput(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getProtocolThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Per-protocol volume table in bits. This route binds no order parameter, so JAX-RS ignores an
     * order=O in the query and setOrder is never called.
     */
    @GET
    @Path("protocol/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolBitsVolume(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                            @QueryParam("toTime") String toTime) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        // getProtocolVolume therefore gets a request without a client-chosen order. The
        // per-interface, as, host and service volume tables do pass one.
        Table<String, TableHeaders, Double> result = elasticExporterService.getProtocolVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Per-protocol volume table counted in packets. Like the bits route, it takes only exporter,
     * fromTime and toTime, and then calls getProtocolVolume.
     */
    @GET
    @Path("protocol/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolPacketsVolume(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getProtocolVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Per-protocol volume table counted in flows, the third protocol route without an order
     * binding.
     */
    @GET
    @Path("protocol/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolFlowsVolume(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getProtocolVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Per-protocol throughput chart in bits. Unlike the protocol volume tables, the protocol
     * charts bind order and store it on the request before getProtocolThroughputChart runs.
     */
    @GET
    @Path("protocol/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolBitsThroughputChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getProtocolThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Per-protocol throughput chart counted in flows. The call protocol/flows/throughput/chart
     * with exporter E returns the date-histogram buckets without formatting.
     */
    @GET
    @Path("protocol/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolFlowsThroughputChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getProtocolThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Per-protocol throughput chart counted in packets. The request has the same shape as the bits
     * and flows charts, differing only in dataType.
     */
    @GET
    @Path("protocol/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolPacketsThroughputChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getProtocolThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Per-protocol volume chart in bits. It returns NetflowExporterVolumeBucket elements from
     * getProtocolVolumeChart, with the client's order stored on the request.
     */
    @GET
    @Path("protocol/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolBitsVolumeChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterVolumeBucket> result = elasticExporterService.getProtocolVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Per-protocol volume chart counted in flows. The call
     * protocol/flows/volume/chart?exporter=E&order=O passes E, FLOWS and O to
     * getProtocolVolumeChart.
     */
    @GET
    @Path("protocol/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolFlowsVolumeChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterVolumeBucket> result = elasticExporterService.getProtocolVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Per-protocol volume chart counted in packets, the last protocol route.
     */
    @GET
    @Path("protocol/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolPacketsVolumeChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterVolumeBucket> result = elasticExporterService.getProtocolVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * qos throughput table in bits. The call qos/bits/throughput/table?exporter=E&order=O sets
     * firstId E, BITS and O, calls getQosThroughput, and formats the Table through the presenter.
     */
    @GET
    @Path("qos/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosBitsThroughput(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                            @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getQosThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * qos throughput table counted in flows, with order passed through to getQosThroughput
     * unchanged.
     */
    @GET
    @Path("qos/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosFlowsThroughput(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getQosThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * qos throughput table counted in packets. The qos group follows the protocol group's pattern:
     * it binds order on throughput tables and on charts, but not on volume tables.
     */
    @GET
    @Path("qos/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosPacketsThroughput(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                 @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getQosThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * qos volume table in bits. As with the protocol volume tables, no order parameter is bound.
     * setOrder is skipped, and getQosVolume sees only exporter, times and unit.
     */
    @GET
    @Path("qos/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosBitsVolume(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                          @QueryParam("toTime") String toTime) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getQosVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * qos volume table counted in flows. Any order a client sends has no effect on this route,
     * because the signature does not bind it.
     */
    @GET
    @Path("qos/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosFlowsVolume(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                             @QueryParam("toTime") String toTime) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getQosVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * qos volume table counted in packets, the last of the three qos routes without order.
     */
    @GET
    @Path("qos/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosPacketsVolume(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getQosVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * qos throughput chart in bits, returning date-histogram buckets from getQosThroughputChart.
     * Order is bound here, even though the qos volume tables omit it.
     */
    @GET
    @Path("qos/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosBitsThroughputChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getQosThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * qos throughput chart counted in flows. The call qos/flows/throughput/chart?exporter=E
     * returns the bucket list with no presenter step.
     */
    @GET
    @Path("qos/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosFlowsThroughputChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                  @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getQosThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * qos throughput chart counted in packets. The request carries PACKETS and the client's order
     * into getQosThroughputChart.
     */
    @GET
    @Path("qos/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosPacketsThroughputChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                  @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getQosThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * qos volume chart in bits, answered by getQosVolumeChart with NetflowExporterVolumeBucket
     * elements.
     */
    @GET
    @Path("qos/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosBitsVolumeChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterVolumeBucket> result = elasticExporterService.getQosVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * qos volume chart counted in flows. Exporter, time range, unit and order are copied into the
     * request before the service call.
     */
    @GET
    @Path("qos/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosFlowsVolumeChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterVolumeBucket> result = elasticExporterService.getQosVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * qos volume chart counted in packets, the last qos route.
     */
    @GET
    @Path("qos/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosPacketsVolumeChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterVolumeBucket> result = elasticExporterService.getQosVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Throughput table for the as category in bits. The call
     * as/bits/throughput/table?exporter=E&order=O yields firstId E, BITS and O; getAsThroughput
     * then runs and the presenter formats the Table.
     */
    @GET
    @Path("as/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsBitsThroughput(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                            @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getAsThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Flows throughput table for the as category. Order is passed through unchanged to
     * getAsThroughput.
     */
    @GET
    @Path("as/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsFlowsThroughput(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getAsThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Packets throughput table for the as category. It shares getAsThroughput with the bits and
     * flows routes and differs only in dataType.
     */
    @GET
    @Path("as/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsPacketsThroughput(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                 @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getAsThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Bits volume table for the as category. Unlike the protocol and qos volume tables, the as
     * volume tables bind order and set it on the request before getAsVolume runs.
     */
    @GET
    @Path("as/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsBitsVolume(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                         @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getAsVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Flows volume table for the as category. The call as/flows/volume/table?exporter=E&order=O
     * sends E, FLOWS and O to getAsVolume.
     */
    @GET
    @Path("as/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsFlowsVolume(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                            @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getAsVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Packets volume table for the as category, the third route on getAsVolume.
     */
    @GET
    @Path("as/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsPacketsVolume(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                             @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getAsVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Bits throughput chart for the as category. It returns date-histogram buckets from
     * getAsThroughputChart with no formatting step.
     */
    @GET
    @Path("as/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsBitsThroughputChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                  @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getAsThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Flows throughput chart for the as category. The request matches the bits chart except for
     * dataType FLOWS.
     */
    @GET
    @Path("as/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsFlowsThroughputChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                 @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getAsThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Packets throughput chart for the as category, the last as route on getAsThroughputChart.
     */
    @GET
    @Path("as/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsPacketsThroughputChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                 @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getAsThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Bits volume chart for the as category, returning volume buckets from getAsVolumeChart.
     */
    @GET
    @Path("as/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsBitsVolumeChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterVolumeBucket> result = elasticExporterService.getAsVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Flows volume chart for the as category. The call as/flows/volume/chart with exporter E and
     * order O sends firstId E, FLOWS and O.
     */
    @GET
    @Path("as/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsFlowsVolumeChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterVolumeBucket> result = elasticExporterService.getAsVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Packets volume chart for the as category, the last as route.
     */
    @GET
    @Path("as/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsPacketsVolumeChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterVolumeBucket> result = elasticExporterService.getAsVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Host throughput table in bits. The call
     * host/bits/throughput/table?exporter=E&fromTime=F&toTime=T&order=O sends firstId E, F, T,
     * BITS and O to getHostThroughput, and the Table is then formatted.
     */
    @GET
    @Path("host/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostBitsThroughput(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                          @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        // The request must be fully filled in before the service call, because the service
        // receives nothing else. A field set after the call could not affect this query.
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getHostThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Host throughput table counted in flows. The request has the same shape as the bits route,
     * with FLOWS.
     */
    @GET
    @Path("host/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostFlowsThroughput(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                             @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getHostThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Host throughput table counted in packets, the third route that calls getHostThroughput.
     */
    @GET
    @Path("host/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostPacketsThroughput(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getHostThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Host volume table in bits. Like the as and service volume tables, and unlike the protocol
     * and qos ones, it binds order.
     */
    @GET
    @Path("host/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostBitsVolume(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                      @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getHostVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Host volume table counted in flows. The call host/flows/volume/table?exporter=E&order=O
     * passes E, FLOWS and O to getHostVolume.
     */
    @GET
    @Path("host/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostFlowsVolume(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                         @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getHostVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Host volume table counted in packets. The presenter receives the request after the unit and
     * order are set, as on the other table routes.
     */
    @GET
    @Path("host/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostPacketsVolume(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                           @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getHostVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Host throughput chart in bits. The bucket list goes out as the entity with no presenter
     * step, so the buckets keep whatever order getHostThroughputChart returned them in.
     */
    @GET
    @Path("host/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostBitsThroughputChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                             @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getHostThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Host throughput chart counted in flows. It returns date-histogram buckets for exporter E
     * over the given times.
     */
    @GET
    @Path("host/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostFlowsThroughputChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getHostThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Host throughput chart counted in packets. The request is built exactly as for the bits and
     * flows host charts, apart from dataType.
     */
    @GET
    @Path("host/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostPacketsThroughputChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getHostThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Host volume chart in bits, answered by getHostVolumeChart with NetflowExporterVolumeBucket
     * elements.
     */
    @GET
    @Path("host/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostBitsVolumeChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                           @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterVolumeBucket> result = elasticExporterService.getHostVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Host volume chart counted in flows. The call host/flows/volume/chart?exporter=E&order=O
     * sends E, FLOWS and O.
     */
    @GET
    @Path("host/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostFlowsVolumeChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                           @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterVolumeBucket> result = elasticExporterService.getHostVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Host volume chart counted in packets, the last host route.
     */
    @GET
    @Path("host/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostPacketsVolumeChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                           @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterVolumeBucket> result = elasticExporterService.getHostVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Service-category throughput table in bits. The call
     * service/bits/throughput/table?exporter=E&order=O yields firstId E, BITS and O for
     * getServiceThroughput before the presenter turns the Table into text.
     */
    @GET
    @Path("service/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServiceBitsThroughput(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                             @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        // A new ElasticExporterService is built on this call too. Building it per request keeps
        // this resource class free of fields and of state shared between threads.
        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getServiceThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Service-category throughput table counted in flows. Order is passed through unchanged.
     */
    @GET
    @Path("service/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServiceFlowsThroughput(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getServiceThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Service-category throughput table counted in packets, the third route on
     * getServiceThroughput.
     */
    @GET
    @Path("service/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServicePacketsThroughput(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                 @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getServiceThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Service-category volume table in bits. It binds order, like the as and host volume tables,
     * and calls getServiceVolume.
     */
    @GET
    @Path("service/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServiceBitsVolume(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getServiceVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Service-category volume table counted in flows. The call
     * service/flows/volume/table?exporter=E&order=O sends E, FLOWS and O.
     */
    @GET
    @Path("service/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServiceFlowsVolume(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getServiceVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Service-category volume table counted in packets. The formatted string from the presenter is
     * the whole response body.
     */
    @GET
    @Path("service/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServicePacketsVolume(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                 @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getServiceVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Service-category throughput chart in bits. It returns date-histogram buckets from
     * getServiceThroughputChart without a presenter step.
     */
    @GET
    @Path("service/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServiceBitsThroughputChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getServiceThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Service-category throughput chart counted in flows. The request differs from the bits chart
     * only in dataType.
     */
    @GET
    @Path("service/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServiceFlowsThroughputChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getServiceThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Service-category throughput chart counted in packets, the last route on
     * getServiceThroughputChart.
     */
    @GET
    @Path("service/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServicePacketsThroughputChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                  @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getServiceThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Service-category volume chart in bits, answered by getServiceVolumeChart with
     * NetflowExporterVolumeBucket elements.
     */
    @GET
    @Path("service/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServiceBitsVolumeChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterVolumeBucket> result = elasticExporterService.getServiceVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Service-category volume chart counted in flows. The call
     * service/flows/volume/chart?exporter=E&order=O passes E, FLOWS and O to the service.
     */
    @GET
    @Path("service/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServiceFlowsVolumeChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterVolumeBucket> result = elasticExporterService.getServiceVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Service-category volume chart counted in packets, the last service route.
     */
    @GET
    @Path("service/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServicePacketsVolumeChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime, @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterVolumeBucket> result = elasticExporterService.getServiceVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Conversation throughput table in bits, and the first route that binds trafficType. JAX-RS
     * converts the query string into the TrafficType enum through its valueOf or fromString
     * method. A missing value gives null; a string that matches no constant fails conversion, and
     * JAX-RS answers 404 before this method runs.
     */
    @GET
    @Path("conversation/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationBitsThroughput(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime, @QueryParam("trafficType") TrafficType trafficType,
                                                @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        // trafficType is set alongside order, so getConversationThroughput receives both in
        // addition to exporter, times and unit.
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        // Conversation queries are the only ones here whose request carries a traffic type, so
        // they are the only ones for which it can matter.
        Table<String, TableHeaders, Double> result = elasticExporterService.getConversationThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Conversation throughput table counted in flows. The call
     * conversation/flows/throughput/table?exporter=E&trafficType=X&order=O sets firstId E, FLOWS,
     * traffic type X and order O.
     */
    @GET
    @Path("conversation/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationFlowsThroughput(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime, @QueryParam("trafficType") TrafficType trafficType,
                                               @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getConversationThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Conversation throughput table counted in packets. It binds the same five query parameters as
     * the bits and flows conversation tables.
     */
    @GET
    @Path("conversation/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationPacketsThroughput(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                  @QueryParam("toTime") String toTime, @QueryParam("trafficType") TrafficType trafficType,
                                                  @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getConversationThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Conversation volume table in bits. Unlike the protocol and qos volume tables, it binds both
     * order and trafficType, and then calls getConversationVolume.
     */
    @GET
    @Path("conversation/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationBitsVolume(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                    @QueryParam("toTime") String toTime, @QueryParam("trafficType") TrafficType trafficType,
                                                    @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        // The volume and throughput conversation tables fill the same request fields; only the
        // service method called here differs.
        Table<String, TableHeaders, Double> result = elasticExporterService.getConversationVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Conversation volume table counted in flows. A trafficType left out of the query is stored as
     * null rather than given a default here.
     */
    @GET
    @Path("conversation/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationFlowsVolume(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                             @QueryParam("toTime") String toTime, @QueryParam("trafficType") TrafficType trafficType,
                                             @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getConversationVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Conversation volume table counted in packets, the third route on getConversationVolume.
     */
    @GET
    @Path("conversation/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationPacketsVolume(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime, @QueryParam("trafficType") TrafficType trafficType,
                                               @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();
        Table<String, TableHeaders, Double> result = elasticExporterService.getConversationVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Conversation volume chart in bits. It returns NetflowExporterVolumeBucket elements from
     * getConversationVolumeChart, with trafficType and order on the request.
     */
    @GET
    @Path("conversation/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationBitsVolumeChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime, @QueryParam("trafficType") TrafficType trafficType,
                                                   @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterVolumeBucket> result = elasticExporterService.getConversationVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Conversation volume chart counted in flows. The call
     * conversation/flows/volume/chart?exporter=E&trafficType=X sends E, FLOWS and X, plus order if
     * the client gave one.
     */
    @GET
    @Path("conversation/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationFlowsVolumeChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                    @QueryParam("toTime") String toTime, @QueryParam("trafficType") TrafficType trafficType,
                                                    @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterVolumeBucket> result = elasticExporterService.getConversationVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Conversation volume chart counted in packets. The conversation volume charts come before the
     * throughput charts in the class, which has no effect on routing.
     */
    @GET
    @Path("conversation/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationPacketsVolumeChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime, @QueryParam("trafficType") TrafficType trafficType,
                                                   @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterVolumeBucket> result = elasticExporterService.getConversationVolumeChart(request);

        return Response.ok().entity(result).build();
    }


    /**
     * Conversation throughput chart in bits. It returns date-histogram buckets from
     * getConversationThroughputChart, with no presenter step even though trafficType and order are
     * set.
     */
    @GET
    @Path("conversation/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationBitsThroughputChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                       @QueryParam("toTime") String toTime, @QueryParam("trafficType") TrafficType trafficType,
                                                       @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getConversationThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Conversation throughput chart counted in flows. The request differs from the bits chart only
     * in dataType.
     */
    @GET
    @Path("conversation/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationFlowsThroughputChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                        @QueryParam("toTime") String toTime, @QueryParam("trafficType") TrafficType trafficType,
                                                        @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getConversationThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Conversation throughput chart counted in packets, the last statistics route.
     */
    @GET
    @Path("conversation/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationPacketsThroughputChart(@QueryParam("exporter") String exporter, @QueryParam("fromTime") String fromTime,
                                                       @QueryParam("toTime") String toTime, @QueryParam("trafficType") TrafficType trafficType,
                                                       @QueryParam("order") String order) throws Exception {

        RestRequest request = new RestRequest();
        request.setFirstId(exporter);
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticExporterService elasticExporterService = new ElasticExporterService();

        List<NetflowExporterDateHistogramBucket> result = elasticExporterService.getConversationThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Deletes an exporter through ElasticNodeManagerService rather than ElasticExporterService.
     * For DELETE netflow/exporters/abc, id is bound to abc. A plain {id} template matches a single
     * path segment, so an id containing a slash cannot reach this method.
     */
    @DELETE
    @Path("/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response removeExporter(@PathParam("id") String id) throws Exception {
        ElasticNodeManagerService service = new ElasticNodeManagerService();
        service.removeExporter(id);
        // The 204 is built only if removeExporter returns normally; any exception escapes first.
        // No entity is attached, so the declared JSON type never applies to a body.
        return Response.status(Status.NO_CONTENT).build();
    }

    /**
     * Lists tags from NetflowTagService with no exporter filter. Unlike the statistics routes,
     * this method declares no checked exceptions, so getAllTags cannot throw one.
     */
    @GET
    @Path("all-tags")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllTags() {
        NetflowTagService netflowTagService = new NetflowTagService();
        List<String> allTags = netflowTagService.getAllTags();

        return Response.ok().entity(allTags).build();
    }

    /**
     * The exporter query parameter is bound to a variable named id and passed to
     * getActiveTagsForDevice. An omitted exporter reaches that method as null.
     */
    @GET
    @Path("active-tags")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getActiveTags(@QueryParam("exporter") String id) {
        NetflowTagService netflowTagService = new NetflowTagService();
        List<String> activeTags = netflowTagService.getActiveTagsForDevice(id);

        return Response.ok().entity(activeTags).build();
    }

    @PUT
    @Path("update-tags")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateTags(@QueryParam("exporter") String id, UpdateTagDto updateTagDto) {
        NetflowTagService netflowTagService = new NetflowTagService();
        // The response entity is the Set that updateTags returns, serialized as JSON. Nothing else
        // is reread here to build it.
        Set<String> allTags = netflowTagService.updateTags(id, updateTagDto);

        return Response.ok().entity(allTags).build();
    }
}
