/*
 * Runs the hourly aggregation through the aggregator endpoint and checks the result straight in
 * Elasticsearch. aggregate sends a PUT for a yyyyMMdd date and returns the status, and values
 * pulls the named fields from a document source in the given order. The main test loads the
 * example flows itself before aggregating.
 */
package rs.zendenix.elrerio.rest.services.netflow.aggregator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import javax.ws.rs.client.Entity;

import org.junit.jupiter.api.Test;

import co.elastic.clients.elasticsearch.ElasticsearchClient;
import co.elastic.clients.elasticsearch._types.SortOrder;
import co.elastic.clients.elasticsearch.core.search.Hit;
import rs.zendenix.elrerio.rest.ExampleFlows;
import rs.zendenix.elrerio.rest.RestTestBase;
import rs.zendenix.icmynet.elastic.ElasticRawDataConnectionProvider;

class NetflowAggregatorRestTest extends RestTestBase {

	private int aggregate(String date) {
		// PUT with an empty text body. Only the status is kept.
		return target("netflow/aggregator/aggregate").queryParam("date", date).request().put(Entity.text("")).getStatus();
	}

	/**
	 * Exporter 10.0.0.2, interfaces 10 to 20, TCP on 2024-05-01: flows 08 and 09 end in hour 10, flow 11
	 * (10:58:40 to 11:00:32) and flow 18 in hour 11; the day has 13 groups in all.
	 */
	@Test
	@SuppressWarnings("rawtypes")
	void sumsPerHourOfEndTimeAndRunsTwiceToTheSameIndex() throws Exception {
		ExampleFlows.load();
		assertEquals(204, aggregate("20240501"));
		// A second run still answers 204, and the count below stays 13, so rerunning the day
		// writes the same documents without adding more.
		assertEquals(204, aggregate("20240501"));
		ElasticsearchClient client = ElasticRawDataConnectionProvider.elasticConnectionProvider();
		assertEquals(13, client.count(c -> c.index("aggregated_data_20240501")).count());
		List<Hit<Map>> hits = client.search(s -> s.index("aggregated_data_20240501")
				.query(q -> q.bool(b -> b.filter(f -> f.term(t -> t.field("exporter").value("10.0.0.2")))
						.filter(f -> f.term(t -> t.field("initInterfaceIn").value(10)))
						.filter(f -> f.term(t -> t.field("protocol").value(6)))))
				.sort(o -> o.field(f -> f.field("startTime").order(SortOrder.Asc))), Map.class).hits().hits();
		// Hour 10 sums flows 08 and 09, giving two flows per side. Expected values follow the
		// field order passed to values.
		assertEquals(List.of("2024-05-01T10:00:00.000 Z", "2024-05-01T11:00:00.000 Z", 294995, 223426, 277, 228, 2, 2),
				values(hits.get(0).source(), "startTime", "endTime", "initBytes", "respBytes", "initPackets", "respPackets", "initFlows", "respFlows"));
		assertEquals(List.of("2024-05-01T11:00:00.000 Z", 485358, 376461, 596, 324, 20),
				values(hits.get(1).source(), "startTime", "initBytes", "respBytes", "initPackets", "respPackets", "initInterfaceOut"));
	}

	@SuppressWarnings("rawtypes")
	private static List<Object> values(Map source, String... fields) {
		// A field that is absent from the source gives null in the list.
		return java.util.Arrays.stream(fields).map(source::get).collect(java.util.stream.Collectors.toList());
	}

	@Test
	void dayWithoutFlowsAnswersTheMessage() {
		// This date has no flows, so the body is a plain text message rather than an empty answer.
		assertEquals("No flows for 2024-05-03", target("netflow/aggregator/aggregate").queryParam("date", "20240503").request()
				.put(Entity.text("")).readEntity(String.class));
	}
}
