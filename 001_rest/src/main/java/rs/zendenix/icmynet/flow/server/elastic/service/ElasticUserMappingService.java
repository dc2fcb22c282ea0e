/*
 * Turns the stored user-to-address mappings into Elasticsearch queries, one group per user, and
 * hands them to OneFieldLoader. Each public method calls loader with oneDomain false (all users)
 * or true (the domain in firstId) and then asks for a table or a chart. When loader returns null,
 * the method answers with an empty table or list. loader reads the mappings through mappings,
 * which opens and closes its own EntityManager.
 */
package rs.zendenix.icmynet.flow.server.elastic.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import co.elastic.clients.elasticsearch._types.query_dsl.Query;
import co.elastic.clients.json.JsonData;
import rs.zendenix.icmynet.elastic.TabPanelView;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.OneFieldLoader;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.netflow.UserMappingManager;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;

/**
 * Traffic of end users. A user's flows are those with one of its addresses on either side whose endTime falls while
 * the address was mapped to it (valid_from included, valid_to excluded). Rows are users: "user@domain" over all
 * domains, the user name within one domain (the request's first id). Without users (or
 * without the domain) the answer is empty.
 */
public class ElasticUserMappingService {

	/**
	 * A null loader means there is nothing to query, so the flow store is not touched at all.
	 */
	public Table<String, TableHeaders, Double> getAllEndUsersThroughput(RestRequest request) throws Exception {
		OneFieldLoader loader = loader(request, false);
		return loader == null ? HashBasedTable.create() : loader.table(true);
	}

	public Table<String, TableHeaders, Double> getAllEndUsersVolume(RestRequest request) throws Exception {
		OneFieldLoader loader = loader(request, false);
		return loader == null ? HashBasedTable.create() : loader.table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getAllEndUsersThroughputChart(RestRequest request) throws Exception {
		OneFieldLoader loader = loader(request, false);
		return loader == null ? new ArrayList<>() : loader.throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getAllEndUsersVolumeChart(RestRequest request) throws Exception {
		OneFieldLoader loader = loader(request, false);
		return loader == null ? new ArrayList<>() : loader.volumeChart();
	}

	public Table<String, TableHeaders, Double> getDomainThroughput(RestRequest request) throws Exception {
		OneFieldLoader loader = loader(request, true);
		return loader == null ? HashBasedTable.create() : loader.table(true);
	}

	public Table<String, TableHeaders, Double> getDomainVolume(RestRequest request) throws Exception {
		OneFieldLoader loader = loader(request, true);
		return loader == null ? HashBasedTable.create() : loader.table(false);
	}

	public List<NetflowExporterDateHistogramBucket> getDomainThroughputChart(RestRequest request) throws Exception {
		OneFieldLoader loader = loader(request, true);
		return loader == null ? new ArrayList<>() : loader.throughputChart();
	}

	public List<NetflowExporterVolumeBucket> getDomainVolumeChart(RestRequest request) throws Exception {
		OneFieldLoader loader = loader(request, true);
		return loader == null ? new ArrayList<>() : loader.volumeChart();
	}

	/** One group per user; the node is the flows of every user of the domain (of all domains). Null without users. */
	private static OneFieldLoader loader(RestRequest request, boolean oneDomain) {
		// The view is set on the request even when null is returned below.
		request.setView(TabPanelView.USER_ID);
		if (oneDomain && request.getFirstId() == null) {
			return null;
		}
		Map<String, List<Query>> periods = new LinkedHashMap<>();
		// Mappings are walked in the order the manager returns them, and the LinkedHashMap keeps
		// users in the order they are first seen.
		for (UserMappingManager.Mapping mapping : mappings(oneDomain ? request.getFirstId() : null)) {
			// Over all domains, user u1 of domain d1 becomes "u1@d1", so equal user names in
			// different domains stay apart. Within one domain the bare name is the key.
			String user = oneDomain ? mapping.username : mapping.username + "@" + mapping.domain;
			// Each mapping gives one query: the address on initIP or respIP, and endTime inside
			// the mapping's period. All of a user's periods collect under one key.
			periods.computeIfAbsent(user, u -> new ArrayList<>()).add(Query.of(q -> q.bool(b -> b
					.filter(f -> f.bool(ip -> ip.should(s -> s.term(t -> t.field("initIP").value(mapping.address)))
							.should(s -> s.term(t -> t.field("respIP").value(mapping.address)))))
					.filter(f -> f.range(r -> {
						// Times are compared as epoch milliseconds. With validFrom 1000 and
						// validTo 5000, an endTime of 1000 matches and 5000 does not.
						r.field("endTime").format("epoch_millis").gte(JsonData.of(mapping.validFrom.getTime()));
						// A null validTo leaves the period open, so every later endTime counts.
						return mapping.validTo == null ? r : r.lt(JsonData.of(mapping.validTo.getTime()));
					})))));
		}
		Map<String, Query> users = new LinkedHashMap<>();
		// A user's query is the OR of all of that user's periods.
		periods.forEach((user, queries) -> users.put(user, Query.of(q -> q.bool(b -> b.should(queries)))));
		List<Query> all = new ArrayList<>(users.values());
		// The node is the OR of all users. With no mappings there is nothing to query, and null is
		// returned.
		return all.isEmpty() ? null : new OneFieldLoader(request, Query.of(q -> q.bool(b -> b.should(all)))).groups(users);
	}

	private static List<UserMappingManager.Mapping> mappings(String domain) {
		// A fresh EntityManager is made on each call and closed in finally, even when getMappings
		// throws.
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			UserMappingManager manager = new UserMappingManager();
			manager.setEm(em);
			return manager.getMappings(domain);
		} finally {
			em.close();
		}
	}
}
