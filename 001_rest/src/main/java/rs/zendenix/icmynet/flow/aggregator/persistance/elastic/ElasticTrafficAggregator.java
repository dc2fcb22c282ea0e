/*
 * Rebuilds the hourly traffic summary of one day from its raw flows. aggregateDataForDate first
 * refuses a day with no raw index or no documents, then builds a composite aggregation, with the
 * hour first and then the group fields, that carries one sum per counter. It pages through that
 * aggregation and turns each bucket into a document held in memory. Only after every page is read
 * does it drop and recreate the target index from the mapping resource and write all documents in
 * one bulk request.
 */
package rs.zendenix.icmynet.flow.aggregator.persistance.elastic;

import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import co.elastic.clients.elasticsearch.ElasticsearchClient;
import co.elastic.clients.elasticsearch._types.FieldValue;
import co.elastic.clients.elasticsearch._types.Refresh;
import co.elastic.clients.elasticsearch._types.aggregations.Aggregation;
import co.elastic.clients.elasticsearch._types.aggregations.CalendarInterval;
import co.elastic.clients.elasticsearch._types.aggregations.CompositeAggregate;
import co.elastic.clients.elasticsearch._types.aggregations.CompositeAggregationSource;
import co.elastic.clients.elasticsearch._types.aggregations.CompositeBucket;
import co.elastic.clients.elasticsearch.core.BulkRequest;
import co.elastic.clients.elasticsearch.core.SearchResponse;
import rs.zendenix.icmynet.elastic.ElasticRawDataConnectionProvider;
import rs.zendenix.icmynet.model.elastic.exception.ElasticDatabaseGenericException;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;

/**
 * Sums one day of flows (index raw_data_yyyyMMdd) per hour of their endTime (UTC), exporter, interface
 * pair (initInterfaceIn, initInterfaceOut) and protocol into the index aggregated_data_yyyyMMdd (mapping:
 * resource elastic/aggregated_data_mapping.json): one document per group with the six sums and the hour's
 * startTime (inclusive) and endTime (exclusive). The index is made anew on each run.
 */
public class ElasticTrafficAggregator {

	private static final Logger logger = LogManager.getLogger(ElasticTrafficAggregator.class);

	private static final DateTimeFormatter suffixFormatter = DateTimeFormatter.ofPattern("yyyyMMdd");

	/** The raw data's date format, in UTC. */
	private static final DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS X")
			.withZone(ZoneOffset.UTC);

	private static final String[] groupFields = { "exporter", "initInterfaceIn", "initInterfaceOut", "protocol" };

	private static final String[] sumFields = { "initBytes", "initPackets", "initFlows", "respBytes", "respPackets", "respFlows" };

	private static final int PAGE = 1000;

	public void aggregateDataForDate(LocalDate date) throws IOException, NoDataGenericException, ElasticDatabaseGenericException {
		ElasticsearchClient client = ElasticRawDataConnectionProvider.elasticConnectionProvider();
		String suffix = date.format(suffixFormatter);
		String rawIndex = "raw_data_" + suffix;
		// The exists check comes first, and the || short-circuits, so count is never run against a
		// missing index.
		if (!client.indices().exists(e -> e.index(rawIndex)).value() || client.count(c -> c.index(rawIndex)).count() == 0) {
			throw new NoDataGenericException("No flows for " + date);
		}

		Map<String, CompositeAggregationSource> hour = Map.of("hour", CompositeAggregationSource
				.of(s -> s.dateHistogram(h -> h.field("endTime").calendarInterval(t -> t.time("1h")))));
		List<Map<String, CompositeAggregationSource>> sources = new ArrayList<>(List.of(hour));
		for (String field : groupFields) {
			// missingBucket keeps flows that lack the field, grouped under a null key; without it
			// those flows would drop out of the sums.
			sources.add(Map.of(field, CompositeAggregationSource.of(s -> s.terms(t -> t.field(field).missingBucket(true)))));
		}
		Map<String, Aggregation> sums = new LinkedHashMap<>();
		for (String field : sumFields) {
			sums.put(field, Aggregation.of(a -> a.sum(m -> m.field(field))));
		}

		List<Map<String, Object>> documents = new ArrayList<>();
		Map<String, FieldValue> after = null;
		do {
			// The lambda below needs an effectively final copy of after, which changes on each
			// pass.
			Map<String, FieldValue> afterKey = after;
			SearchResponse<Void> response = client.search(s -> s.index(rawIndex).size(0).aggregations("groups",
					a -> a.composite(c -> afterKey == null ? c.size(PAGE).sources(sources) : c.size(PAGE).sources(sources).after(afterKey))
							.aggregations(sums)), Void.class);
			CompositeAggregate groups = response.aggregations().get("groups").composite();
			for (CompositeBucket bucket : groups.buckets().array()) {
				Map<String, Object> document = new LinkedHashMap<>();
				// The hour key is the bucket's start in epoch milliseconds: a key k gives
				// startTime k and endTime k + 3600000.
				long start = bucket.key().get("hour").longValue();
				document.put("startTime", timeFormatter.format(Instant.ofEpochMilli(start)));
				document.put("endTime", timeFormatter.format(Instant.ofEpochMilli(start + 3600000L)));
				for (String field : groupFields) {
					FieldValue value = bucket.key().get(field);
					// A null key from missingBucket leaves the field out of the document instead
					// of storing null.
					if (value != null && !value.isNull()) {
						document.put(field, value._get());
					}
				}
				for (String field : sumFields) {
					// Sums come back as doubles; the cast drops any fraction.
					document.put(field, (long) bucket.aggregations().get(field).sum().value());
				}
				documents.add(document);
			}
			// A short page is the last one; a full page may be followed by more, so its after key
			// asks for the next page. With exactly PAGE groups left, one more empty request ends
			// the loop.
			after = groups.buckets().array().size() < PAGE ? null : groups.afterKey();
		} while (after != null);

		String index = "aggregated_data_" + suffix;
		// ignoreUnavailable makes deleting a not-yet-existing index a no-op, so a first run and a
		// rerun take the same path.
		client.indices().delete(d -> d.index(index).ignoreUnavailable(true));
		try (InputStream mapping = ElasticTrafficAggregator.class.getResourceAsStream("/elastic/aggregated_data_mapping.json")) {
			client.indices().create(c -> c.index(index).withJson(mapping));
		}
		// Refresh.True makes the documents searchable as soon as the bulk call returns.
		BulkRequest.Builder bulk = new BulkRequest.Builder().index(index).refresh(Refresh.True);
		for (Map<String, Object> document : documents) {
			bulk.operations(o -> o.index(i -> i.document(document)));
		}
		// errors() is true when any single operation failed, even though the request as a whole
		// succeeded.
		if (client.bulk(bulk.build()).errors()) {
			throw new ElasticDatabaseGenericException("Could not write all of " + index);
		}
		logger.info("Aggregated " + rawIndex + " into " + documents.size() + " documents of " + index);
	}
}
