/*
 * Maps HTTP GET requests under /netflow/patterns onto ElasticPatternService queries, and three
 * DELETE requests onto ElasticNodeManagerService removals. Each GET handler copies its query
 * parameters into a new RestRequest, fixes the unit (bits, packets or flows) in code, and picks
 * the scope from subnet, then set, then the bare pattern. It then calls the one service method
 * that matches its dimension and shape. Table handlers format the returned Guava Table through
 * RestServiceTablePresenter and send that string, while chart handlers send the returned bucket
 * list as the entity. The class has no fields, so no state is shared between requests.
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

import rs.zendenix.icmynet.elastic.MeasurementUnits;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.elastic.TrafficType;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.service.ElasticNodeManagerService;
import rs.zendenix.icmynet.flow.server.elastic.service.ElasticPatternService;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.elrerio.rest.services.netflow.helpers.RestServiceTablePresenter;

@Path("/netflow/patterns")
public class NetflowPatternRestService {

    @GET
    @Path("/ping")
    public Response ping() {
        String result = "Pattern REST end point is up and running!";
        // Status 200 is given by number here; Response.ok() in the other GET handlers yields the
        // same code.
        return Response.status(200).entity(result).build();
    }

    /**
     * Serves GET overview/bits/throughput/table, a bits throughput table for the chosen scope
     * between fromTime and toTime. The overview endpoints take neither an order nor a trafficType
     * parameter, so those request fields are left at whatever RestRequest starts with. JAX-RS
     * passes null for any of the five query parameters that is absent, and pattern is forwarded
     * even when it is null.
     */
    @GET
    @Path("/overview/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewBitsThroughput(@QueryParam("pattern") String pattern,
                                              @QueryParam("set") String set,
                                              @QueryParam("subnet") String subnet,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime) throws Exception {
        // The service is created before the request here, but after it in the sibling handlers.
        // Its constructor takes no arguments, so nothing about the request reaches it before the
        // getOverviewThroughput call, and the order has no effect on the result.
        ElasticPatternService elasticPatternService = new ElasticPatternService();

        RestRequest request = new RestRequest();
        // The pattern id fills the first slot whatever the scope turns out to be; the second slot
        // is filled only when a subnet or set narrows it.
        request.setFirstId(pattern);
        // Subnet is tested before set, so it wins when both are sent: subnet=7&set=3 gives SUBNET
        // with second id 7, and the set value is dropped. Only null counts as absent, so any value
        // present in the query string selects its branch.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            // With neither subnet nor set given, the scope stays PATTERN and setSecondId is never
            // called, so the service sees the second id RestRequest was created with.
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        // The time bounds are forwarded as raw strings with no parsing or range check here, so a
        // malformed or reversed window reaches the service unchanged.
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS is the only thing separating this handler from its packets and flows siblings. They
        // share the same getOverviewThroughput call, which has to take the unit from the request.
        request.setDataType(MeasurementUnits.BITS);

        // Guava Table result: a string row key, a TableHeaders column key and a Double in each
        // cell.
        Table<String, TableHeaders, Double> result = elasticPatternService.getOverviewThroughput(request);
        // The presenter gets the request as well as the table, so the unit and scope set above are
        // available to it while it builds the string.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        // The presenter's string is sent as the entity under the JSON media type from @Produces.
        // It is a String and is not converted again, so its text is exactly what the client
        // receives.
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET overview/packets/throughput/table: the same query and formatting as the bits variant,
     * with PACKETS as the unit. For example, a call with no subnet and set=3 becomes SUBNET_SET
     * scope with second id 3 and pattern as first id.
     */
    @GET
    @Path("/overview/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewPacketsThroughput(@QueryParam("pattern") String pattern,
                                              @QueryParam("set") String set,
                                              @QueryParam("subnet") String subnet,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The same subnet-first precedence as the other overview handlers; keeping the three
        // branches identical across handlers keeps the units comparable for one scope.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // Only the unit differs from overview/bits/throughput/table; the service method and the
        // presenter are shared.
        request.setDataType(MeasurementUnits.PACKETS);

        // A fresh service per call; this resource caches nothing between requests.
        ElasticPatternService elasticPatternService = new ElasticPatternService();
        Table<String, TableHeaders, Double> result = elasticPatternService.getOverviewThroughput(request);
        // The formatted table is rendered with PACKETS still set on the request, so the presenter
        // can tell this output from the bits and flows tables.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET overview/flows/throughput/table: a flow-count throughput table, built by the same steps
     * as the bits and packets variants.
     */
    @GET
    @Path("/overview/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewFlowsThroughput(@QueryParam("pattern") String pattern,
                                              @QueryParam("set") String set,
                                              @QueryParam("subnet") String subnet,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // A subnet value given together with a set value takes precedence, and the set value never
        // reaches the request.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS selects flow counts as the unit; the getOverviewThroughput call below is the same
        // one the bits and packets handlers make.
        request.setDataType(MeasurementUnits.FLOWS);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // Any exception from the query propagates out through the throws clause, and the JAX-RS
        // runtime decides the response; no 200 is built in that case.
        Table<String, TableHeaders, Double> result = elasticPatternService.getOverviewThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET overview/bits/volume/table: it builds the same request as the bits throughput table but
     * calls getOverviewVolume, so throughput and volume differ only in the service method.
     */
    @GET
    @Path("/overview/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewBitsVolume(@QueryParam("pattern") String pattern,
                                              @QueryParam("set") String set,
                                              @QueryParam("subnet") String subnet,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Scope selection: subnet → SUBNET, else set → SUBNET_SET, else PATTERN with no second id.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // The unit is fixed in code, not taken from the query string, so a client cannot change it
        // on this path.
        request.setDataType(MeasurementUnits.BITS);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The volume query returns the same Table shape as the throughput query, which lets both
        // go through the one presenter method.
        Table<String, TableHeaders, Double> result = elasticPatternService.getOverviewVolume(request);
        // The request goes to the presenter along with the table, so the BITS unit set above
        // travels with the data being formatted.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET overview/packets/volume/table: a packets volume table for the pattern, subnet or set
     * scope.
     */
    @GET
    @Path("/overview/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewPacketsVolume(@QueryParam("pattern") String pattern,
                                              @QueryParam("set") String set,
                                              @QueryParam("subnet") String subnet,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Branch choice example: pattern=5 with no other ids gives PATTERN scope and first id 5;
        // pattern=5&subnet=9 gives SUBNET with ids 5 and 9.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS is the only setting here that differs from the bits and flows volume tables.
        request.setDataType(MeasurementUnits.PACKETS);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getOverviewVolume call as the other two overview volume tables; the unit
        // travels inside the request.
        Table<String, TableHeaders, Double> result = elasticPatternService.getOverviewVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET overview/flows/volume/table: a flow-count volume table, completing the three units of
     * the overview volume tables.
     */
    @GET
    @Path("/overview/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewFlowsVolume(@QueryParam("pattern") String pattern,
                                              @QueryParam("set") String set,
                                              @QueryParam("subnet") String subnet,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Both subnet and set are optional; if both are missing the call still proceeds at pattern
        // level rather than failing.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit; the fields set so far match the bits and packets volume handlers
        // exactly.
        request.setDataType(MeasurementUnits.FLOWS);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The result table is formatted below; this handler does not inspect or filter it.
        Table<String, TableHeaders, Double> result = elasticPatternService.getOverviewVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET overview/bits/throughput/chart: the chart form of the bits throughput overview. It
     * returns time-bucketed data rather than a formatted table string.
     */
    @GET
    @Path("/overview/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewBitsThroughputChart(@QueryParam("pattern") String pattern,
                                              @QueryParam("set") String set,
                                              @QueryParam("subnet") String subnet,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The same subnet-then-set precedence as the table endpoints, so a chart and a table
        // requested with the same parameters cover the same scope.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // The unit is stored on the request for getOverviewThroughputChart, which receives nothing
        // else from this handler.
        request.setDataType(MeasurementUnits.BITS);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The result is a list of date histogram buckets, one list for the whole window.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getOverviewThroughputChart(request);
        // The list itself is the entity; its JSON form comes from whichever message body writer
        // the JAX-RS runtime has for this type and the @Produces media type, not from
        // RestServiceTablePresenter.
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET overview/packets/throughput/chart: packets per time bucket for the chosen scope.
     */
    @GET
    @Path("/overview/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewPacketsThroughputChart(@QueryParam("pattern") String pattern,
                                                @QueryParam("set") String set,
                                                @QueryParam("subnet") String subnet,
                                                @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: subnet=7 with set=3 charts subnet 7 only; remove subnet and the same call
        // charts set 3.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // The only line that sets this chart apart from the bits and flows throughput charts.
        request.setDataType(MeasurementUnits.PACKETS);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getOverviewThroughputChart call as the other throughput charts; the request
        // carries the unit.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getOverviewThroughputChart(request);
        // The bucket list is sent unformatted, so any client-side labels or scaling must come from
        // the bucket fields themselves.
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET overview/flows/throughput/chart: flow counts per time bucket.
     */
    @GET
    @Path("/overview/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewFlowsThroughputChart(@QueryParam("pattern") String pattern,
                                                     @QueryParam("set") String set,
                                                     @QueryParam("subnet") String subnet,
                                                     @QueryParam("fromTime") String fromTime,
                                                     @QueryParam("toTime") String toTime) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The scope rules match those of every overview handler above, which keeps the table and
        // chart endpoints interchangeable for one pattern.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit for the histogram.
        request.setDataType(MeasurementUnits.FLOWS);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // Exceptions from the chart query leave through the throws clause without a response being
        // built here.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getOverviewThroughputChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET overview/bits/volume/chart: volume buckets rather than date histogram buckets, returned
     * by a separate chart method from the throughput charts.
     */
    @GET
    @Path("/overview/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewBitsVolumeChart(@QueryParam("pattern") String pattern,
                                                     @QueryParam("set") String set,
                                                     @QueryParam("subnet") String subnet,
                                                     @QueryParam("fromTime") String fromTime,
                                                     @QueryParam("toTime") String toTime) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // A present subnet puts the request in SUBNET scope with the subnet id as second id; set
        // is consulted only when subnet is absent.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit for the volume chart.
        request.setDataType(MeasurementUnits.BITS);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // Volume charts return NetflowExporterVolumeBucket items, while the throughput charts
        // return NetflowExporterDateHistogramBucket, so clients must expect different element
        // shapes for the two chart kinds.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getOverviewVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET overview/packets/volume/chart: packets volume buckets for the chosen scope.
     */
    @GET
    @Path("/overview/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewPacketsVolumeChart(@QueryParam("pattern") String pattern,
                                                @QueryParam("set") String set,
                                                @QueryParam("subnet") String subnet,
                                                @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Precedence example: pattern=5&set=3 with no subnet gives SUBNET_SET, first id 5 and
        // second id 3.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS is the only difference from the bits and flows volume charts.
        request.setDataType(MeasurementUnits.PACKETS);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The volume bucket list is sent directly as the entity below.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getOverviewVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET overview/flows/volume/chart: flow-count volume buckets, the last of the overview
     * endpoints.
     */
    @GET
    @Path("/overview/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getOverviewFlowsVolumeChart(@QueryParam("pattern") String pattern,
                                                   @QueryParam("set") String set,
                                                   @QueryParam("subnet") String subnet,
                                                   @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // With neither subnet nor set, the chart covers the pattern as a whole.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit of the volume buckets.
        request.setDataType(MeasurementUnits.FLOWS);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getOverviewVolumeChart call as the bits and packets volume charts.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getOverviewVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

//protocol methods

    @GET
    @Path("protocol/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolBitsThroughput(@QueryParam("pattern") String pattern,
                                             @QueryParam("set") String set,
                                             @QueryParam("subnet") String subnet,
                                             @QueryParam("fromTime") String fromTime,
                                             @QueryParam("toTime") String toTime,
                                             @QueryParam("order") String order) throws Exception {

        // GET protocol/bits/throughput/table: a per-protocol bits throughput table. Unlike the
        // overview handlers, the protocol handlers also take an order parameter and copy it onto
        // the request; trafficType is not accepted here.
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Scope precedence is the same as in the overview handlers: subnet=7&set=3 yields SUBNET
        // with second id 7.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit; the order and unit are independent fields of the request.
        request.setDataType(MeasurementUnits.BITS);
        // The order text is copied verbatim with no validation. An absent order leaves null on the
        // request, and the service decides what any given value means.
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The protocol breakdown comes from its own service method; the rest of the pipeline
        // matches the overview tables.
        Table<String, TableHeaders, Double> result = elasticPatternService.getProtocolThroughput(request);
        // The request passed here now carries order as well, so the presenter sees the same
        // ordering choice the query used.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET protocol/flows/throughput/table: per-protocol flow counts as throughput, with the same
     * optional order parameter.
     */
    @GET
    @Path("protocol/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolFlowsThroughput(@QueryParam("pattern") String pattern,
                                              @QueryParam("set") String set,
                                              @QueryParam("subnet") String subnet,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime,
                                               @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // A subnet value overrides a set value, and the pattern alone is used when both are
        // missing.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit; compared with the bits handler above, only this line differs.
        request.setDataType(MeasurementUnits.FLOWS);
        // Order is forwarded as sent; two calls differing only in order reach the same service
        // method.
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getProtocolThroughput call as the bits and packets protocol tables.
        Table<String, TableHeaders, Double> result = elasticPatternService.getProtocolThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET protocol/packets/throughput/table: per-protocol packets throughput, ordered by the
     * optional order parameter.
     */
    @GET
    @Path("protocol/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolPacketsThroughput(@QueryParam("pattern") String pattern,
                                              @QueryParam("set") String set,
                                              @QueryParam("subnet") String subnet,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime,
                                              @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: pattern=5&subnet=9&set=3 gives SUBNET scope with ids 5 and 9; the set is
        // ignored.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        // Order is set after the unit; the two setters are independent, so their order here does
        // not matter.
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        Table<String, TableHeaders, Double> result = elasticPatternService.getProtocolThroughput(request);
        // The presenter call matches the other protocol tables; with order set on the request, the
        // table and its ordering reach the presenter together.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET protocol/bits/volume/table: a per-protocol bits volume table with the optional order.
     */
    @GET
    @Path("protocol/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolBitsVolume(@QueryParam("pattern") String pattern,
                                             @QueryParam("set") String set,
                                             @QueryParam("subnet") String subnet,
                                             @QueryParam("fromTime") String fromTime,
                                             @QueryParam("toTime") String toTime,
                                             @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Subnet takes precedence over set, as in every handler that accepts both.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS for the volume query.
        request.setDataType(MeasurementUnits.BITS);
        // A missing order leaves null on the request rather than a default chosen here.
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The volume counterpart of getProtocolThroughput, returning the same Table shape.
        Table<String, TableHeaders, Double> result = elasticPatternService.getProtocolVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET protocol/packets/volume/table: per-protocol packets volume.
     */
    @GET
    @Path("protocol/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolPacketsVolume(@QueryParam("pattern") String pattern,
                                              @QueryParam("set") String set,
                                              @QueryParam("subnet") String subnet,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime,
                                              @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: set=3 alone gives SUBNET_SET with second id 3; adding subnet=9 switches the
        // scope to SUBNET 9.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getProtocolVolume call as the bits and flows protocol volume tables.
        Table<String, TableHeaders, Double> result = elasticPatternService.getProtocolVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET protocol/flows/volume/table: per-protocol flow-count volume.
     */
    @GET
    @Path("protocol/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolFlowsVolume(@QueryParam("pattern") String pattern,
                                            @QueryParam("set") String set,
                                            @QueryParam("subnet") String subnet,
                                            @QueryParam("fromTime") String fromTime,
                                            @QueryParam("toTime") String toTime,
                                            @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Without subnet or set, the table covers the whole pattern.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        // Order travels on the request to both the service call and the presenter below.
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // Any failure in the query propagates as an exception; no partial table is formatted.
        Table<String, TableHeaders, Double> result = elasticPatternService.getProtocolVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET protocol/bits/throughput/chart: per-protocol bits throughput over time, returned as date
     * histogram buckets instead of a formatted table.
     */
    @GET
    @Path("protocol/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolBitsThroughputChart(@QueryParam("pattern") String pattern,
                                                  @QueryParam("set") String set,
                                                  @QueryParam("subnet") String subnet,
                                                  @QueryParam("fromTime") String fromTime,
                                                  @QueryParam("toTime") String toTime,
                                                  @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The same scope rules as the protocol tables, so chart and table calls with the same
        // parameters describe the same traffic.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        // Order is forwarded to the chart query as well; the chart handlers do not sort the
        // returned list themselves.
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The protocol chart query returns the bucket list that is sent below.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getProtocolThroughputChart(request);
        // The list is the entity, with its JSON form left to the runtime's message body writer.
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET protocol/flows/throughput/chart: per-protocol flow counts over time.
     */
    @GET
    @Path("protocol/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolFlowsThroughputChart(@QueryParam("pattern") String pattern,
                                                     @QueryParam("set") String set,
                                                     @QueryParam("subnet") String subnet,
                                                     @QueryParam("fromTime") String fromTime,
                                                     @QueryParam("toTime") String toTime,
                                                    @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: subnet=9 gives SUBNET 9 even if a set is also named.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getProtocolThroughputChart call as the bits and packets protocol charts.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getProtocolThroughputChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET protocol/packets/throughput/chart: per-protocol packet counts over time.
     */
    @GET
    @Path("protocol/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolPacketsThroughputChart(@QueryParam("pattern") String pattern,
                                                     @QueryParam("set") String set,
                                                     @QueryParam("subnet") String subnet,
                                                     @QueryParam("fromTime") String fromTime,
                                                     @QueryParam("toTime") String toTime,
                                                     @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // A missing subnet falls through to the set check, and a missing set falls through to
        // pattern scope.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The histogram bucket list is returned unchanged.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getProtocolThroughputChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET protocol/bits/volume/chart: per-protocol bits volume as volume buckets.
     */
    @GET
    @Path("protocol/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolBitsVolumeChart(@QueryParam("pattern") String pattern,
                                                     @QueryParam("set") String set,
                                                     @QueryParam("subnet") String subnet,
                                                     @QueryParam("fromTime") String fromTime,
                                                     @QueryParam("toTime") String toTime,
                                                     @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Scope precedence: subnet, then set, then the pattern by itself.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // Volume charts return NetflowExporterVolumeBucket items, not the date histogram buckets
        // of the throughput charts.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getProtocolVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET protocol/flows/volume/chart: per-protocol flow-count volume buckets.
     */
    @GET
    @Path("protocol/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolFlowsVolumeChart(@QueryParam("pattern") String pattern,
                                                   @QueryParam("set") String set,
                                                   @QueryParam("subnet") String subnet,
                                                   @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime,
                                                   @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: pattern=5 alone gives PATTERN scope and first id 5, with no second id set.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getProtocolVolumeChart call as the bits and packets protocol volume charts.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getProtocolVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET protocol/packets/volume/chart: per-protocol packets volume buckets, the last protocol
     * endpoint.
     */
    @GET
    @Path("protocol/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProtocolPacketsVolumeChart(@QueryParam("pattern") String pattern,
                                                @QueryParam("set") String set,
                                                @QueryParam("subnet") String subnet,
                                                @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime,
                                                  @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The same branch order as every other protocol handler.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The volume bucket list is sent directly as the entity.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getProtocolVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    //qos
    @GET
    @Path("qos/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosBitsThroughput(@QueryParam("pattern") String pattern,
                                              @QueryParam("set") String set,
                                              @QueryParam("subnet") String subnet,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime,
                                              @QueryParam("order") String order) throws Exception {
        // GET qos/bits/throughput/table: a bits throughput table broken down by QoS. Like the
        // protocol handlers, the qos handlers take order but no trafficType.
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Subnet first, then set, then pattern: subnet=7&set=3 gives SUBNET 7.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        // Order is copied verbatim; the service decides what it means.
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The QoS breakdown comes from getQosThroughput; everything before it matches the protocol
        // handlers.
        Table<String, TableHeaders, Double> result = elasticPatternService.getQosThroughput(request);
        // The presenter receives the order-carrying request together with the QoS table.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET qos/flows/throughput/table: QoS flow-count throughput.
     */
    @GET
    @Path("qos/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosFlowsThroughput(@QueryParam("pattern") String pattern,
                                               @QueryParam("set") String set,
                                               @QueryParam("subnet") String subnet,
                                               @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime,
                                               @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: set=3 without subnet gives SUBNET_SET 3.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getQosThroughput call as the bits and packets QoS tables.
        Table<String, TableHeaders, Double> result = elasticPatternService.getQosThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET qos/packets/throughput/table: QoS packets throughput.
     */
    @GET
    @Path("qos/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosPacketsThroughput(@QueryParam("pattern") String pattern,
                                                 @QueryParam("set") String set,
                                                 @QueryParam("subnet") String subnet,
                                                 @QueryParam("fromTime") String fromTime,
                                                 @QueryParam("toTime") String toTime,
                                                 @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Both narrowing ids are optional; with neither, the pattern is queried as a whole.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // Exceptions from the QoS query propagate without a response being built.
        Table<String, TableHeaders, Double> result = elasticPatternService.getQosThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET qos/bits/volume/table: QoS bits volume with the optional order.
     */
    @GET
    @Path("qos/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosBitsVolume(@QueryParam("pattern") String pattern,
                                         @QueryParam("set") String set,
                                         @QueryParam("subnet") String subnet,
                                         @QueryParam("fromTime") String fromTime,
                                         @QueryParam("toTime") String toTime,
                                         @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Subnet overrides set when both are present.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The volume counterpart of getQosThroughput, with the same Table shape for the presenter.
        Table<String, TableHeaders, Double> result = elasticPatternService.getQosVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET qos/flows/volume/table: QoS flow-count volume.
     */
    @GET
    @Path("qos/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosFlowsVolume(@QueryParam("pattern") String pattern,
                                           @QueryParam("set") String set,
                                           @QueryParam("subnet") String subnet,
                                           @QueryParam("fromTime") String fromTime,
                                           @QueryParam("toTime") String toTime,
                                           @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: pattern=5&subnet=9 gives ids 5 and 9 with SUBNET scope.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getQosVolume call as the bits and packets QoS volume tables.
        Table<String, TableHeaders, Double> result = elasticPatternService.getQosVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET qos/packets/volume/table. PACKETS unit with order, against getQosVolume.
     */
    @GET
    @Path("qos/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosPacketsVolume(@QueryParam("pattern") String pattern,
                                            @QueryParam("set") String set,
                                            @QueryParam("subnet") String subnet,
                                            @QueryParam("fromTime") String fromTime,
                                            @QueryParam("toTime") String toTime,
                                            @QueryParam("order") String order) throws Exception {
        // The request is built by the same steps as the other qos tables; only the unit and the
        // service method vary across them.
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        Table<String, TableHeaders, Double> result = elasticPatternService.getQosVolume(request);
        // With the unit and order both on the request, the presenter sees everything that shaped
        // the query.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET qos/bits/throughput/chart: QoS bits throughput over time as date histogram buckets.
     */
    @GET
    @Path("qos/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosBitsThroughputChart(@QueryParam("pattern") String pattern,
                                               @QueryParam("set") String set,
                                               @QueryParam("subnet") String subnet,
                                               @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime,
                                               @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The same scope rules as the QoS tables.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        // Order is passed to the chart query too; the list below is not reordered here.
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The QoS chart query supplies the bucket list sent as the entity.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getQosThroughputChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET qos/flows/throughput/chart: QoS flow counts over time.
     */
    @GET
    @Path("qos/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosFlowsThroughputChart(@QueryParam("pattern") String pattern,
                                              @QueryParam("set") String set,
                                              @QueryParam("subnet") String subnet,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime,
                                              @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: subnet=9&set=3 charts subnet 9.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getQosThroughputChart call as the bits and packets QoS charts.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getQosThroughputChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET qos/packets/throughput/chart: QoS packet counts over time.
     */
    @GET
    @Path("qos/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosPacketsThroughputChart(@QueryParam("pattern") String pattern,
                                                @QueryParam("set") String set,
                                                @QueryParam("subnet") String subnet,
                                                @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime,
                                                @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // With no subnet or set, the chart covers the pattern.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The histogram bucket list goes out unchanged.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getQosThroughputChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET qos/bits/volume/chart: QoS bits volume as volume buckets.
     */
    @GET
    @Path("qos/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosBitsVolumeChart(@QueryParam("pattern") String pattern,
                                                @QueryParam("set") String set,
                                                @QueryParam("subnet") String subnet,
                                                @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime,
                                                @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Subnet, then set, then pattern alone.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // Volume buckets, not date histogram buckets, come back from the QoS volume chart.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getQosVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET qos/flows/volume/chart: QoS flow-count volume buckets.
     */
    @GET
    @Path("qos/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosFlowsVolumeChart(@QueryParam("pattern") String pattern,
                                                  @QueryParam("set") String set,
                                                  @QueryParam("subnet") String subnet,
                                                  @QueryParam("fromTime") String fromTime,
                                                  @QueryParam("toTime") String toTime,
                                                  @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: set=3 alone gives SUBNET_SET 3.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getQosVolumeChart call as the bits and packets QoS volume charts.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getQosVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET qos/packets/volume/chart: QoS packets volume buckets, the last qos endpoint.
     */
    @GET
    @Path("qos/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQosPacketsVolumeChart(@QueryParam("pattern") String pattern,
                                                   @QueryParam("set") String set,
                                                   @QueryParam("subnet") String subnet,
                                                   @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime,
                                                   @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The same branch order as the rest of the qos handlers.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The list is sent as the entity without formatting.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getQosVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    //as
    @GET
    @Path("as/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsBitsThroughput(@QueryParam("pattern") String pattern,
                                                   @QueryParam("set") String set,
                                                   @QueryParam("subnet") String subnet,
                                                   @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime,
                                                   @QueryParam("trafficType") TrafficType trafficType,
                                                   @QueryParam("order") String order) throws Exception {
        // GET as/bits/throughput/table: a bits throughput table by AS. The as, host and service
        // handlers add a trafficType query parameter of enum type TrafficType. JAX-RS converts it
        // through the enum's static conversion method, passes null when it is absent, and answers
        // 404 before this method runs if conversion fails.
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Subnet first, then set, then pattern: subnet=7&set=3 gives SUBNET 7.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        // A null trafficType is stored as is; no default is chosen here, so the service decides
        // how an absent value is handled.
        request.setTrafficType(trafficType);
        // Order is copied verbatim alongside trafficType.
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The AS breakdown comes from getAsThroughput, which receives the trafficType set above.
        Table<String, TableHeaders, Double> result = elasticPatternService.getAsThroughput(request);
        // The presenter gets the request carrying unit, order and trafficType together with the
        // table.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET as/flows/throughput/table: AS flow-count throughput with optional trafficType and order.
     */
    @GET
    @Path("as/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsFlowsThroughput(@QueryParam("pattern") String pattern,
                                                    @QueryParam("set") String set,
                                                    @QueryParam("subnet") String subnet,
                                                    @QueryParam("fromTime") String fromTime,
                                                    @QueryParam("toTime") String toTime,
                                                    @QueryParam("trafficType") TrafficType trafficType,
                                                    @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: set=3 with no subnet gives SUBNET_SET 3.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        // The converted enum value or null, unchanged.
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getAsThroughput call as the bits and packets AS tables.
        Table<String, TableHeaders, Double> result = elasticPatternService.getAsThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET as/packets/throughput/table. PACKETS unit, with trafficType and order, against
     * getAsThroughput.
     */
    @GET
    @Path("as/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsPacketsThroughput(@QueryParam("pattern") String pattern,
                                                 @QueryParam("set") String set,
                                                 @QueryParam("subnet") String subnet,
                                                 @QueryParam("fromTime") String fromTime,
                                                 @QueryParam("toTime") String toTime,
                                                 @QueryParam("trafficType") TrafficType trafficType,
                                                 @QueryParam("order") String order) throws Exception {
        // Request construction matches as/bits/throughput/table line for line except for the unit.
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        // trafficType has been converted to a TrafficType before this method runs, so an unknown
        // name never reaches this line.
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // Exceptions from the AS query propagate without a response being built.
        Table<String, TableHeaders, Double> result = elasticPatternService.getAsThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET as/bits/volume/table: AS bits volume with optional trafficType and order.
     */
    @GET
    @Path("as/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsBitsVolume(@QueryParam("pattern") String pattern,
                                               @QueryParam("set") String set,
                                               @QueryParam("subnet") String subnet,
                                               @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime,
                                               @QueryParam("trafficType") TrafficType trafficType,
                                               @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Subnet overrides set when both are present.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        // The trafficType value goes to the volume query the same way it goes to the throughput
        // query.
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The volume counterpart of getAsThroughput, with the same Table shape for the presenter.
        Table<String, TableHeaders, Double> result = elasticPatternService.getAsVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET as/flows/volume/table: AS flow-count volume.
     */
    @GET
    @Path("as/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsFlowsVolume(@QueryParam("pattern") String pattern,
                                                @QueryParam("set") String set,
                                                @QueryParam("subnet") String subnet,
                                                @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime,
                                                @QueryParam("trafficType") TrafficType trafficType,
                                                @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: pattern=5 alone gives PATTERN scope with first id 5.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getAsVolume call as the bits and packets AS volume tables.
        Table<String, TableHeaders, Double> result = elasticPatternService.getAsVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET as/packets/volume/table. PACKETS unit, against getAsVolume.
     */
    @GET
    @Path("as/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsPacketsVolume(@QueryParam("pattern") String pattern,
                                             @QueryParam("set") String set,
                                             @QueryParam("subnet") String subnet,
                                             @QueryParam("fromTime") String fromTime,
                                             @QueryParam("toTime") String toTime,
                                             @QueryParam("trafficType") TrafficType trafficType,
                                             @QueryParam("order") String order) throws Exception {
        // The request is built the same way as in the other AS volume tables; trafficType and
        // order follow the unit.
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        // trafficType is set before order; the two are independent, so their order does not
        // matter.
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        Table<String, TableHeaders, Double> result = elasticPatternService.getAsVolume(request);
        // The presenter formats the AS volume table using the same request that drove the query.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET as/bits/throughput/chart: AS bits throughput over time as date histogram buckets.
     */
    @GET
    @Path("as/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsBitsThroughputChart(@QueryParam("pattern") String pattern,
                                              @QueryParam("set") String set,
                                              @QueryParam("subnet") String subnet,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime,
                                              @QueryParam("trafficType") TrafficType trafficType,
                                              @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The same scope rules as the AS tables.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        // trafficType is forwarded to the chart query too.
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The AS chart query supplies the bucket list sent below.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getAsThroughputChart(request);
        // The list goes out as the entity, serialized by the runtime.
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET as/flows/throughput/chart: AS flow counts over time.
     */
    @GET
    @Path("as/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsFlowsThroughputChart(@QueryParam("pattern") String pattern,
                                               @QueryParam("set") String set,
                                               @QueryParam("subnet") String subnet,
                                               @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime,
                                               @QueryParam("trafficType") TrafficType trafficType,
                                               @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: subnet=9&set=3 charts subnet 9.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getAsThroughputChart call as the bits and packets AS charts.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getAsThroughputChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET as/packets/throughput/chart: AS packet counts over time.
     */
    @GET
    @Path("as/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsPacketsThroughputChart(@QueryParam("pattern") String pattern,
                                               @QueryParam("set") String set,
                                               @QueryParam("subnet") String subnet,
                                               @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime,
                                               @QueryParam("trafficType") TrafficType trafficType,
                                                @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // With no subnet or set, the chart covers the pattern.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The histogram bucket list is returned unchanged.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getAsThroughputChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET as/bits/volume/chart: AS bits volume as volume buckets.
     */
    @GET
    @Path("as/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsBitsVolumeChart(@QueryParam("pattern") String pattern,
                                               @QueryParam("set") String set,
                                               @QueryParam("subnet") String subnet,
                                               @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime,
                                           @QueryParam("trafficType") TrafficType trafficType,
                                           @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Subnet, then set, then pattern alone.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // Volume buckets come back from the AS volume chart, not date histogram buckets.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getAsVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET as/flows/volume/chart: AS flow-count volume buckets.
     */
    @GET
    @Path("as/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsFlowsVolumeChart(@QueryParam("pattern") String pattern,
                                                @QueryParam("set") String set,
                                                @QueryParam("subnet") String subnet,
                                                @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime,
                                                @QueryParam("trafficType") TrafficType trafficType,
                                                @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: set=3 alone gives SUBNET_SET 3.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getAsVolumeChart call as the bits and packets AS volume charts.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getAsVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET as/packets/volume/chart: AS packets volume buckets, the last as endpoint.
     */
    @GET
    @Path("as/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAsPacketsVolumeChart(@QueryParam("pattern") String pattern,
                                            @QueryParam("set") String set,
                                            @QueryParam("subnet") String subnet,
                                            @QueryParam("fromTime") String fromTime,
                                            @QueryParam("toTime") String toTime,
                                            @QueryParam("trafficType") TrafficType trafficType,
                                            @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The same branch order as the rest of the as handlers.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The list is sent as the entity without formatting.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getAsVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    //HOST
    @GET
    @Path("host/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostBitsThroughput(@QueryParam("pattern") String pattern,
                                               @QueryParam("set") String set,
                                               @QueryParam("subnet") String subnet,
                                               @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime,
                                               @QueryParam("trafficType") TrafficType trafficType,
                                               @QueryParam("order") String order) throws Exception {
        // GET host/bits/throughput/table: a bits throughput table by host, with the same optional
        // trafficType and order as the AS handlers. An unconvertible trafficType fails at binding
        // with 404, and an absent one arrives as null.
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Subnet first, then set, then pattern: subnet=7&set=3 gives SUBNET 7.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        // The trafficType value, null included, is stored without a default.
        request.setTrafficType(trafficType);
        // Order is copied verbatim.
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The host breakdown comes from getHostThroughput.
        Table<String, TableHeaders, Double> result = elasticPatternService.getHostThroughput(request);
        // The presenter receives the same request that shaped the host query.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET host/flows/throughput/table: host flow-count throughput.
     */
    @GET
    @Path("host/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostFlowsThroughput(@QueryParam("pattern") String pattern,
                                                @QueryParam("set") String set,
                                                @QueryParam("subnet") String subnet,
                                                @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime,
                                                @QueryParam("trafficType") TrafficType trafficType,
                                                @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: set=3 with no subnet gives SUBNET_SET 3.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getHostThroughput call as the bits and packets host tables.
        Table<String, TableHeaders, Double> result = elasticPatternService.getHostThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET host/packets/throughput/table: host packets throughput.
     */
    @GET
    @Path("host/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostPacketsThroughput(@QueryParam("pattern") String pattern,
                                                     @QueryParam("set") String set,
                                                     @QueryParam("subnet") String subnet,
                                                     @QueryParam("fromTime") String fromTime,
                                                     @QueryParam("toTime") String toTime,
                                                     @QueryParam("trafficType") TrafficType trafficType,
                                                     @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Both narrowing ids are optional; with neither, the pattern is queried as a whole.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // Exceptions from the host query propagate without a response being built.
        Table<String, TableHeaders, Double> result = elasticPatternService.getHostThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET host/bits/volume/table: host bits volume with optional trafficType and order.
     */
    @GET
    @Path("host/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostBitsVolume(@QueryParam("pattern") String pattern,
                                       @QueryParam("set") String set,
                                       @QueryParam("subnet") String subnet,
                                       @QueryParam("fromTime") String fromTime,
                                       @QueryParam("toTime") String toTime,
                                       @QueryParam("trafficType") TrafficType trafficType,
                                       @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Subnet overrides set when both are present.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The volume counterpart of getHostThroughput, with the same Table shape for the
        // presenter.
        Table<String, TableHeaders, Double> result = elasticPatternService.getHostVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET host/flows/volume/table: host flow-count volume.
     */
    @GET
    @Path("host/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostFlowsVolume(@QueryParam("pattern") String pattern,
                                        @QueryParam("set") String set,
                                        @QueryParam("subnet") String subnet,
                                        @QueryParam("fromTime") String fromTime,
                                        @QueryParam("toTime") String toTime,
                                        @QueryParam("trafficType") TrafficType trafficType,
                                        @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: pattern=5&subnet=9 gives ids 5 and 9 with SUBNET scope.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getHostVolume call as the bits and packets host volume tables.
        Table<String, TableHeaders, Double> result = elasticPatternService.getHostVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET host/packets/volume/table: host packets volume.
     */
    @GET
    @Path("host/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostPacketsVolume(@QueryParam("pattern") String pattern,
                                              @QueryParam("set") String set,
                                              @QueryParam("subnet") String subnet,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime,
                                              @QueryParam("trafficType") TrafficType trafficType,
                                              @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The same branch order as every other host handler.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The result table is handed straight to the presenter.
        Table<String, TableHeaders, Double> result = elasticPatternService.getHostVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET host/bits/throughput/chart: host bits throughput over time as date histogram buckets.
     */
    @GET
    @Path("host/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostBitsThroughputChart(@QueryParam("pattern") String pattern,
                                                  @QueryParam("set") String set,
                                                  @QueryParam("subnet") String subnet,
                                                  @QueryParam("fromTime") String fromTime,
                                                  @QueryParam("toTime") String toTime,
                                                  @QueryParam("trafficType") TrafficType trafficType,
                                                  @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The same scope rules as the host tables.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        // trafficType is forwarded to the chart query as well.
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The host chart query supplies the bucket list sent below.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getHostThroughputChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET host/flows/throughput/chart: host flow counts over time.
     */
    @GET
    @Path("host/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostFlowsThroughputChart(@QueryParam("pattern") String pattern,
                                                 @QueryParam("set") String set,
                                                 @QueryParam("subnet") String subnet,
                                                 @QueryParam("fromTime") String fromTime,
                                                 @QueryParam("toTime") String toTime,
                                                 @QueryParam("trafficType") TrafficType trafficType,
                                                 @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: subnet=9&set=3 charts subnet 9.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getHostThroughputChart call as the bits and packets host charts.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getHostThroughputChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET host/packets/throughput/chart: host packet counts over time.
     */
    @GET
    @Path("host/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostPacketsThroughputChart(@QueryParam("pattern") String pattern,
                                                @QueryParam("set") String set,
                                                @QueryParam("subnet") String subnet,
                                                @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime,
                                                @QueryParam("trafficType") TrafficType trafficType,
                                                @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // With no subnet or set, the chart covers the pattern.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The histogram bucket list goes out unchanged.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getHostThroughputChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET host/bits/volume/chart: host bits volume as volume buckets.
     */
    @GET
    @Path("host/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostBitsVolumeChart(@QueryParam("pattern") String pattern,
                                                @QueryParam("set") String set,
                                                @QueryParam("subnet") String subnet,
                                                @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime,
                                           @QueryParam("trafficType") TrafficType trafficType,
                                           @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Subnet, then set, then pattern alone.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // Volume buckets come back from the host volume chart.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getHostVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET host/flows/volume/chart: host flow-count volume buckets.
     */
    @GET
    @Path("host/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostFlowsVolumeChart(@QueryParam("pattern") String pattern,
                                              @QueryParam("set") String set,
                                              @QueryParam("subnet") String subnet,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime,
                                              @QueryParam("trafficType") TrafficType trafficType,
                                              @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: set=3 alone gives SUBNET_SET 3.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getHostVolumeChart call as the bits and packets host volume charts.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getHostVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET host/packets/volume/chart: host packets volume buckets, the last host endpoint.
     */
    @GET
    @Path("host/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHostPacketsVolumeChart(@QueryParam("pattern") String pattern,
                                              @QueryParam("set") String set,
                                              @QueryParam("subnet") String subnet,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime,
                                              @QueryParam("trafficType") TrafficType trafficType,
                                              @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The same branch order as the rest of the host handlers.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The list is sent as the entity without formatting.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getHostVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    //SERVICE
    @GET
    @Path("service/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServiceBitsThroughput(@QueryParam("pattern") String pattern,
                                          @QueryParam("set") String set,
                                          @QueryParam("subnet") String subnet,
                                          @QueryParam("fromTime") String fromTime,
                                          @QueryParam("toTime") String toTime,
                                          @QueryParam("trafficType") TrafficType trafficType,
                                          @QueryParam("order") String order) throws Exception {
        // GET service/bits/throughput/table: a bits throughput table by service, with the optional
        // trafficType and order shared by the as and host handlers.
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Subnet first, then set, then pattern: subnet=7&set=3 gives SUBNET 7.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        // trafficType is stored as bound: an enum value, or null when absent.
        request.setTrafficType(trafficType);
        // Order is copied verbatim.
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The service breakdown comes from getServiceThroughput.
        Table<String, TableHeaders, Double> result = elasticPatternService.getServiceThroughput(request);
        // The presenter receives the request together with the service table.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET service/flows/throughput/table: service flow-count throughput.
     */
    @GET
    @Path("service/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServiceFlowsThroughput(@QueryParam("pattern") String pattern,
                                           @QueryParam("set") String set,
                                           @QueryParam("subnet") String subnet,
                                           @QueryParam("fromTime") String fromTime,
                                           @QueryParam("toTime") String toTime,
                                           @QueryParam("trafficType") TrafficType trafficType,
                                           @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: set=3 with no subnet gives SUBNET_SET 3.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getServiceThroughput call as the bits and packets service tables.
        Table<String, TableHeaders, Double> result = elasticPatternService.getServiceThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET service/packets/throughput/table: service packets throughput.
     */
    @GET
    @Path("service/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServicePacketsThroughput(@QueryParam("pattern") String pattern,
                                              @QueryParam("set") String set,
                                              @QueryParam("subnet") String subnet,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime,
                                              @QueryParam("trafficType") TrafficType trafficType,
                                              @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Both narrowing ids are optional; with neither, the pattern is queried as a whole.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // Exceptions from the query propagate without a response being built.
        Table<String, TableHeaders, Double> result = elasticPatternService.getServiceThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET service/bits/volume/table: service bits volume with optional trafficType and order.
     */
    @GET
    @Path("service/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServiceBitsVolume(@QueryParam("pattern") String pattern,
                                     @QueryParam("set") String set,
                                     @QueryParam("subnet") String subnet,
                                     @QueryParam("fromTime") String fromTime,
                                     @QueryParam("toTime") String toTime,
                                     @QueryParam("trafficType") TrafficType trafficType,
                                     @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Subnet overrides set when both are present.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The volume counterpart of getServiceThroughput, with the same Table shape for the
        // presenter.
        Table<String, TableHeaders, Double> result = elasticPatternService.getServiceVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET service/flows/volume/table: service flow-count volume.
     */
    @GET
    @Path("service/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServiceFlowsVolume(@QueryParam("pattern") String pattern,
                                      @QueryParam("set") String set,
                                      @QueryParam("subnet") String subnet,
                                      @QueryParam("fromTime") String fromTime,
                                      @QueryParam("toTime") String toTime,
                                      @QueryParam("trafficType") TrafficType trafficType,
                                      @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: pattern=5&subnet=9 gives ids 5 and 9 with SUBNET scope.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getServiceVolume call as the bits and packets service volume tables.
        Table<String, TableHeaders, Double> result = elasticPatternService.getServiceVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET service/packets/volume/table: service packets volume.
     */
    @GET
    @Path("service/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServicePacketsVolume(@QueryParam("pattern") String pattern,
                                          @QueryParam("set") String set,
                                          @QueryParam("subnet") String subnet,
                                          @QueryParam("fromTime") String fromTime,
                                          @QueryParam("toTime") String toTime,
                                          @QueryParam("trafficType") TrafficType trafficType,
                                          @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The same branch order as every other service handler.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The result table is handed straight to the presenter.
        Table<String, TableHeaders, Double> result = elasticPatternService.getServiceVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET service/bits/throughput/chart: service bits throughput over time as date histogram
     * buckets.
     */
    @GET
    @Path("service/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServiceBitsThroughputChart(@QueryParam("pattern") String pattern,
                                                @QueryParam("set") String set,
                                                @QueryParam("subnet") String subnet,
                                                @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime,
                                                @QueryParam("trafficType") TrafficType trafficType,
                                                @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The same scope rules as the service tables.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        // trafficType is forwarded to the chart query too.
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The service chart query supplies the bucket list sent below.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getServiceThroughputChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET service/flows/throughput/chart: service flow counts over time.
     */
    @GET
    @Path("service/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServiceFlowsThroughputChart(@QueryParam("pattern") String pattern,
                                                 @QueryParam("set") String set,
                                                 @QueryParam("subnet") String subnet,
                                                 @QueryParam("fromTime") String fromTime,
                                                 @QueryParam("toTime") String toTime,
                                                 @QueryParam("trafficType") TrafficType trafficType,
                                                 @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: subnet=9&set=3 charts subnet 9.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getServiceThroughputChart call as the bits and packets service charts.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getServiceThroughputChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET service/packets/throughput/chart: service packet counts over time.
     */
    @GET
    @Path("service/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServicePacketsThroughputChart(@QueryParam("pattern") String pattern,
                                                @QueryParam("set") String set,
                                                @QueryParam("subnet") String subnet,
                                                @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime,
                                                @QueryParam("trafficType") TrafficType trafficType,
                                                @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // With no subnet or set, the chart covers the pattern.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The histogram bucket list goes out unchanged.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getServiceThroughputChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET service/bits/volume/chart: service bits volume as volume buckets.
     */
    @GET
    @Path("service/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServiceBitsVolumeChart(@QueryParam("pattern") String pattern,
                                                @QueryParam("set") String set,
                                                @QueryParam("subnet") String subnet,
                                                @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime,
                                              @QueryParam("trafficType") TrafficType trafficType,
                                              @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Subnet, then set, then pattern alone.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // Volume buckets come back from the service volume chart.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getServiceVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET service/flows/volume/chart: service flow-count volume buckets.
     */
    @GET
    @Path("service/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServiceFlowsVolumeChart(@QueryParam("pattern") String pattern,
                                                 @QueryParam("set") String set,
                                                 @QueryParam("subnet") String subnet,
                                                 @QueryParam("fromTime") String fromTime,
                                                 @QueryParam("toTime") String toTime,
                                                 @QueryParam("trafficType") TrafficType trafficType,
                                                 @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: set=3 alone gives SUBNET_SET 3.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getServiceVolumeChart call as the bits and packets service volume charts.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getServiceVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET service/packets/volume/chart: service packets volume buckets, the last service endpoint.
     */
    @GET
    @Path("service/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServicePacketsVolumeChart(@QueryParam("pattern") String pattern,
                                               @QueryParam("set") String set,
                                               @QueryParam("subnet") String subnet,
                                               @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime,
                                               @QueryParam("trafficType") TrafficType trafficType,
                                               @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The same branch order as the rest of the service handlers.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setTrafficType(trafficType);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The list is sent as the entity without formatting.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getServiceVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    //CONVERSATION
    @GET
    @Path("conversation/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationBitsThroughput(@QueryParam("pattern") String pattern,
                                                @QueryParam("set") String set,
                                                @QueryParam("subnet") String subnet,
                                                @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime,
                                                @QueryParam("order") String order) throws Exception {
        // GET conversation/bits/throughput/table: a bits throughput table by conversation. The
        // conversation handlers take order but not trafficType, so the request's traffic type
        // stays at its initial value.
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Subnet first, then set, then pattern: subnet=7&set=3 gives SUBNET 7.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        // Order is copied verbatim and interpreted by the service.
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The conversation breakdown comes from getConversationThroughput.
        Table<String, TableHeaders, Double> result = elasticPatternService.getConversationThroughput(request);
        // The presenter receives the order-carrying request with the table.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET conversation/flows/throughput/table: conversation flow-count throughput.
     */
    @GET
    @Path("conversation/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationFlowsThroughput(@QueryParam("pattern") String pattern,
                                              @QueryParam("set") String set,
                                              @QueryParam("subnet") String subnet,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime,
                                              @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: set=3 with no subnet gives SUBNET_SET 3.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getConversationThroughput call as the bits and packets conversation tables.
        Table<String, TableHeaders, Double> result = elasticPatternService.getConversationThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET conversation/packets/throughput/table: conversation packets throughput.
     */
    @GET
    @Path("conversation/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationPacketsThroughput(@QueryParam("pattern") String pattern,
                                                  @QueryParam("set") String set,
                                                  @QueryParam("subnet") String subnet,
                                                  @QueryParam("fromTime") String fromTime,
                                                  @QueryParam("toTime") String toTime,
                                                  @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Both narrowing ids are optional; with neither, the pattern is queried as a whole.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // Exceptions from the query propagate without a response being built.
        Table<String, TableHeaders, Double> result = elasticPatternService.getConversationThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET conversation/bits/volume/table: conversation bits volume with optional order.
     */
    @GET
    @Path("conversation/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationBitsVolume(@QueryParam("pattern") String pattern,
                                           @QueryParam("set") String set,
                                           @QueryParam("subnet") String subnet,
                                           @QueryParam("fromTime") String fromTime,
                                           @QueryParam("toTime") String toTime,
                                           @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Subnet overrides set when both are present.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The volume counterpart of getConversationThroughput, with the same Table shape.
        Table<String, TableHeaders, Double> result = elasticPatternService.getConversationVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET conversation/flows/volume/table: conversation flow-count volume.
     */
    @GET
    @Path("conversation/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationFlowsVolume(@QueryParam("pattern") String pattern,
                                           @QueryParam("set") String set,
                                           @QueryParam("subnet") String subnet,
                                           @QueryParam("fromTime") String fromTime,
                                           @QueryParam("toTime") String toTime,
                                           @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: pattern=5&subnet=9 gives ids 5 and 9 with SUBNET scope.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getConversationVolume call as the bits and packets conversation volume tables.
        Table<String, TableHeaders, Double> result = elasticPatternService.getConversationVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET conversation/packets/volume/table: conversation packets volume.
     */
    @GET
    @Path("conversation/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationPacketsVolume(@QueryParam("pattern") String pattern,
                                               @QueryParam("set") String set,
                                               @QueryParam("subnet") String subnet,
                                               @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime,
                                               @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The same branch order as every other conversation handler.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The result table is handed straight to the presenter.
        Table<String, TableHeaders, Double> result = elasticPatternService.getConversationVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    @GET
    @Path("conversation/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationBitsVolumeChart(@QueryParam("pattern") String pattern,
                                                @QueryParam("set") String set,
                                                @QueryParam("subnet") String subnet,
                                                @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime,
                                                 @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The same scope rules as the conversation tables.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The conversation volume chart query supplies the volume bucket list.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getConversationVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET conversation/flows/volume/chart: conversation flow-count volume buckets.
     */
    @GET
    @Path("conversation/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationFlowsVolumeChart(@QueryParam("pattern") String pattern,
                                                   @QueryParam("set") String set,
                                                   @QueryParam("subnet") String subnet,
                                                   @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime,
                                                    @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: subnet=9&set=3 charts subnet 9.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getConversationVolumeChart call as the bits and packets conversation volume
        // charts.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getConversationVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET conversation/packets/volume/chart: conversation packets volume buckets.
     */
    @GET
    @Path("conversation/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationPacketsVolumeChart(@QueryParam("pattern") String pattern,
                                                @QueryParam("set") String set,
                                                @QueryParam("subnet") String subnet,
                                                @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime,
                                                @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // With no subnet or set, the chart covers the pattern.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The list is sent as the entity without formatting.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getConversationVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET conversation/bits/throughput/chart: conversation bits throughput over time as date
     * histogram buckets.
     */
    @GET
    @Path("conversation/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationBitsThroughputChart(@QueryParam("pattern") String pattern,
                                                  @QueryParam("set") String set,
                                                  @QueryParam("subnet") String subnet,
                                                  @QueryParam("fromTime") String fromTime,
                                                  @QueryParam("toTime") String toTime,
                                                   @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Subnet, then set, then pattern alone.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The conversation throughput chart returns date histogram buckets, not the volume buckets
        // of the charts above.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getConversationThroughputChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET conversation/flows/throughput/chart: conversation flow counts over time.
     */
    @GET
    @Path("conversation/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationFlowsThroughputChart(@QueryParam("pattern") String pattern,
                                                    @QueryParam("set") String set,
                                                    @QueryParam("subnet") String subnet,
                                                    @QueryParam("fromTime") String fromTime,
                                                    @QueryParam("toTime") String toTime,
                                                     @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: set=3 alone gives SUBNET_SET 3.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getConversationThroughputChart call as the bits and packets conversation
        // charts.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getConversationThroughputChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET conversation/packets/throughput/chart: conversation packet counts over time, the last
     * conversation endpoint.
     */
    @GET
    @Path("conversation/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversationPacketsThroughputChart(@QueryParam("pattern") String pattern,
                                                @QueryParam("set") String set,
                                                @QueryParam("subnet") String subnet,
                                                @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime,
                                                @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The same branch order as the rest of the conversation handlers.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The histogram bucket list goes out unchanged.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getConversationThroughputChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    //SUBNETS
    @GET
    @Path("subnet/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSubnetBitsThroughput(@QueryParam("pattern") String pattern,
                                                  @QueryParam("subnet") String subnet,
                                                  @QueryParam("fromTime") String fromTime,
                                                  @QueryParam("toTime") String toTime,
                                                  @QueryParam("order") String order) throws Exception {
        // GET subnet/bits/throughput/table: a bits throughput table for the subnet dimension.
        // These handlers declare no set parameter, so a set value in the query string is never
        // bound, and the scope is either SUBNET or PATTERN. For example, pattern=5&set=3 gives
        // PATTERN scope with first id 5.
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The branch is chosen by subnet alone: present gives SUBNET with the subnet as second id,
        // absent leaves pattern scope.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else {
            // Without a subnet the second id is never set, so the subnet breakdown is asked for
            // across the whole pattern.
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        // Order is copied verbatim; trafficType is not accepted by the subnet handlers.
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The subnet breakdown comes from getSubnetThroughput.
        Table<String, TableHeaders, Double> result = elasticPatternService.getSubnetThroughput(request);
        // The presenter receives the request with its SUBNET or PATTERN scope and the table.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET subnet/flows/throughput/table: subnet flow-count throughput.
     */
    @GET
    @Path("subnet/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSubnetFlowsThroughput(@QueryParam("pattern") String pattern,
                                                   @QueryParam("subnet") String subnet,
                                                   @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime,
                                                   @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: pattern=5&subnet=9 gives SUBNET scope with ids 5 and 9.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getSubnetThroughput call as the bits and packets subnet tables.
        Table<String, TableHeaders, Double> result = elasticPatternService.getSubnetThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET subnet/packets/throughput/table: subnet packets throughput.
     */
    @GET
    @Path("subnet/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSubnetPacketsThroughput(@QueryParam("pattern") String pattern,
                                                     @QueryParam("subnet") String subnet,
                                                     @QueryParam("fromTime") String fromTime,
                                                     @QueryParam("toTime") String toTime,
                                                     @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // A set parameter cannot reach this branch, since the method does not bind one.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // Exceptions from the query propagate without a response being built.
        Table<String, TableHeaders, Double> result = elasticPatternService.getSubnetThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET subnet/bits/volume/table: subnet bits volume with the optional order.
     */
    @GET
    @Path("subnet/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSubnetBitsVolume(@QueryParam("pattern") String pattern,
                                              @QueryParam("subnet") String subnet,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime,
                                              @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // SUBNET when a subnet is given, PATTERN otherwise.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The volume counterpart of getSubnetThroughput, with the same Table shape for the
        // presenter.
        Table<String, TableHeaders, Double> result = elasticPatternService.getSubnetVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET subnet/packets/volume/table: subnet packets volume.
     */
    @GET
    @Path("subnet/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSubnetPacketsVolume(@QueryParam("pattern") String pattern,
                                                 @QueryParam("subnet") String subnet,
                                                 @QueryParam("fromTime") String fromTime,
                                                 @QueryParam("toTime") String toTime,
                                                 @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: pattern=5 alone gives PATTERN scope with first id 5.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getSubnetVolume call as the bits and flows subnet volume tables.
        Table<String, TableHeaders, Double> result = elasticPatternService.getSubnetVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET subnet/flows/volume/table: subnet flow-count volume.
     */
    @GET
    @Path("subnet/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSubnetFlowsVolume(@QueryParam("pattern") String pattern,
                                               @QueryParam("subnet") String subnet,
                                               @QueryParam("fromTime") String fromTime,
                                               @QueryParam("toTime") String toTime,
                                               @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The same two-way branch as the other subnet handlers.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The result table is handed straight to the presenter.
        Table<String, TableHeaders, Double> result = elasticPatternService.getSubnetVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET subnet/bits/throughput/chart: subnet bits throughput over time as date histogram
     * buckets.
     */
    @GET
    @Path("subnet/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSubnetBitsThroughputChart(@QueryParam("pattern") String pattern,
                                                @QueryParam("subnet") String subnet,
                                                @QueryParam("fromTime") String fromTime,
                                                @QueryParam("toTime") String toTime,
                                                 @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Only subnet decides the scope here; there is no set branch.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The subnet chart query supplies the bucket list sent below.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getSubnetThroughputChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET subnet/flows/throughput/chart: subnet flow counts over time.
     */
    @GET
    @Path("subnet/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSubnetFlowsThroughputChart(@QueryParam("pattern") String pattern,
                                                    @QueryParam("subnet") String subnet,
                                                    @QueryParam("fromTime") String fromTime,
                                                    @QueryParam("toTime") String toTime,
                                                     @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: subnet=9 gives SUBNET 9; without it the chart covers the pattern.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getSubnetThroughputChart call as the bits and packets subnet charts.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getSubnetThroughputChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET subnet/packets/throughput/chart: subnet packet counts over time.
     */
    @GET
    @Path("subnet/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSubnetPacketsThroughputChart(@QueryParam("pattern") String pattern,
                                                  @QueryParam("subnet") String subnet,
                                                  @QueryParam("fromTime") String fromTime,
                                                  @QueryParam("toTime") String toTime,
                                                  @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // SUBNET or PATTERN, chosen by whether subnet is null.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The histogram bucket list goes out unchanged.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getSubnetThroughputChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET subnet/bits/volume/chart: subnet bits volume as volume buckets.
     */
    @GET
    @Path("subnet/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSubnetBitsVolumeChart(@QueryParam("pattern") String pattern,
                                                   @QueryParam("subnet") String subnet,
                                                   @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime,
                                                    @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The same two-way branch as the subnet tables.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // Volume buckets come back from the subnet volume chart.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getSubnetVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET subnet/flows/volume/chart: subnet flow-count volume buckets.
     */
    @GET
    @Path("subnet/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSubnetFlowsVolumeChart(@QueryParam("pattern") String pattern,
                                                    @QueryParam("subnet") String subnet,
                                                    @QueryParam("fromTime") String fromTime,
                                                    @QueryParam("toTime") String toTime,
                                                     @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: pattern=5&subnet=9 gives ids 5 and 9.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getSubnetVolumeChart call as the bits and packets subnet volume charts.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getSubnetVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET subnet/packets/volume/chart: subnet packets volume buckets, the last subnet endpoint.
     */
    @GET
    @Path("subnet/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSubnetPacketsVolumeChart(@QueryParam("pattern") String pattern,
                                                    @QueryParam("subnet") String subnet,
                                                    @QueryParam("fromTime") String fromTime,
                                                    @QueryParam("toTime") String toTime,
                                                    @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The same branch as the rest of the subnet handlers.
        if (subnet != null) {
            request.setSecondId(subnet);
            request.setConfigurationType(ConfigurationType.SUBNET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The list is sent as the entity without formatting.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getSubnetVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    //SETS
    @GET
    @Path("set/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSetBitsThroughput(@QueryParam("pattern") String pattern,
                                                  @QueryParam("set") String set,
                                                  @QueryParam("fromTime") String fromTime,
                                                  @QueryParam("toTime") String toTime,
                                                  @QueryParam("order") String order) throws Exception {
        // GET set/bits/throughput/table: a bits throughput table for the set dimension. These
        // handlers bind set but not subnet, so a subnet in the query string is ignored and the
        // scope is either SUBNET_SET or PATTERN. For example, pattern=5&subnet=9 gives PATTERN
        // scope with first id 5.
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // A present set gives SUBNET_SET with the set as second id; there is no subnet branch to
        // take precedence.
        if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            // Without a set the second id stays unset and the breakdown covers the whole pattern.
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        // Order is copied verbatim; trafficType is not accepted by the set handlers.
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The set breakdown comes from getSetThroughput.
        Table<String, TableHeaders, Double> result = elasticPatternService.getSetThroughput(request);
        // The presenter receives the request with its SUBNET_SET or PATTERN scope and the table.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET set/flows/throughput/table: set flow-count throughput.
     */
    @GET
    @Path("set/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSetFlowsThroughput(@QueryParam("pattern") String pattern,
                                                   @QueryParam("set") String set,
                                                   @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime,
                                                   @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: pattern=5&set=3 gives SUBNET_SET with ids 5 and 3.
        if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getSetThroughput call as the bits and packets set tables.
        Table<String, TableHeaders, Double> result = elasticPatternService.getSetThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET set/packets/throughput/table: set packets throughput.
     */
    @GET
    @Path("set/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSetPacketsThroughput(@QueryParam("pattern") String pattern,
                                                     @QueryParam("set") String set,
                                                     @QueryParam("fromTime") String fromTime,
                                                     @QueryParam("toTime") String toTime,
                                                     @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // A subnet parameter cannot reach this branch, since the method does not bind one.
        if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // Exceptions from the query propagate without a response being built.
        Table<String, TableHeaders, Double> result = elasticPatternService.getSetThroughput(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET set/bits/volume/table: set bits volume with the optional order.
     */
    @GET
    @Path("set/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSetBitsVolume(@QueryParam("pattern") String pattern,
                                              @QueryParam("set") String set,
                                              @QueryParam("fromTime") String fromTime,
                                              @QueryParam("toTime") String toTime,
                                              @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // SUBNET_SET when a set is given, PATTERN otherwise.
        if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The volume counterpart of getSetThroughput, with the same Table shape for the presenter.
        Table<String, TableHeaders, Double> result = elasticPatternService.getSetVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET set/packets/volume/table: set packets volume.
     */
    @GET
    @Path("set/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSetPacketsVolume(@QueryParam("pattern") String pattern,
                                                 @QueryParam("set") String set,
                                                 @QueryParam("fromTime") String fromTime,
                                                 @QueryParam("toTime") String toTime,
                                                 @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: pattern=5 alone gives PATTERN scope with first id 5.
        if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getSetVolume call as the bits and flows set volume tables.
        Table<String, TableHeaders, Double> result = elasticPatternService.getSetVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET set/flows/volume/table: set flow-count volume.
     */
    @GET
    @Path("set/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSetFlowsVolume(@QueryParam("pattern") String pattern,
                                                   @QueryParam("set") String set,
                                                   @QueryParam("fromTime") String fromTime,
                                                   @QueryParam("toTime") String toTime,
                                                   @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The same two-way branch as the other set handlers.
        if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The result table is handed straight to the presenter.
        Table<String, TableHeaders, Double> result = elasticPatternService.getSetVolume(request);
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);
        return Response
            .ok()
            .entity(resultString)
            .build();
    }

    /**
     * GET set/bits/throughput/chart: set bits throughput over time as date histogram buckets.
     */
    @GET
    @Path("set/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSetBitsThroughputChart(@QueryParam("pattern") String pattern,
                                                 @QueryParam("set") String set,
                                                 @QueryParam("fromTime") String fromTime,
                                                 @QueryParam("toTime") String toTime,
                                                  @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Only set decides the scope here; there is no subnet branch.
        if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The set chart query supplies the bucket list sent below.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getSetThroughputChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET set/flows/throughput/chart: set flow counts over time.
     */
    @GET
    @Path("set/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSetFlowsThroughputChart(@QueryParam("pattern") String pattern,
                                                  @QueryParam("set") String set,
                                                  @QueryParam("fromTime") String fromTime,
                                                  @QueryParam("toTime") String toTime,
                                                   @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: set=3 gives SUBNET_SET 3; without it the chart covers the pattern.
        if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getSetThroughputChart call as the bits and packets set charts.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getSetThroughputChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET set/packets/throughput/chart: set packet counts over time.
     */
    @GET
    @Path("set/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSetPacketsThroughputChart(@QueryParam("pattern") String pattern,
                                                  @QueryParam("set") String set,
                                                  @QueryParam("fromTime") String fromTime,
                                                  @QueryParam("toTime") String toTime,
                                                  @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // SUBNET_SET or PATTERN, chosen by whether set is null.
        if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The histogram bucket list goes out unchanged.
        List<NetflowExporterDateHistogramBucket> result = elasticPatternService.getSetThroughputChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET set/bits/volume/chart: set bits volume as volume buckets.
     */
    @GET
    @Path("set/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSetBitsVolumeChart(@QueryParam("pattern") String pattern,
                                                 @QueryParam("set") String set,
                                                 @QueryParam("fromTime") String fromTime,
                                                 @QueryParam("toTime") String toTime,
                                                  @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The same two-way branch as the set tables.
        if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // BITS as the unit.
        request.setDataType(MeasurementUnits.BITS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // Volume buckets come back from the set volume chart.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getSetVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET set/flows/volume/chart: set flow-count volume buckets.
     */
    @GET
    @Path("set/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSetFlowsVolumeChart(@QueryParam("pattern") String pattern,
                                                  @QueryParam("set") String set,
                                                  @QueryParam("fromTime") String fromTime,
                                                  @QueryParam("toTime") String toTime,
                                                   @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // Example: pattern=5&set=3 gives ids 5 and 3.
        if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // FLOWS as the unit.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The same getSetVolumeChart call as the bits and packets set volume charts.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getSetVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }

    /**
     * GET set/packets/volume/chart: set packets volume buckets, the last GET endpoint.
     */
    @GET
    @Path("set/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSetPacketsVolumeChart(@QueryParam("pattern") String pattern,
                                                  @QueryParam("set") String set,
                                                  @QueryParam("fromTime") String fromTime,
                                                  @QueryParam("toTime") String toTime,
                                                  @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFirstId(pattern);
        // The same branch as the rest of the set handlers.
        if (set != null) {
            request.setSecondId(set);
            request.setConfigurationType(ConfigurationType.SUBNET_SET);
        } else {
            request.setConfigurationType(ConfigurationType.PATTERN);
        }
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // PACKETS as the unit.
        request.setDataType(MeasurementUnits.PACKETS);
        request.setOrder(order);

        ElasticPatternService elasticPatternService = new ElasticPatternService();
        // The list is sent as the entity without formatting.
        List<NetflowExporterVolumeBucket> result = elasticPatternService.getSetVolumeChart(request);
        return Response
            .ok()
            .entity(result)
            .build();
    }
    
    /**
     * DELETE /netflow/patterns/pattern/{id}. The id binds to a primitive long, so a non-numeric
     * segment fails conversion and JAX-RS answers 404 before this method runs. This path has one
     * segment after pattern and a different HTTP method, so it does not collide with any GET path.
     */
    @DELETE
    @Path("pattern/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response removePattern(@PathParam("id") long id) throws Exception {
        // A new node manager service per call, as with the query services; no instance is kept on
        // the resource.
        ElasticNodeManagerService service = new ElasticNodeManagerService();
        // The removal must return normally for the 204 below to be built. An exception leaves
        // through the throws clause instead.
        service.removePattern(id);
        // 204 carries no body, so the JSON @Produces declaration has no content to describe here.
        return Response.status(Response.Status.NO_CONTENT).build();
    }

    /**
     * DELETE /netflow/patterns/set/{id}. It shares the set prefix with the GET set endpoints but
     * differs in method and segment count, and a non-numeric id is rejected with 404 at binding.
     */
    @DELETE
    @Path("set/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response removeSubnetSet(@PathParam("id") long id) throws Exception {
        // A new node manager service per call; the removal call below receives only the numeric
        // id.
        ElasticNodeManagerService service = new ElasticNodeManagerService();
        // The set removal runs to completion before the response is built, so a 204 means it
        // returned without throwing.
        service.removeSubnetSet(id);
        // No body accompanies the 204.
        return Response.status(Response.Status.NO_CONTENT).build();
    }

    /**
     * DELETE /netflow/patterns/subnet/{id}: the subnet counterpart of the two removals above, with
     * the same long binding and 404 for an id that cannot be converted.
     */
    @DELETE
    @Path("subnet/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response removeSubnet(@PathParam("id") long id) throws Exception {
        // A new node manager service per call.
        ElasticNodeManagerService service = new ElasticNodeManagerService();
        // An exception from the subnet removal propagates, and the 204 below is then not built.
        service.removeSubnet(id);
        // The same bodiless 204 as the pattern and set removals.
        return Response.status(Response.Status.NO_CONTENT).build();
    }
}
