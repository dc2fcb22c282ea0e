package org.elrerio.anomalydetection.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import co.elastic.clients.elasticsearch.ElasticsearchClient;
import co.elastic.clients.elasticsearch._types.FieldValue;
import co.elastic.clients.elasticsearch._types.SortOrder;
import co.elastic.clients.elasticsearch._types.aggregations.Aggregation;
import co.elastic.clients.elasticsearch._types.aggregations.DateHistogramBucket;
import co.elastic.clients.elasticsearch._types.aggregations.FieldDateMath;
import co.elastic.clients.elasticsearch._types.aggregations.StringTermsBucket;
import co.elastic.clients.elasticsearch._types.query_dsl.BoolQuery;
import co.elastic.clients.elasticsearch._types.query_dsl.Query;
import co.elastic.clients.elasticsearch.core.SearchResponse;
import co.elastic.clients.elasticsearch.core.search.Hit;
import co.elastic.clients.json.JsonData;
import co.elastic.clients.util.NamedValue;
import rs.zendenix.icmynet.elastic.ElasticRawDataConnectionProvider;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;

/**
 * Provides data for charts in Anomaly Detection view. The anomaly engine writes one
 * document per interval, feature type, traffic class, feature, feature attribute and feature key into
 * the index {@link #INDEX} (mapping: resource elastic/anomaly_detection_mapping.json): time, featureType,
 * trafficClass, feature, featureAttribute, featureKey, value, normalizedValue and alarm. Times in
 * requests and answers are epoch milliseconds, intervals seconds.
 */
public class ElasticAnomalyDetectionService {

	public static final String INDEX = "anomaly_detection";

	private static final int SIZE = 1000;

	private final ElasticsearchClient client = ElasticRawDataConnectionProvider.elasticConnectionProvider();

	/**
	 * Per feature of the feature type (only the asked feature and traffic class when given), the series
	 * of [bucket start, value] in interval-second buckets of the window: values summed, normalized values
	 * (when asked) averaged, null where a bucket has no document.
	 */
	public Map<String, List<Object[]>> getAllData(RestRequest request) throws IOException {
		String field = request.isNormalized() ? "normalizedValue" : "value";
		SearchResponse<Void> response = client.search(s -> s.index(INDEX).size(0).query(query(request, false))
				.aggregations("features", a -> a.terms(t -> t.field("feature").size(SIZE))
						.aggregations("overTime", h -> histogram(h, request).aggregations("value",
								v -> request.isNormalized() ? v.avg(m -> m.field(field)) : v.sum(m -> m.field(field))))),
				Void.class);
		Map<String, List<Object[]>> series = new LinkedHashMap<>();
		for (StringTermsBucket feature : response.aggregations().get("features").sterms().buckets().array()) {
			List<Object[]> values = new ArrayList<>();
			for (DateHistogramBucket bucket : feature.aggregations().get("overTime").dateHistogram().buckets().array()) {
				Object value = bucket.docCount() == 0 ? null
						: request.isNormalized() ? bucket.aggregations().get("value").avg().value()
								: bucket.aggregations().get("value").sum().value();
				values.add(new Object[] { bucket.key(), value });
			}
			series.put(feature.key().stringValue(), values);
		}
		return series;
	}

	/**
	 * The features seen for the feature type in the window, by name.
	 */
	public List<String> getFeatures(RestRequest request) throws IOException {
		SearchResponse<Void> response = client.search(s -> s.index(INDEX).size(0).query(query(request, false))
				.aggregations("features", a -> a.terms(t -> t.field("feature").size(SIZE)
						.order(NamedValue.of("_key", SortOrder.Asc)))), Void.class);
		List<String> features = new ArrayList<>();
		for (StringTermsBucket feature : response.aggregations().get("features").sterms().buckets().array()) {
			features.add(feature.key().stringValue());
		}
		return features;
	}

	/**
	 * The series of {@link #getAllData} for the feature, narrowed to the feature attribute and key.
	 */
	public Map<String, List<Object[]>> getAggregatedData(RestRequest request) throws IOException {
		return getAllData(request);
	}

	/**
	 * [bucket start, number of alarms] in interval-second buckets of the window.
	 */
	public List<Object[]> getAlarmCounts(RestRequest request) throws IOException {
		SearchResponse<Void> response = client.search(s -> s.index(INDEX).size(0).query(query(request, true))
				.aggregations("overTime", h -> histogram(h, request)), Void.class);
		List<Object[]> counts = new ArrayList<>();
		for (DateHistogramBucket bucket : response.aggregations().get("overTime").dateHistogram().buckets().array()) {
			counts.add(new Object[] { bucket.key(), bucket.docCount() });
		}
		return counts;
	}

	/**
	 * The alarm documents of the window, newest first.
	 */
	@SuppressWarnings("rawtypes")
	public List<Map> getAlarmsTable(RestRequest request) throws IOException {
		SearchResponse<Map> response = client.search(s -> s.index(INDEX).size(SIZE).query(query(request, true))
				.sort(o -> o.field(f -> f.field("time").order(SortOrder.Desc))), Map.class);
		List<Map> alarms = new ArrayList<>();
		for (Hit<Map> hit : response.hits().hits()) {
			alarms.add(hit.source());
		}
		return alarms;
	}

	/**
	 * The window, a term for each field the request sets and, when asked, only alarms.
	 */
	private static Query query(RestRequest request, boolean alarms) {
		BoolQuery.Builder bool = new BoolQuery.Builder();
		bool.filter(f -> f.range(r -> r.field("time").gte(JsonData.of(Long.parseLong(request.getFromTime())))
				.lte(JsonData.of(Long.parseLong(request.getToTime())))));
		String[][] terms = { { "featureType", request.getFeatureType() },
				{ "trafficClass", request.getTrafficClassKey() }, { "feature", request.getFeature() },
				{ "featureAttribute", request.getFeatureAttribute() }, { "featureKey", request.getFeatureKey() } };
		for (String[] term : terms) {
			if (term[1] != null) {
				bool.filter(f -> f.term(t -> t.field(term[0]).value(term[1])));
			}
		}
		if (alarms) {
			bool.filter(f -> f.term(t -> t.field("alarm").value(FieldValue.TRUE)));
		}
		return bool.build()._toQuery();
	}

	/**
	 * Interval-second buckets over the whole window, empty ones included.
	 */
	private static Aggregation.Builder.ContainerBuilder histogram(Aggregation.Builder aggregation, RestRequest request) {
		return aggregation.dateHistogram(h -> h.field("time").fixedInterval(t -> t.time(request.getInterval() + "s"))
				.minDocCount(0).extendedBounds(b -> b.min(FieldDateMath.of(m -> m.expr(request.getFromTime())))
						.max(FieldDateMath.of(m -> m.expr(request.getToTime())))));
	}
}
