/*
 * Exposes GET endpoints under /anomalydetection that copy query parameters into a fresh
 * RestRequest and return, as a 200 JSON response, whatever a new ElasticAnomalyDetectionService
 * produces for it. No state is kept between calls, since each request builds its own service and
 * request objects. Any exception from decoding or from the service propagates to the JAX-RS
 * container. Clients send the end of the range as "endTime", which is stored as the request's
 * toTime.
 */
package rs.zendenix.elrerio.rest.services.anomalydetection;

import java.net.URLDecoder;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.elrerio.anomalydetection.server.ElasticAnomalyDetectionService;

import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;

/**
 * 
 * REST API for providing data for charts in Anomaly Detection view
 * 
 *
 */
@Path("/anomalydetection")
public class AnomalyDetectionRest {
    

    /**
     * Returns interval based data for features of the traffic class, if feature null all features.
     * 
     * @param fromTime
     * @param featureType
     * @param toTime
     * @param trafficClass
     * @param feature
     * @param interval
     * @param normalized
     */
    @GET
    @Path("/all")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllData(@QueryParam("fromTime") String fromTime, @QueryParam("featureType") String featureType, @QueryParam("endTime") String toTime,
            @QueryParam("trafficClass") String trafficClass, 
            @QueryParam("feature") String feature,
            @QueryParam("interval") int interval, @QueryParam("normalized") boolean normalized) throws Exception {
        // A new service on every call; nothing is shared or cached in this class.
        ElasticAnomalyDetectionService elasticDataService = new ElasticAnomalyDetectionService();
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // interval is a primitive, so when the query omits it JAX-RS supplies 0.
        request.setInterval(interval);
        // featureType is upper-cased without a null check, so omitting it throws
        // NullPointerException before the service is reached.
        request.setFeatureType(featureType.toUpperCase());
        request.setNormalized(normalized);
        
        if (trafficClass != null && !trafficClass.isEmpty()) {
            // The value is decoded again on top of the JAX-RS query decoding, so "a%252Fb" on the
            // wire ends as "a/b" and a "+" that reaches this point becomes a space.
            request.setTrafficClassKey(URLDecoder.decode(trafficClass, "UTF-8"));
        } else {
            request.setTrafficClassKey(null);
        }
        
        // Absent and empty feature both become null, which asks the service for all features of
        // the traffic class.
        if (feature != null && !feature.isEmpty()) {
            request.setFeature(URLDecoder.decode(feature, "UTF-8"));
        } else {
            request.setFeature(null);
        }
        
        // The service result is passed through unchanged as the response entity.
        return Response.ok().entity(elasticDataService.getAllData(request)).build();
    }
    
    /**
     * Returns features in given time period
     * 
     * @param fromTime
     * @param toTime
     * @param featureType
     */
    @GET
    @Path("/features")
    @Produces(MediaType.APPLICATION_JSON)
    public Response features(@QueryParam("fromTime") String fromTime, @QueryParam("endTime") String toTime, @QueryParam("featureType") String featureType) throws Exception {
        ElasticAnomalyDetectionService elasticDataService = new ElasticAnomalyDetectionService();
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // Only the time range and featureType reach the service here; featureType must still be
        // present.
        request.setFeatureType(featureType.toUpperCase());
        return Response.ok().entity(elasticDataService.getFeatures(request)).build();
    }
    
    /**
     * Return aggregated data per given feature
     * 
     * @param fromTime
     * @param toTime
     * @param featureType
     * @param feature
     * @param interval
     * @param featureAttribute
     * @param featureKey
     * @param trafficClass
     */
    @GET
    @Path("/anomalyaggregation")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAnomalyaggregation(@QueryParam("fromTime") String fromTime, @QueryParam("endTime") String toTime,
            @QueryParam("featureType") String featureType, @QueryParam("feature") String feature, @QueryParam("interval") int interval, 
            @QueryParam("featureAttribute") String featureAttribute, @QueryParam("featureKey") String featureKey,
            @QueryParam("trafficClass") String trafficClass) throws Exception {
        ElasticAnomalyDetectionService elasticDataService = new ElasticAnomalyDetectionService();
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        request.setInterval(interval);
        request.setFeatureType(featureType.toUpperCase());
        // featureAttribute and featureKey pass through as given: unlike feature and trafficClass,
        // they are neither decoded nor turned from empty into null.
        request.setFeatureAttribute(featureAttribute);
        request.setFeatureKey(featureKey);
        
        if (feature != null && !feature.isEmpty()) {
            request.setFeature(URLDecoder.decode(feature, "UTF-8"));
        } else {
            request.setFeature(null);
        }
        
        // Same normalization as in getAllData: empty or absent becomes null, otherwise the value
        // is URL-decoded once more.
        if (trafficClass != null && !trafficClass.isEmpty()) {
            request.setTrafficClassKey(URLDecoder.decode(trafficClass, "UTF-8"));
        } else {
            request.setTrafficClassKey(null);
        }
        return Response.ok().entity(elasticDataService.getAggregatedData(request)).build();
    }

    /**
     * Returns alarm counts for given time period
     * 
     * @param fromTime
     * @param toTime
     * @param interval
     */
    @GET
    @Path("/alarmCounts")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAlarmCounts(@QueryParam("fromTime") String fromTime, @QueryParam("endTime") String toTime, @QueryParam("interval") int interval) throws Exception {
        ElasticAnomalyDetectionService elasticDataService = new ElasticAnomalyDetectionService();
        RestRequest request = new RestRequest();
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        // A missing interval arrives as 0, as in getAllData.
        request.setInterval(interval);
        return Response.ok().entity(elasticDataService.getAlarmCounts(request)).build();
    }

    /**
     * Returns alarms table data for given time period
     * 
     * @param fromTime
     * @param toTime
     */
    @GET
    @Path("/alarmsTable")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAlarmsTable(@QueryParam("fromTime") String fromTime, @QueryParam("endTime") String toTime) throws Exception {
        ElasticAnomalyDetectionService elasticDataService = new ElasticAnomalyDetectionService();
        RestRequest request = new RestRequest();
        // Only the time range is set; every other RestRequest field is left unset for the alarms
        // table query.
        request.setFromTime(fromTime);
        request.setToTime(toTime);
        return Response.ok().entity(elasticDataService.getAlarmsTable(request)).build();
    }
}
