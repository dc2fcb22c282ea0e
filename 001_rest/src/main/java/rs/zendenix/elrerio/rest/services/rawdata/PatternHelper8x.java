/*
 * Builds Elasticsearch bool-query clauses from stored pattern, subnet and subnet-set definitions,
 * each looked up by id in a shared singleton cache. getBuilder walks a pattern's criteria and
 * parses each criteria string. Spaces are removed, '#' separates groups, ';' separates values, '%'
 * skips a position and a leading '!' negates. The result is added as must or must_not clauses on
 * the caller's builder. getSubnetBuilder adds should clauses that match a subnet address on either
 * initIP or respIP, and getSubnetSetBuilder recurses through a set's subnets and child sets,
 * adding to that same builder. Every public method mutates the builder it is given and returns
 * that same instance.
 */
package rs.zendenix.elrerio.rest.services.rawdata;

import co.elastic.clients.elasticsearch._types.query_dsl.BoolQuery;
import co.elastic.clients.elasticsearch._types.query_dsl.TermQuery;
import co.elastic.clients.elasticsearch._types.query_dsl.TermsQuery;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import rs.zendenix.icmynet.manager.mapping.cache.PatternCache;
import rs.zendenix.icmynet.manager.mapping.cache.SubnetCache;
import rs.zendenix.icmynet.manager.mapping.cache.SubnetSetCache;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.PatternCriteria;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;

public class PatternHelper8x {

	/**
	 * Clears the shared pattern cache, then scans its values linearly for a matching id, returning
	 * null when none matches.
	 */
	private Pattern findPattern(long patternId) {
		PatternCache patternCache = PatternCache.getInstance();
		patternCache.clearCache();
		for (Pattern p : patternCache.getValues()) {
			if (p.getId() == patternId)
				return p;
		}
		return null;
	}

	/**
	 * Same lookup as findPattern, against the subnet cache; it runs once per subnet visited by
	 * getSubnetSetBuilder.
	 */
	private Subnet findSubnet(long subnetId) {
		SubnetCache subnetCache = SubnetCache.getInstance();
		subnetCache.clearCache();
		for (Subnet s : subnetCache.getValues()) {
			if (s.getId() == subnetId)
				return s;
		}
		return null;
	}

	/**
	 * Same lookup against the subnet-set cache; called once per set, including each child set
	 * reached by recursion.
	 */
	private SubnetSet findSubnetSet(long subnetSetId) {
		SubnetSetCache subnetSetCache = SubnetSetCache.getInstance();
		subnetSetCache.clearCache();
		for (SubnetSet ss : subnetSetCache.getValues()) {
			if (ss.getId() == subnetSetId)
				return ss;
		}
		return null;
	}

	/**
	 * Every criterion adds its own clause group to boolQueryBuilder as must or must_not, so a
	 * document has to satisfy all criteria of the pattern together. shouldBool is created fresh
	 * per criterion, so the alternatives of one criterion never mix with another's.
	 */
	public BoolQuery.Builder getBuilder(BoolQuery.Builder boolQueryBuilder, long patternId) {
		Pattern pattern = findPattern(patternId);
		for (PatternCriteria crit : pattern.getPatternCriterions()) {
			String cString = crit.getCriteria();
			BoolQuery.Builder shouldBool = new BoolQuery.Builder();
			switch (crit.getCriteriaType()) {
			case ADDRESS:
				List<String> includeInternal = new LinkedList<>();
				List<String> excludeInternal = new LinkedList<>();
				List<String> includeExternal = new LinkedList<>();
				List<String> excludeExternal = new LinkedList<>();
				cString = cString.replace(" ", "");
				String[] segments = cString.split("#");
				if (!segments[0].equals("%")) {
					String[] networks = segments[0].split(";");
					for (String network : networks) {
						if (network.startsWith("!"))
							excludeInternal.add(network.substring(1));
						else
							includeInternal.add(network);
					}
				}
				if (!segments[1].equals("%")) {
					String[] networks = segments[1].split(";");
					for (String network : networks) {
						if (network.startsWith("!"))
							excludeExternal.add(network.substring(1));
						else
							includeExternal.add(network);
					}
				}
				// bool1 and bool2 match the flow in either direction
				BoolQuery.Builder bool1 = new BoolQuery.Builder();
				if (includeInternal.size() > 0)
					bool1.must(TermsQuery.of(t -> t.field("initIP").terms(terms -> terms.value(ElasticRawDataService8x.createListOfStringFieldValues(includeInternal))))
							._toQuery());
				if (excludeInternal.size() > 0)
					bool1.mustNot(TermsQuery.of(t -> t.field("initIP").terms(terms -> terms.value(ElasticRawDataService8x.createListOfStringFieldValues(excludeInternal))))
							._toQuery());
				if (includeExternal.size() > 0)
					bool1.must(TermsQuery.of(t -> t.field("respIP").terms(terms -> terms.value(ElasticRawDataService8x.createListOfStringFieldValues(includeExternal))))
							._toQuery());
				if (excludeExternal.size() > 0)
					bool1.mustNot(TermsQuery.of(t -> t.field("respIP").terms(terms -> terms.value(ElasticRawDataService8x.createListOfStringFieldValues(excludeExternal))))
							._toQuery());

				// Mirror of bool1 with initIP and respIP swapped, so a flow also matches when the
				// internal address is the responder.
				BoolQuery.Builder bool2 = new BoolQuery.Builder();
				if (includeInternal.size() > 0)
					bool2.must(TermsQuery.of(t -> t.field("respIP").terms(terms -> terms.value(ElasticRawDataService8x.createListOfStringFieldValues(includeInternal))))
							._toQuery());
				if (excludeInternal.size() > 0)
					bool2.mustNot(TermsQuery.of(t -> t.field("respIP").terms(terms -> terms.value(ElasticRawDataService8x.createListOfStringFieldValues(excludeInternal))))
							._toQuery());
				if (includeExternal.size() > 0)
					bool2.must(TermsQuery.of(t -> t.field("initIP").terms(terms -> terms.value(ElasticRawDataService8x.createListOfStringFieldValues(includeExternal))))
							._toQuery());
				if (excludeExternal.size() > 0)
					bool2.mustNot(TermsQuery.of(t -> t.field("initIP").terms(terms -> terms.value(ElasticRawDataService8x.createListOfStringFieldValues(excludeExternal))))
							._toQuery());

				// minimumShouldMatch 1 makes the two direction variants alternatives; the whole
				// pair is then required as one must clause.
				shouldBool.should(bool1.build()._toQuery()).should(bool2.build()._toQuery()).minimumShouldMatch("1");

				boolQueryBuilder.must(shouldBool.build()._toQuery());
				break;
			// EXPORTER groups are '#'-separated, each "exporter;interfacesIn;interfacesOut" with
			// interfaces comma-separated. A leading '!' applies to the whole criterion. Example
			// "!r1;%;3,4" excludes flows from exporter r1 whose initInterfaceOut or
			// respInterfaceOut is 3 or 4.
			case EXPORTER:
				cString = cString.replace(" ", "");
				String[] exporters;
				if (cString.startsWith("!"))
					exporters = cString.substring(1).split("#");
				else
					exporters = cString.split("#");
				for (String e : exporters) {
					String[] params = e.split(";");
					BoolQuery.Builder bool = new BoolQuery.Builder();

					if (!params[0].equals("%"))
						bool.must(TermQuery.of(t -> t.field("exporter").value(params[0]))._toQuery());

					if (!params[1].equals("%")) {
						// An interface list matches on either the init or the resp side of the
						// flow, so both fields are offered as alternatives.
						BoolQuery interfaceInBool = new BoolQuery.Builder()
								.should(TermsQuery.of(t -> t.field("initInterfaceIn")
										.terms(terms -> terms.value(ElasticRawDataService8x.createListOfStringFieldValues(Arrays.asList(params[1].split(","))))))._toQuery())
								.should(TermsQuery.of(t -> t.field("respInterfaceIn")
										.terms(terms -> terms.value(ElasticRawDataService8x.createListOfStringFieldValues(Arrays.asList(params[1].split(","))))))._toQuery())
								.minimumShouldMatch("1").build();
						bool.must(interfaceInBool._toQuery());
					}
					if (!params[2].equals("%")) {
						BoolQuery interfaceOutBool = new BoolQuery.Builder()
								.should(TermsQuery.of(t -> t.field("initInterfaceOut")
										.terms(terms -> terms.value(ElasticRawDataService8x.createListOfStringFieldValues(Arrays.asList(params[2].split(","))))))._toQuery())
								.should(TermsQuery.of(t -> t.field("respInterfaceOut")
										.terms(terms -> terms.value(ElasticRawDataService8x.createListOfStringFieldValues(Arrays.asList(params[2].split(","))))))._toQuery())
								.minimumShouldMatch("1").build();
						bool.must(interfaceOutBool._toQuery());
					}
					// When negated, each group becomes its own must_not, so a document matching
					// any group is excluded. Otherwise the groups are collected as alternatives in
					// shouldBool.
					if (cString.startsWith("!"))
						boolQueryBuilder.mustNot(bool.build()._toQuery());
					else
						shouldBool.should(bool.build()._toQuery());
				}
				// Only the positive form adds shouldBool; in the negated form the must_not clauses
				// were already added inside the loop.
				if (!cString.startsWith("!"))
					boolQueryBuilder.must(shouldBool.minimumShouldMatch("1").build()._toQuery());
				break;
			// NEXT_HOP is a plain ';' list with no groups. The negated form adds two must_not
			// clauses, excluding a match on either field. The positive form requires a match on at
			// least one of initNextHop or respNextHop.
			case NEXT_HOP:
				cString = cString.replace(" ", "");
				String[] nextHops;
				if (cString.startsWith("!"))
					nextHops = cString.substring(1).split(";");
				else
					nextHops = cString.split(";");

				if (cString.startsWith("!")) {
					boolQueryBuilder.mustNot(TermsQuery
							.of(t -> t.field("initNextHop").terms(terms -> terms.value(ElasticRawDataService8x.createListOfStringFieldValues(Arrays.asList(nextHops)))))
							._toQuery());
					boolQueryBuilder.mustNot(TermsQuery
							.of(t -> t.field("respNextHop").terms(terms -> terms.value(ElasticRawDataService8x.createListOfStringFieldValues(Arrays.asList(nextHops)))))
							._toQuery());
				} else {
					shouldBool.should(TermsQuery
							.of(t -> t.field("initNextHop").terms(terms -> terms.value(ElasticRawDataService8x.createListOfStringFieldValues(Arrays.asList(nextHops)))))
							._toQuery())
					.should(TermsQuery
							.of(t -> t.field("respNextHop").terms(terms -> terms.value(ElasticRawDataService8x.createListOfStringFieldValues(Arrays.asList(nextHops)))))
							._toQuery())
					.minimumShouldMatch("1");
					boolQueryBuilder.must(shouldBool.build()._toQuery());
				}
				break;
			// SERVICE groups are '#'-separated "initPort;respPort" pairs, '%' leaving one side
			// open. Example "%;443#53;%" accepts respPort 443 or initPort 53.
			case SERVICE:
				cString = cString.replace(" ", "");
				String[] ports;
				if (cString.startsWith("!"))
					ports = cString.substring(1).split("#");
				else
					ports = cString.split("#");
				for (String p : ports) {
					String[] params = p.split(";");
					BoolQuery.Builder bool = new BoolQuery.Builder();
					if (!params[0].equals("%"))
						bool.must(TermQuery.of(t -> t.field("initPort").value(params[0]))._toQuery());
					if (!params[1].equals("%"))
						bool.must(TermQuery.of(t -> t.field("respPort").value(params[1]))._toQuery());

					if (cString.startsWith("!"))
						boolQueryBuilder.mustNot(bool.build()._toQuery());
					else
						shouldBool.should(bool.build()._toQuery());
				}
				if (!cString.startsWith("!"))
					boolQueryBuilder.must(shouldBool.minimumShouldMatch("1").build()._toQuery());
				break;
			// AS works like SERVICE, with "initAS;respAS" pairs per group and the same negation
			// and OR handling.
			case AS:
				cString = cString.replace(" ", "");
				String[] ass;
				if (cString.startsWith("!"))
					ass = cString.substring(1).split("#");
				else
					ass = cString.split("#");
				for (String as : ass) {
					String[] params = as.split(";");
					BoolQuery.Builder bool = new BoolQuery.Builder();
					if (!params[0].equals("%"))
						bool.must(TermQuery.of(t -> t.field("initAS").value(params[0]))._toQuery());
					if (!params[1].equals("%"))
						bool.must(TermQuery.of(t -> t.field("respAS").value(params[1]))._toQuery());

					if (cString.startsWith("!"))
						boolQueryBuilder.mustNot(bool.build()._toQuery());
					else
						shouldBool.should(bool.build()._toQuery());
				}
				if (!cString.startsWith("!"))
					boolQueryBuilder.must(shouldBool.minimumShouldMatch("1").build()._toQuery());
				break;
			// QOS is a ';' list of DSCP values, handled like NEXT_HOP against initDSCP and
			// respDSCP.
			case QOS:
				cString = cString.replace(" ", "");
				String[] qoss;
				if (cString.startsWith("!"))
					qoss = cString.substring(1).split(";");
				else
					qoss = cString.split(";");

				if (cString.startsWith("!")) {
					boolQueryBuilder.mustNot(TermsQuery
							.of(t -> t.field("initDSCP").terms(terms -> terms.value(ElasticRawDataService8x.createListOfStringFieldValues(Arrays.asList(qoss)))))
							._toQuery());
					boolQueryBuilder.mustNot(TermsQuery
							.of(t -> t.field("respDSCP").terms(terms -> terms.value(ElasticRawDataService8x.createListOfStringFieldValues(Arrays.asList(qoss)))))
							._toQuery());
				} else {
					shouldBool.should(TermsQuery
							.of(t -> t.field("initDSCP").terms(terms -> terms.value(ElasticRawDataService8x.createListOfStringFieldValues(Arrays.asList(qoss)))))
							._toQuery())
					.should(TermsQuery
							.of(t -> t.field("respDSCP").terms(terms -> terms.value(ElasticRawDataService8x.createListOfStringFieldValues(Arrays.asList(qoss)))))
							._toQuery())
					.minimumShouldMatch("1");
					boolQueryBuilder.must(shouldBool.build()._toQuery());
				}
				break;
			// PROTOCOL is a ';' list checked against the single protocol field, excluded as a
			// whole when prefixed with '!'.
			case PROTOCOL:
				cString = cString.replace(" ", "");
				String[] protocols;
				if (cString.startsWith("!"))
					protocols = cString.substring(1).split(";");
				else
					protocols = cString.split(";");

				if (cString.startsWith("!")) {
					boolQueryBuilder.mustNot(TermsQuery.of(t -> t.field("protocol").terms(terms -> terms.value(ElasticRawDataService8x.createListOfStringFieldValues(Arrays.asList(protocols)))))._toQuery());
				} else {
					shouldBool.should(TermsQuery.of(t -> t.field("protocol").terms(terms -> terms.value(ElasticRawDataService8x.createListOfStringFieldValues(Arrays.asList(protocols)))))._toQuery()).minimumShouldMatch("1");
					boolQueryBuilder.must(shouldBool.build()._toQuery());
				}
				break;
			// Criteria types without a case add no clause, so they do not restrict the query.
			default:
				break;
			}
		}
		return boolQueryBuilder;
	}

	/**
	 * Adds should clauses directly on the caller's builder rather than wrapping them. Repeated
	 * calls append more alternatives, so the builder matches a document that hits any subnet added
	 * so far, on either address field.
	 */
	public BoolQuery.Builder getSubnetBuilder(BoolQuery.Builder boolQueryBuilder, long subnetId) {
		Subnet subnet = findSubnet(subnetId);
		boolQueryBuilder.should(TermQuery.of(t -> t.field("initIP").value(subnet.getSubnetAddress().toString()))._toQuery())
		.should(TermQuery.of(t -> t.field("respIP").value(subnet.getSubnetAddress().toString()))._toQuery()).minimumShouldMatch("1");
		return boolQueryBuilder;
	}

	/**
	 * Depth-first: the set's own subnets first, then each child set. All of them go into one
	 * builder, so the result is a single OR over every subnet in the tree. Each subnet is looked
	 * up again by id through findSubnet.
	 */
	public BoolQuery.Builder getSubnetSetBuilder(BoolQuery.Builder boolQueryBuilder, long subnetSetId) {
		SubnetSet subnetSet = findSubnetSet(subnetSetId);
		for (Subnet s : subnetSet.getSubnets())
			boolQueryBuilder = getSubnetBuilder(boolQueryBuilder, s.getId());
		for (SubnetSet ss : subnetSet.getChildren())
			boolQueryBuilder = getSubnetSetBuilder(boolQueryBuilder, ss.getId());
		return boolQueryBuilder;
	}

}
