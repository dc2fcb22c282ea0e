/*
 * Runs the anomalydetection endpoints on the test server against a freshly rebuilt
 * anomaly_detection index and compares their JSON with values worked out by hand from the example
 * documents. The @BeforeAll step deletes, recreates and bulk-loads the index once before any test
 * runs, and endpoint() builds every request over the same fixed window, so each test reads
 * identical data.
 */
package rs.zendenix.elrerio.rest.services.anomalydetection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import javax.ws.rs.client.WebTarget;

import org.apache.http.entity.ContentType;
import org.apache.http.nio.entity.NStringEntity;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.RestClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import co.elastic.clients.transport.rest_client.RestClientTransport;
import rs.zendenix.elrerio.rest.RestTestBase;
import rs.zendenix.icmynet.elastic.ElasticRawDataConnectionProvider;

/**
 * The example anomaly documents (example/anomaly_detection.ndjson) cover
 * 2024-05-01 10:00 to 10:15 UTC in 5-minute steps; the expected values are summed by hand from it.
 */
class AnomalyDetectionRestTest extends RestTestBase {

	private static final long T0 = 1714557600000L; // 2024-05-01T10:00:00Z

	/** Loads the anomaly mapping and the example documents, replacing the index. */
	@BeforeAll
	static void loadExampleDocuments() throws Exception {
		// Reuses the program's own Elasticsearch connection, unwrapping its transport down to the
		// low-level RestClient so raw index requests can be sent.
		RestClient rest = ((RestClientTransport) ElasticRawDataConnectionProvider.elasticConnectionProvider()._transport())
				.restClient();
		// ignore_unavailable lets the delete pass when the index does not exist yet.
		rest.performRequest(new Request("DELETE", "/anomaly_detection?ignore_unavailable=true"));
		Request create = new Request("PUT", "/anomaly_detection");
		create.setJsonEntity(resource("/elastic/anomaly_detection_mapping.json"));
		rest.performRequest(create);
		// refresh=true makes the documents searchable as soon as the bulk call returns, so the
		// first test does not miss them.
		Request bulk = new Request("POST", "/_bulk?refresh=true");
		bulk.setEntity(new NStringEntity(resource("/example/anomaly_detection.ndjson"),
				ContentType.create("application/x-ndjson", StandardCharsets.UTF_8)));
		rest.performRequest(bulk);
	}

	private static String resource(String name) throws Exception {
		return new String(AnomalyDetectionRestTest.class.getResourceAsStream(name).readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The endpoint over the window 10:00 to 10:19:59.999 with the given parameters (name, value, ...). */
	private WebTarget endpoint(String path, Object... parameters) {
		// T0 + 1199999 is 20 minutes less one millisecond; with interval 600 (seconds) the window
		// splits into exactly two buckets, starting at T0 and T0 + 600000.
		WebTarget target = target("anomalydetection/" + path).queryParam("fromTime", T0).queryParam("endTime", T0 + 1199999);
		// Extra parameters come as name/value pairs, each pair adding one query parameter.
		for (int i = 0; i < parameters.length; i += 2) {
			target = target.queryParam((String) parameters[i], parameters[i + 1]);
		}
		return target;
	}

	@Test
	void allDataAveragesNormalizedValuesPerFeatureOfTheTrafficClass() {
		JSONObject all = new JSONObject(endpoint("all", "featureType", "volume", "trafficClass", "web", "interval", 600,
				"normalized", true).request().get(String.class));
		// Two keys, one per feature of the volume type, the same two the features endpoint lists.
		assertEquals(2, all.length());
		// Index 1 is the second bucket, whose start is 600000 ms after T0.
		assertEquals(T0 + 600000, all.getJSONArray("bytes").getJSONArray(1).getLong(0));
		assertEquals(0.505, all.getJSONArray("bytes").getJSONArray(1).getDouble(1), 1e-9);
		assertEquals(0.11, all.getJSONArray("flows").getJSONArray(0).getDouble(1), 1e-9);
	}

	@Test
	void featuresOfTheFeatureTypeAndMissingFeatureTypeFails() {
		assertEquals("[\"bytes\",\"flows\"]", endpoint("features", "featureType", "volume").request().get(String.class));
		// Without featureType the endpoint answers 500 rather than an empty list.
		assertEquals(500, endpoint("features").request().get().getStatus());
	}

	@Test
	void aggregationSumsOneFeatureKeyOverAllTrafficClasses() {
		// featureType is sent upper case here and lower case in the other tests, and both are
		// answered.
		JSONArray series = new JSONObject(endpoint("anomalyaggregation", "featureType", "VOLUME", "feature", "bytes",
				"featureAttribute", "exporter", "featureKey", "10.0.0.1", "interval", 600).request().get(String.class))
				.getJSONArray("bytes");
		assertEquals("[[1714557600000,2620],[1714558200000,10540]]", series.toString());
	}

	@Test
	void alarmCountsPerInterval() {
		// The first bucket has no alarms and the second has four, the same four rows alarmsTable
		// returns.
		assertEquals("[[1714557600000,0],[1714558200000,4]]",
				endpoint("alarmCounts", "interval", 600).request().get(String.class));
	}

	@Test
	void alarmsTableNewestFirst() {
		JSONArray alarms = new JSONArray(endpoint("alarmsTable").request().get(String.class));
		assertEquals(4, alarms.length());
		assertEquals("10.0.0.2", alarms.getJSONObject(0).getString("featureKey"));
		// Newest first, so the last of the four rows is the oldest, at the second bucket's start.
		assertEquals(T0 + 600000, alarms.getJSONObject(3).getLong("time"));
	}
}
