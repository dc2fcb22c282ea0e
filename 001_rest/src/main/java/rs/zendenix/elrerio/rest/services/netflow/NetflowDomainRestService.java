/*
 * Exposes HTTP GET endpoints that report NetFlow statistics for the users of a single domain,
 * chosen by the domain query parameter, with one endpoint per combination of unit, measure and
 * output shape. Each data endpoint fills a fresh RestRequest with the time window, the unit, the
 * domain as first id and the order. It then calls the matching getDomain method on a new
 * ElasticUserMappingService. Table endpoints render the returned Guava Table to a String with
 * RestServiceTablePresenter, while chart endpoints return the bucket list itself as the entity.
 * Nothing is kept between requests.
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
 * Method paths here start with a slash, but JAX-RS joins them to this root the same way. For
 * example, the bits throughput table is at /netflow/domain/userDomain/bits/throughput/table.
 */
@Path("/netflow/domain")
public class NetflowDomainRestService {
    /**
     * Fixed-text liveness check at /netflow/domain/ping. It calls neither the service nor the
     * presenter, so a 200 here does not show that the data endpoints work.
     */
    @GET
    @Path("/ping")
    public Response ping() {
        String result = "User mappings REST end point is up and running!";
        return Response.status(200).entity(result).build();
    }

    /**
     * The domain parameter is the only input beyond those of the all-users endpoints. When it is
     * absent, JAX-RS passes null, and this method forwards it without checking, as it does
     * fromTime, toTime and order.
     */
    @GET
    @Path("/userDomain/bits/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getDomainUsersBitsThroughput(@QueryParam("fromTime") String fromTime,
            @QueryParam("toTime") String toTime, @QueryParam("domain") String domain,
            @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        // The domain reaches the service only through the request's first id slot, since the
        // service methods below receive the request as their sole argument.
        request.setFirstId(domain);
        request.setOrder(order);

        // One service instance per call keeps this class stateless. Exceptions from the service or
        // the presenter leave through the throws Exception clause to the JAX-RS runtime.
        ElasticUserMappingService elasticUserMappingService = new ElasticUserMappingService();

        // Table cells are Double values keyed by a String row and a TableHeaders column. The
        // request must already hold the domain, unit and order here because the same object is
        // passed on to the presenter.
        Table<String, TableHeaders, Double> result = elasticUserMappingService.getDomainThroughput(request);

        // The presenter gets the request as well as the table, so the domain, unit and order set
        // above are available to the formatting step too.
        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    @GET
    @Path("/userDomain/flows/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getDomainUsersFlowsThroughput(@QueryParam("fromTime") String fromTime,
            @QueryParam("toTime") String toTime, @QueryParam("domain") String domain,
            @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // Only this unit constant differs from the bits endpoint. The flows and packets variants
        // otherwise share the same steps and the same service method.
        request.setDataType(MeasurementUnits.FLOWS);
        request.setFirstId(domain);
        request.setOrder(order);

        ElasticUserMappingService elasticUserMappingService = new ElasticUserMappingService();

        Table<String, TableHeaders, Double> result = elasticUserMappingService.getDomainThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }
    
    @GET
    @Path("/userDomain/packets/throughput/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getDomainUsersPacketsThroughput(@QueryParam("fromTime") String fromTime,
            @QueryParam("toTime") String toTime, @QueryParam("domain") String domain,
            @QueryParam("order") String order) throws Exception {
        // Packets variant of the domain throughput table, built identically apart from
        // MeasurementUnits.PACKETS.
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setFirstId(domain);
        request.setOrder(order);

        ElasticUserMappingService elasticUserMappingService = new ElasticUserMappingService();

        Table<String, TableHeaders, Double> result = elasticUserMappingService.getDomainThroughput(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Volume tables call getDomainVolume in place of getDomainThroughput and are rendered by the
     * same presenter call.
     */
    @GET
    @Path("/userDomain/bits/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getDomainUsersBitsVolume(@QueryParam("fromTime") String fromTime,
            @QueryParam("toTime") String toTime, @QueryParam("domain") String domain,
            @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setFirstId(domain);
        request.setOrder(order);

        ElasticUserMappingService elasticUserMappingService = new ElasticUserMappingService();

        // The volume result has the same Table shape as the throughput result, which is why one
        // presenter method serves both.
        Table<String, TableHeaders, Double> result = elasticUserMappingService.getDomainVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    @GET
    @Path("/userDomain/flows/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getDomainUsersFlowsVolume(@QueryParam("fromTime") String fromTime,
            @QueryParam("toTime") String toTime, @QueryParam("domain") String domain,
            @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setFirstId(domain);
        request.setOrder(order);

        ElasticUserMappingService elasticUserMappingService = new ElasticUserMappingService();

        Table<String, TableHeaders, Double> result = elasticUserMappingService.getDomainVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }
    
    @GET
    @Path("/userDomain/packets/volume/table")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getDomainUsersPacketsVolume(@QueryParam("fromTime") String fromTime,
            @QueryParam("toTime") String toTime, @QueryParam("domain") String domain,
            @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setFirstId(domain);
        request.setOrder(order);

        ElasticUserMappingService elasticUserMappingService = new ElasticUserMappingService();

        Table<String, TableHeaders, Double> result = elasticUserMappingService.getDomainVolume(request);

        String resultString = RestServiceTablePresenter.getStringPresentation(request, result);

        return Response.ok().entity(resultString).build();
    }

    /**
     * Chart endpoints bypass the presenter and return a List of NetflowExporterVolumeBucket, which
     * the JAX-RS runtime serializes to JSON with the writer it has for that type.
     */
    @GET
    @Path("/userDomain/bits/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getDomainUsersBitsVolumeChart(@QueryParam("fromTime") String fromTime,
            @QueryParam("toTime") String toTime, @QueryParam("domain") String domain,
            @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setFirstId(domain);
        request.setOrder(order);

        ElasticUserMappingService elasticUserMappingService = new ElasticUserMappingService();

        List<NetflowExporterVolumeBucket> result = elasticUserMappingService.getDomainVolumeChart(request);

        // Status is 200 whenever getDomainVolumeChart returns, even for an empty list, since the
        // result is not inspected.
        return Response.ok().entity(result).build();
    }

    @GET
    @Path("/userDomain/flows/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getDomainUsersFlowsVolumeChart(@QueryParam("fromTime") String fromTime,
            @QueryParam("toTime") String toTime, @QueryParam("domain") String domain,
            @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setFirstId(domain);
        request.setOrder(order);

        ElasticUserMappingService elasticUserMappingService = new ElasticUserMappingService();

        List<NetflowExporterVolumeBucket> result = elasticUserMappingService.getDomainVolumeChart(request);

        return Response.ok().entity(result).build();
    }
    
    /**
     * Packets variant of the domain volume chart; the domain still travels as the first id exactly
     * as in the table endpoints.
     */
    @GET
    @Path("/userDomain/packets/volume/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getDomainUsersPacketsVolumeChart(@QueryParam("fromTime") String fromTime,
            @QueryParam("toTime") String toTime, @QueryParam("domain") String domain,
            @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setFirstId(domain);
        request.setOrder(order);

        ElasticUserMappingService elasticUserMappingService = new ElasticUserMappingService();

        List<NetflowExporterVolumeBucket> result = elasticUserMappingService.getDomainVolumeChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Throughput charts use getDomainThroughputChart and return NetflowExporterDateHistogramBucket
     * elements instead of volume buckets.
     */
    @GET
    @Path("/userDomain/bits/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getDomainUsersBitsThroughputChart(@QueryParam("fromTime") String fromTime,
            @QueryParam("toTime") String toTime, @QueryParam("domain") String domain,
            @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.BITS);
        request.setFirstId(domain);
        request.setOrder(order);

        ElasticUserMappingService elasticUserMappingService = new ElasticUserMappingService();

        List<NetflowExporterDateHistogramBucket> result = elasticUserMappingService
                .getDomainThroughputChart(request);

        // The bucket list becomes the entity directly, so its JSON form depends on the bucket
        // class and the runtime's serializer, not on RestServiceTablePresenter.
        return Response.ok().entity(result).build();
    }

    @GET
    @Path("/userDomain/flows/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getDomainUsersFlowsThroughputChart(@QueryParam("fromTime") String fromTime,
            @QueryParam("toTime") String toTime, @QueryParam("domain") String domain,
            @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.FLOWS);
        request.setFirstId(domain);
        request.setOrder(order);

        ElasticUserMappingService elasticUserMappingService = new ElasticUserMappingService();

        List<NetflowExporterDateHistogramBucket> result = elasticUserMappingService
                .getDomainThroughputChart(request);

        return Response.ok().entity(result).build();
    }

    /**
     * Packets throughput chart, the last of the twelve domain data endpoints. Like the others, it
     * sets order even for chart output and leaves any use of it to the service.
     */
    @GET
    @Path("/userDomain/packets/throughput/chart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getDomainUsersPacketsThroughputChart(@QueryParam("fromTime") String fromTime,
            @QueryParam("toTime") String toTime, @QueryParam("domain") String domain,
            @QueryParam("order") String order) throws Exception {
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setDataType(MeasurementUnits.PACKETS);
        request.setFirstId(domain);
        request.setOrder(order);

        ElasticUserMappingService elasticUserMappingService = new ElasticUserMappingService();

        List<NetflowExporterDateHistogramBucket> result = elasticUserMappingService
                .getDomainThroughputChart(request);

        return Response.ok().entity(result).build();
    }
}
