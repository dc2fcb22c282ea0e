/*
 * Answers raw-flow queries against daily raw_data_yyyyMMdd Elasticsearch indices. It lists flows
 * or groups them into table rows, draws traffic-over-time series, exports matches to CSV and
 * estimates their size. Each entry point takes URL-encoded JSON parameters and fetches a client
 * from ElasticRawDataConnectionProvider. It then uses getIndexNames to turn the endTime gte/lte
 * filters into the day indices that exist, and getFilteredSearchRequestBuilder to turn the filter
 * array into a bool query. Results are reshaped into row maps or
 * NetflowExporterDateHistogramBucket series, with values replaced by names through DNSResolver;
 * the bidirectional variants run an init and a resp version and merge them. The fields client and
 * interfaceResolved carry state between these steps within one call: interfaceResolved is written
 * while filters are built and read later when interface scripts are made.
 */
package rs.zendenix.elrerio.rest.services.rawdata;

import co.elastic.clients.elasticsearch.ElasticsearchClient;
import co.elastic.clients.elasticsearch._types.FieldValue;
import co.elastic.clients.elasticsearch._types.Script;
import co.elastic.clients.elasticsearch._types.SortOrder;
import co.elastic.clients.elasticsearch._types.aggregations.Aggregate;
import co.elastic.clients.elasticsearch._types.aggregations.Aggregation;
import co.elastic.clients.elasticsearch._types.aggregations.DateHistogramBucket;
import co.elastic.clients.elasticsearch._types.aggregations.FieldDateMath;
import co.elastic.clients.elasticsearch._types.aggregations.LongTermsBucket;
import co.elastic.clients.elasticsearch._types.aggregations.MaxAggregation;
import co.elastic.clients.elasticsearch._types.aggregations.MinAggregation;
import co.elastic.clients.elasticsearch._types.aggregations.StringTermsBucket;
import co.elastic.clients.elasticsearch._types.aggregations.SumAggregation;
import co.elastic.clients.elasticsearch._types.aggregations.TermsAggregation;
import co.elastic.clients.elasticsearch._types.aggregations.TermsBucketBase;
import co.elastic.clients.elasticsearch._types.query_dsl.BoolQuery;
import co.elastic.clients.elasticsearch._types.query_dsl.RangeQuery;
import co.elastic.clients.elasticsearch._types.query_dsl.TermQuery;
import co.elastic.clients.elasticsearch._types.query_dsl.TermsQuery;
import co.elastic.clients.elasticsearch.core.ClearScrollRequest;
import co.elastic.clients.elasticsearch.core.MsearchRequest;
import co.elastic.clients.elasticsearch.core.MsearchResponse;
import co.elastic.clients.elasticsearch.core.ScrollRequest;
import co.elastic.clients.elasticsearch.core.SearchRequest;
import co.elastic.clients.elasticsearch.core.SearchResponse;
import co.elastic.clients.elasticsearch.core.msearch.MultiSearchResponseItem;
import co.elastic.clients.elasticsearch.core.search.Hit;
import co.elastic.clients.elasticsearch.core.search.ResponseBody;
import co.elastic.clients.elasticsearch.indices.ExistsRequest;
import co.elastic.clients.json.JsonData;
import co.elastic.clients.util.NamedValue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.persistence.EntityManager;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.common.rawdata.NamedObject;
import rs.zendenix.icmynet.elastic.ElasticRawDataConnectionProvider;
import rs.zendenix.icmynet.flow.aggregator.common.Configuration;
import rs.zendenix.icmynet.flow.server.dataloader.DNSWhoisRequestProxy;
import rs.zendenix.icmynet.flow.server.elastic.service.ElasticExporterService;
import rs.zendenix.icmynet.flow.server.settings.dns.ReverseDNSConfigurationProvider;
import rs.zendenix.icmynet.jobs.server.concurrent.ExecutorFactory;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.SystemUtils;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.exception.ElasticDatabaseGenericException;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;
import rs.zendenix.icmynet.model.netflow.configuration.FlowConfigurationDefaults;
import rs.zendenix.icmynet.model.netflow.whois.WhoisResponse;
import rs.zendenix.icmynet.utility.Colors;
import rs.zendenix.icmynet.utility.elastic.ElasticTimeUtil;
import rs.zendenix.icmynet.view.framework.client.FlowConfigurationPeriodType;

/**
 * Has no constructor. Every entry point that searches assigns client at its start, so helpers such
 * as getIndexNames use whatever client the current call fetched.
 */
public class ElasticRawDataService8x {

    /**
     * Counter fields summed per bucket when getRawData or exportRawData group by a field. The
     * grouped field itself is skipped, and each sum is stored in the row under the same name as
     * its field.
     */
    private static String[] sumFields = new String[] { "initBytes", "initPackets", "initFlows", "respBytes", "respPackets", "respFlows" };

    /**
     * Fields with no single value in a grouped row. getRawData sets every one except the grouped
     * field to "-". exportRawData writes the value of a filter on the same field instead, when
     * such a filter exists.
     */
    private static String[] countFields = new String[] { "initIP", "initPort", "respIP", "respPort", "protocol", "exporter", "bidirectional", "initNextHop", "respNextHop", "initFlags", "respFlags","initDSCP","respDSCP","initInterfaceIn","respInterfaceIn","initInterfaceOut","respInterfaceOut", "initAS", "respAS"};

    /**
     * Fields compared octet by octet with IPv4Comparator. When the sort field is one of them and
     * is not the grouped field, no terms order is sent to Elasticsearch and rows are placed in
     * memory instead.
     */
    private static String[] ipFields = new String[] { "initIP", "respIP", "exporter", "initNextHop", "respNextHop" };

    /**
     * Grouped rows take the latest endTime of their bucket through a max sub-aggregation; that
     * value also feeds the row's duration.
     */
    private static String[] maxFields = new String[] { "endTime" };

    /**
     * Grouped rows take the earliest startTime of their bucket through a min sub-aggregation,
     * paired with the endTime max to compute duration.
     */
    private static String[] minFields = new String[] { "startTime" };
    
    /**
     * Flag fields, matched only through isKeywordField.
     */
    private static String[] keywordFields = new String[] { "initFlags", "respFlags" };
    
    /**
     * Fields whose row values may be replaced by NamedObject results after getRawData resolves
     * names. getRawDataBidir uses this list to unwrap them with getValue before comparing.
     */
    private static String[] namesFields = new String[] { "initIP", "respIP", "initPort", "respPort", "protocol", "exporter", "initInterfaceIn", "respInterfaceIn", "initInterfaceOut", "respInterfaceOut", "initNextHop", "respNextHop", "initFlags", "respFlags", "initDSCP", "respDSCP", "initAS", "respAS" };
    
    /**
     * When a grouping is requested and the sort field is in this list but is not the grouped
     * field, getRawData and exportRawData sort by endTime instead.
     */
    private static String[] noSortWhenAgg = new String[] { "initPort", "respPort", "protocol", "endTime", "bidirectional", "initDSCP", "respDSCP", "initInterfaceIn", "respInterfaceIn", "initInterfaceOut", "respInterfaceOut", "initAS", "respAS" };

    /**
     * Column order of exported CSV files, for both the header and each row. A field absent from a
     * row map is written as the text null.
     */
    private static String[] allFields = new String[] { "initIP", "initPort", "respIP", "respPort", "protocol", "duration", "startTime", "endTime", "initPackets", "initBytes", "initFlows", "respPackets", "respBytes", "respFlows", "exporter", "initInterfaceIn", "initInterfaceOut", "respInterfaceIn", "respInterfaceOut", "initNextHop", "respNextHop", "initFlags", "respFlags", "initDSCP", "respDSCP", "initAS", "respAS", "bidirectional" };

    /**
     * Export file paths are built by appending a millisecond timestamp and ".csv" directly to this
     * string. downloadFile serves only files whose canonical path lies below it.
     */
    private static String EXPORT_DIRECTORY = SystemUtils.getFolderInElreRioHome("flow", "temp");

    /**
     * Hits per page when listing ungrouped flows: page pag starts at hit pag*100.
     */
    private static int sizeNoAgg = 100;

    /**
     * Maximum number of terms buckets a grouped getRawData query asks for.
     */
    private static int sizeAgg = 1000;

    /**
     * Used as the bucket limit for grouped exports and as the number of hits per scroll page in
     * ungrouped exports. It is also the page size when getFilteredSearchRequestBuilder is called
     * with export true.
     */
    private static int sizeExport = 10000;

    /**
     * Exact, case-sensitive match against ipFields. A null field gives false, because equals is
     * called on the array element and not on the argument.
     */
    private static boolean isIpField(String field) {
        for (int i = 0; i < ipFields.length; i++) {
            if (ipFields[i].equals(field))
                return true;
        }
        return false;
    }
    
    private static boolean isKeywordField(String field) {
        for (int i = 0; i < keywordFields.length; i++) {
            if (keywordFields[i].equals(field))
                return true;
        }
        return false;
    }
    
    private static boolean isNamesField(String field) {
        for (int i = 0; i < namesFields.length; i++) {
            if (namesFields[i].equals(field))
                return true;
        }
        return false;
    }
    
    private static boolean isNoSortAggField(String field) {
        for (int i = 0; i < noSortWhenAgg.length; i++) {
            if (noSortWhenAgg[i].equals(field))
                return true;
        }
        return false;
    }

    /**
     * Orders dotted IPv4 text numerically, octet by octet, with "-" after every address so missing
     * values sink to the end in ascending order. Take two addresses that differ only in a last
     * octet of 9 versus 10: 9 is compared with 10 and the result is -1, whereas plain string order
     * would put the 9 after the 10. Text without four dotted decimal parts throws a runtime
     * exception from the array index or parseInt.
     */
    private static int IPv4Comparator(String ip1, String ip2) {
        if (ip1.equals("-") && ip2.equals("-"))
            return 0;
        if (ip1.equals("-"))
            return 1;
        if (ip2.equals("-"))
            return -1;

        // split takes a regular expression, so the dot is escaped; an unescaped dot would match
        // every character.
        String[] ipArr1 = ip1.split("\\.");
        String[] ipArr2 = ip2.split("\\.");
        // Only the first four parts are compared, and the first octet that differs decides the
        // result.
        for (int i = 0; i < 4; i++) {
            if (Integer.parseInt(ipArr1[i]) > Integer.parseInt(ipArr2[i]))
                return 1;
            else if (Integer.parseInt(ipArr1[i]) < Integer.parseInt(ipArr2[i]))
                return -1;
        }
        return 0;
    }

    private static Logger logger = LogManager.getLogger(ElasticRawDataService8x.class);

    /**
     * Assigned at the start of each searching entry point and read by getIndexNames and by the
     * search calls that follow in the same call.
     */
    ElasticsearchClient client;

    /**
     * URL-decodes the parameter string as UTF-8, so '+' becomes a space and %XX sequences become
     * characters, then parses it as a JSON object. Malformed JSON throws JSONException to the
     * caller. Every Java platform supports UTF-8, so the catch branch is not reached in practice.
     */
    private JSONObject getJSONFromParams(String params) {
        String paramsString = "";
        try {
            paramsString = URLDecoder.decode(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        JSONObject paramsObject = new JSONObject(paramsString);
        Configuration.get();
        return paramsObject;
    }

    /**
     * Wraps each Long as a FieldValue for terms queries. A null element throws
     * NullPointerException from longValue.
     */
    public static List<FieldValue> createListOfLongFieldValues(List<Long> list) {
        return list.stream().map(item -> FieldValue.of(item.longValue())).collect(Collectors.toList());
    }

    /**
     * Wraps each string as a FieldValue, the form the terms queries in this class take for their
     * value lists.
     */
    public static List<FieldValue> createListOfStringFieldValues(List<String> list) {
        return list.stream().map(item -> FieldValue.of(item)).collect(Collectors.toList());
    }

    /**
     * Interface index resolved by the latest "or" filter in getFilteredSearchRequestBuilder.
     * getDataOverTimeAggregation reads it when writing interface scripts, so within one call the
     * filtered request has to be built before those scripts are.
     */
    private String interfaceResolved = "";

    /**
     * Builds a search over the given indices from the params: paging from pag, and a bool query
     * from the filters array wrapped in constant_score, so hits are filtered without scoring. Each
     * filter object needs operation, field and value keys, and unknown operations are ignored.
     * Without a filters array the query is match_all. Filters are applied in array order, and that
     * order matters: an "or" filter uses the exporter id from the latest eq filter before it.
     */
    private SearchRequest.Builder getFilteredSearchRequestBuilder(JSONObject paramsObject, boolean export, List<String> indexNames) {
        SearchRequest.Builder searchRequestBuilder = new SearchRequest.Builder().index(indexNames);

        // A missing or non-integer pag leaves page 0, and -1 is also read as page 0.
        int pag = 0;
        try {
            pag = paramsObject.getInt("pag");
            if (pag == -1) pag = 0;
        } catch (Exception e) {

        }

        // For example, pag 3 without export starts at hit 300 and returns 100 hits; with export it
        // starts at hit 30000 and returns 10000.
        if (!export)
            searchRequestBuilder.from(pag * sizeNoAgg).size(sizeNoAgg);
        else
            searchRequestBuilder.from(pag * sizeExport).size(sizeExport);

        JSONArray filterArray = null;
        try {
            filterArray = paramsObject.getJSONArray("filters");
        } catch (Exception e) {

        }

        List<String> exportersResolved = null;
        BoolQuery.Builder boolQueryBuilder = new BoolQuery.Builder();
        if (filterArray != null) {
            // exporterId keeps the value of the most recent eq filter across iterations. The "or"
            // case reads it to look up an interface on that exporter, so it stays "" if no eq
            // filter came first.
            String exporterId = "";
            for (int i = 0; i < filterArray.length(); i++) {
                JSONObject filterObject = filterArray.getJSONObject(i);
                switch (filterObject.getString("operation")) {
                case "eq":
                    exporterId = filterObject.getString("value");
                    try {
                        String exporterResolved = "";
                        // A numeric value on the exporter field is taken as an exporter id. It is
                        // mapped to the exporter's address and then to the address list
                        // ElasticExporterService gives for that address, and the list is matched
                        // with a terms filter further down.
                        if (filterObject.getString("field").equals("exporter") && NumberUtils.isNumber(exporterId)) {
                            ElasticExporterService elasticExporterService = new ElasticExporterService();
                            exporterResolved = elasticExporterService.getExporterAddress(exporterId);
                            exportersResolved = elasticExporterService.getExporterAddresses(exporterResolved);
                        }

                        // bidirectional is optional. When it is absent or not a boolean, the
                        // filter applies to the named field only.
                        boolean bidirectional = false;
                        try {
                            bidirectional = paramsObject.getBoolean("bidirectional");
                        } catch (Exception e) {

                        }

                        // The lambdas below need effectively final copies of these locals.
                        String exporterResolvedFinal = exporterResolved;
                        String exporterIdFinal = exporterId;
                        List<String> exportersResolvedFinal = exportersResolved;
                        // In bidirectional mode a field such as initPort is matched on either
                        // side: substring(4) drops the four-letter prefix, giving Port, and one of
                        // initPort or respPort must equal the value, or the resolved exporter
                        // address when there is one. Without bidirectional, an unresolved value is
                        // an exact term match, and a resolved exporter matches any address in its
                        // list through a non-scoring filter clause.
                        if (bidirectional && (filterObject.getString("field").contains("init") || filterObject.getString("field").contains("resp"))) {
                            BoolQuery innerBool = new BoolQuery.Builder().should(TermQuery.of(t -> t.field("init" + (filterObject.getString("field").substring(4))).value(exporterResolvedFinal.equals("") ? exporterIdFinal : exporterResolvedFinal))._toQuery()).should(TermQuery.of(t -> t.field("resp" + (filterObject.getString("field").substring(4))).value(exporterResolvedFinal.equals("") ? exporterIdFinal : exporterResolvedFinal))._toQuery()).minimumShouldMatch("1").build();
                            boolQueryBuilder.must(innerBool._toQuery());
                        } else
                            if (exporterResolvedFinal.equals(""))
                                boolQueryBuilder.must(TermQuery.of(t -> t.field(filterObject.getString("field")).value(exporterIdFinal))._toQuery());
                            else
                                boolQueryBuilder.filter(b -> b.terms(t -> t.field(filterObject.getString("field")).terms(v -> v.value(createListOfStringFieldValues(exportersResolvedFinal)))));
                    } catch (Exception e) {
                        // Any failure in this case, including an exporter lookup that throws,
                        // reaches the caller as IllegalArgumentException with the original
                        // exception as its cause.
                        throw new IllegalArgumentException(e.getMessage(), e);
                    }
                    break;
                case "ne":
                    // ne excludes documents whose field equals the value exactly.
                    boolQueryBuilder.mustNot(TermQuery.of(t -> t.field(filterObject.getString("field")).value(filterObject.getString("value")))._toQuery());
                    break;
                case "gte":
                    // Range bounds are sent as JSON strings, and Elasticsearch interprets them by
                    // the field's mapping, for example as dates for endTime or as numbers for
                    // counters. The gt, lte and lt cases differ only in the bound used.
                    boolQueryBuilder.must(RangeQuery.of(r -> r.field(filterObject.getString("field")).gte(JsonData.of(filterObject.getString("value"))))._toQuery());
                    break;
                case "gt":
                    boolQueryBuilder.must(RangeQuery.of(r -> r.field(filterObject.getString("field")).gt(JsonData.of(filterObject.getString("value"))))._toQuery());
                    break;
                case "lte":
                    boolQueryBuilder.must(RangeQuery.of(r -> r.field(filterObject.getString("field")).lte(JsonData.of(filterObject.getString("value"))))._toQuery());
                    break;
                case "lt":
                    boolQueryBuilder.must(RangeQuery.of(r -> r.field(filterObject.getString("field")).lt(JsonData.of(filterObject.getString("value"))))._toQuery());
                    break;
                case "or":
                    // Looks up the interface index for the value on the exporter from the
                    // preceding eq filter and matches it as a should clause. The index is kept in
                    // interfaceResolved for later script building. If the lookup finds no data,
                    // the exception is printed, the index stays empty, and the term query compares
                    // against an empty value.
                    ElasticExporterService elasticExporterService = new ElasticExporterService();
                    interfaceResolved = "";
                    try {
                        interfaceResolved = elasticExporterService.getExporterInterfaceIndex(exporterId, filterObject.getString("value"));
                    } catch (NoDataGenericException e) {
                        e.printStackTrace();
                    }
                    boolQueryBuilder.should(TermQuery.of(t -> t.field(filterObject.getString("field")).value(interfaceResolved))._toQuery());
                    // minimumShouldMatch applies to the whole bool query. All should clauses added
                    // by "or" and "user" filters therefore need only one match between them.
                    boolQueryBuilder.minimumShouldMatch("1");
                    break;
                case "user":
                    EndUserHelper endUserHelper = new EndUserHelper();

                    // Both dates default to now, and stay so if the endTime bounds are missing or
                    // do not parse with this pattern.
                    Date startTime = new Date();
                    Date endTime = new Date();
                    try {
                        // The quoted 'Z' is a literal character, not a zone, so the time is read
                        // in the JVM default time zone.
                        startTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS 'Z'").parse(getStartTime(filterArray));
                        endTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS 'Z'").parse(getEndTime(filterArray));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    List<String> ips = new LinkedList<>();
                    String username = filterObject.getString("value");
                    String domain = filterObject.getString("field");
                    // An empty username means every user. With an empty domain as well, every
                    // known domain is used; otherwise only the named domain. Each user's IPs
                    // within the time window are collected, and for this operation the filter's
                    // field key carries the domain.
                    if ("".equals(username)) {
                        List<String> domains = new LinkedList<>();
                        if ("".equals(domain))
                            domains = endUserHelper.getDomains();
                        else
                            domains.add(domain);
                        for (String d : domains) {
                            for (String u : endUserHelper.getAllUsernamesForDomain(d)) {
                                ips.addAll(endUserHelper.getUserIPs(u, d, startTime, endTime));
                            }
                        }
                    } else
                        ips.addAll(endUserHelper.getUserIPs(username, domain, startTime, endTime));

                    // A flow matches when its initiator IP or its responder IP is among the
                    // collected IPs.
                    boolQueryBuilder.should(TermsQuery.of(t -> t.field("initIP").terms(terms -> terms.value(createListOfStringFieldValues(ips))))._toQuery());
                    boolQueryBuilder.should(TermsQuery.of(t -> t.field("respIP").terms(terms -> terms.value(createListOfStringFieldValues(ips))))._toQuery());
                    boolQueryBuilder.minimumShouldMatch("1");
                    break;
                case "patterns":
                    PatternHelper8x patternHelper = new PatternHelper8x();
                    // PatternHelper8x returns the builder to keep using, so the local variable is
                    // replaced. field carries a numeric pattern id, and getLong throws
                    // JSONException if it is not a number.
                    boolQueryBuilder = patternHelper.getBuilder(boolQueryBuilder, filterObject.getLong("field"));
                    break;
                case "subnets":
                    PatternHelper8x patternHelper2 = new PatternHelper8x();
                    // subnets and subnetsets first add a subnet or subnet-set condition taken from
                    // value, then the same pattern condition as the patterns case, taken from
                    // field.
                    boolQueryBuilder = patternHelper2.getSubnetBuilder(boolQueryBuilder, filterObject.getLong("value"));
                    boolQueryBuilder = patternHelper2.getBuilder(boolQueryBuilder, filterObject.getLong("field"));
                    break;
                case "subnetsets":
                    PatternHelper8x patternHelper3 = new PatternHelper8x();
                    boolQueryBuilder = patternHelper3.getSubnetSetBuilder(boolQueryBuilder, filterObject.getLong("value"));
                    boolQueryBuilder = patternHelper3.getBuilder(boolQueryBuilder, filterObject.getLong("field"));
                    break;
                default:
                    break;
                }
            }
            // Copied to a final local because the query lambda needs it; build() is called only
            // once, after every filter has been added.
            BoolQuery.Builder boolQueryBuilderFinal = boolQueryBuilder;
            searchRequestBuilder.query(q -> q.constantScore(cs -> cs.filter(boolQueryBuilderFinal.build()._toQuery())));
        } else {
            searchRequestBuilder.query(q -> q.matchAll(ma -> ma));
        }

        return searchRequestBuilder;
    }

    /**
     * Returns a Calendar set to midnight of the given date's day in the default time zone, so
     * getIndexNames can step through whole days.
     */
    private static Calendar getCalendarWithoutTime(final Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    /**
     * Lists the daily raw_data_yyyyMMdd indices that cover the window from the endTime gte filter
     * (start) to the endTime lte filter (end), keeping only those Elasticsearch reports as
     * existing. It returns null instead of an empty list when nothing is found or when either
     * bound is missing or unparsable. Every caller turns that null into an empty answer.
     */
    private List<String> getIndexNames(JSONObject paramsObject) {
        JSONArray filterArray = null;
        try {
            filterArray = paramsObject.getJSONArray("filters");
        } catch (Exception e) {

        }
        String endTime = "";
        String startTime = "";
        if (filterArray != null) {
            for (int i = 0; i < filterArray.length(); i++) {
                JSONObject filter = filterArray.getJSONObject(i);
                // When several filters match, the last one wins here, while getStartTime and
                // getEndTime return the first.
                if (filter.getString("field").equals("endTime") && filter.getString("operation").equals("lte"))
                    endTime = filter.getString("value");
                else if (filter.getString("field").equals("endTime") && filter.getString("operation").equals("gte"))
                    startTime = filter.getString("value");
            }
        }
        List<String> indexNames = new LinkedList<>();
        try {
            Date endDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS 'Z'").parse(endTime);
            Date startDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS 'Z'").parse(startTime);

            // The end day is moved one day on so the loop includes it. Example: a start on day D
            // at 22:00 and an end on day D+1 at 01:00 give D and D+1 from the loop. The add after
            // the loop also appends D+2, and each candidate is then checked for existence.
            final List<Date> datesInRange = new ArrayList<>();
            Calendar calendar = getCalendarWithoutTime(startDate);
            Calendar endCalendar = getCalendarWithoutTime(endDate);
            endCalendar.add(Calendar.DATE, 1);

            while (calendar.before(endCalendar)) {
                Date result = calendar.getTime();
                datesInRange.add(result);
                calendar.add(Calendar.DATE, 1);
            }
            datesInRange.add(calendar.getTime());

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

            for (int i = 0; i < datesInRange.size(); i++) {
                String name = "raw_data_" + dateFormat.format(datesInRange.get(i));
                try {
                    // local(false) makes the check use the master's cluster state rather than the
                    // receiving node's. An IOException skips only that day's index.
                    boolean exists = client.indices().exists(ExistsRequest.of(existsRequest -> existsRequest.index(name).local(false).includeDefaults(false))).value();
                    if (exists)
                        indexNames.add(name);
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        } catch (ParseException parseException) {
            parseException.printStackTrace();
        }

        if (indexNames.size() == 0)
            return null;

        return indexNames;
    }

    /**
     * Looks up whois data and a reverse DNS name for one address through DNSWhoisRequestProxy. It
     * returns a map with whois and name when at least one of them is non-empty, an empty string
     * when both are empty, and null for "-", "", "null" or any exception. name is blank when DNS
     * only gives back the address itself, and whois is blank when the response has no properties.
     */
    public Object getWhoisForIp(String ip) {
        if (!ip.equals("-") && !ip.equals("") && !ip.equals("null")) {
            try {
                LinkedList<IPAddress> ips = new LinkedList<>();
                IPAddress ipAddress = IPAddressFactory.createAddress(ip);
                ips.add(ipAddress);

                DNSWhoisRequestProxy proxy = new DNSWhoisRequestProxy(ips);
                proxy.fireBothAsync();

                final Map<IPAddress, WhoisResponse> ipwhoismap = proxy.getWhois();

                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("whois", (ipwhoismap.get(ipAddress).getWhoisDataProperties().size() == 0 ? "" : ipwhoismap.get(ipAddress).getWhoisDataProperties()));

                final Map<IPAddress, String> ipdnsMap = proxy.getDns();
                resultMap.put("name", (ipdnsMap.get(ipAddress).equals(ip) ? "" : ipdnsMap.get(ipAddress)));

                if (!resultMap.get("name").equals("") || !resultMap.get("whois").equals("")) {
                    return resultMap;
                } else {
                    return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Produces one page of table rows. With no agg object these are individual flows; with one,
     * each row is a distinct value of agg.field with summed counters, first start, last end, flow
     * count and duration. Values are then replaced by resolved names, and IPs are resolved in
     * background jobs when names is true and reverse DNS is enabled. An IOException from the
     * search is logged and leaves the list empty.
     */
    List<Map<String, Object>> getRawData(String params) {

        client = ElasticRawDataConnectionProvider.elasticConnectionProvider();

        JSONObject paramsObject = getJSONFromParams(params);
        // Reading names here makes a request without a boolean names key throw JSONException
        // before any search is sent.
        paramsObject.getBoolean("names");

        List<String> indexNames = getIndexNames(paramsObject);
        if (indexNames == null) {
            return new LinkedList<>();
        }

        // Negative pag values are clamped to 0, and a missing pag is printed and treated as 0.
        // Ungrouped paging is already in the request; this value pages grouped rows further down.
        int pag = 0;
        try {
            pag = Math.max(paramsObject.getInt("pag"), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Always false here, so paging and sizes use the listing values, not the export ones.
        boolean export = false;

        SearchRequest.Builder searchRequestBuilder = getFilteredSearchRequestBuilder(paramsObject, export, indexNames);

        JSONObject aggObject = null;
        try {
            aggObject = paramsObject.getJSONObject("agg");
        } catch (Exception e) {

        }

        JSONObject sortObject = null;
        try {
            sortObject = paramsObject.getJSONObject("sort");
        } catch (Exception e) {

        }

        // Picks the requested sort field, unless grouping is on and the field is neither the
        // grouped one nor outside noSortWhenAgg; in that case, or when the sort object lacks a
        // key, endTime is used. Example: grouping on initIP with a sort on protocol gives endTime,
        // while a sort on initBytes is kept.
        String sortField;
        try {
            if (sortObject != null && (aggObject == null ||
                    aggObject.getString("field").equals(sortObject.getString("field")) ||
                    !isNoSortAggField(sortObject.getString("field")) )) {
                sortField = sortObject.getString("field");
            }
            else
                sortField = "endTime";
        } catch (Exception e) {
            sortField = "endTime";
        }

        // dir true means ascending. Any order other than "asc", or no sort object at all, means
        // descending.
        boolean dir = false;
        if (sortObject != null && sortObject.getString("order").equals("asc"))
            dir = true;

        // flows is a per-row count set after the search, not a document field, so it is never sent
        // as a document sort. With grouping it becomes a _count order further down.
        if (!sortField.equals("flows")) {
            String sortFieldFinal = sortField;
            boolean dirFinal = dir;
            searchRequestBuilder.sort(s -> s.field(f -> f.field(sortFieldFinal).order(dirFinal ? SortOrder.Asc : SortOrder.Desc)));
        }

        String aggField = null;
        if (aggObject != null) {
            // Grouped results come only from the aggregations, so no hits are requested.
            searchRequestBuilder.size(0);

            aggField = aggObject.getString("field");

            // Sub-aggregations are named after their fields. That lets the terms order refer to a
            // summed counter by the same name as the sort field: sorting on respBytes orders
            // buckets by the respBytes sum.
            Map<String, Aggregation> subAggregations = new HashMap<>();
            for (int i = 0; i < sumFields.length; i++)
                if (!sumFields[i].equals(aggField)) {
                    int iFinal = i;
                    subAggregations.put(sumFields[i], SumAggregation.of(s -> s.field(sumFields[iFinal]))._toAggregation());
                }
            for (int i = 0; i < maxFields.length; i++)
                if (!maxFields[i].equals(aggField)) {
                    int iFinal = i;
                    subAggregations.put(maxFields[i], MaxAggregation.of(m -> m.field(maxFields[iFinal]))._toAggregation());
                }
            for (int i = 0; i < minFields.length; i++)
                if (!minFields[i].equals(aggField)) {
                    int iFinal = i;
                    subAggregations.put(minFields[i], MinAggregation.of(m -> m.field(minFields[iFinal]))._toAggregation());
                }

            // Bucket order is _key when sorting on the grouped field, _count for flows, and the
            // same-named sub-aggregation for other non-IP fields. IP sort fields add no order, so
            // Elasticsearch's default order by document count applies.
            List<NamedValue<SortOrder>> orderList = new ArrayList<>();
            if (aggField.equals(sortField))
                orderList.add(NamedValue.of("_key", dir ? SortOrder.Asc : SortOrder.Desc));
            else if (sortField.equals("flows"))
                orderList.add(NamedValue.of("_count", dir ? SortOrder.Asc : SortOrder.Desc));
            else if (!isIpField(sortField))
                orderList.add(NamedValue.of(sortField, dir ? SortOrder.Asc : SortOrder.Desc));

            String aggFieldFinal = aggField;
            // Up to sizeAgg (1000) buckets are requested, and an order is attached only when one
            // was chosen.
            TermsAggregation termsAgg = TermsAggregation.of(t -> orderList.isEmpty() ? t.field(aggFieldFinal).size(!export ? sizeAgg : sizeExport) : t.field(aggFieldFinal).size(!export ? sizeAgg : sizeExport).order(orderList));
            searchRequestBuilder.aggregations(aggField, aggBuilder -> aggBuilder.terms(termsAgg).aggregations(subAggregations));

        }

        List<Map<String, Object>> data = new LinkedList<>();
        List<Map<String, Object>> dataMinus = new LinkedList<>();

        try {
            SearchResponse<Object> searchResponse = client.search(searchRequestBuilder.build(), Object.class);

            if (aggObject != null) {
                Aggregate agg = searchResponse.aggregations().get(aggField);

                // String-keyed fields come back as sterms and numeric ones as lterms. Both are
                // read through the common bucket base, and the key is turned into text either way.
                List<? extends TermsBucketBase> buckets = agg.isSterms() ? agg.sterms().buckets().array() : agg.lterms().buckets().array();
                for (TermsBucketBase bucket : buckets) {

                    String key = agg.isSterms() ? ((StringTermsBucket)bucket).key().stringValue() : String.valueOf(((LongTermsBucket)bucket).key());

                    Map<String, Object> map = new HashMap<>();
                    map.put(aggField, key);
                    for (int i = 0; i < sumFields.length; i++)
                        if (!sumFields[i].equals(aggField))
                            map.put(sumFields[i], bucket.aggregations().get(sumFields[i]).sum().value());

                    // Max and min of date fields are read as formatted strings. The first 23
                    // characters, the date and the time down to milliseconds, are kept for
                    // display. The full strings are parsed to get duration as the absolute gap in
                    // milliseconds.
                    String endTime = bucket.aggregations().get("endTime").max().valueAsString();
                    String startTime = bucket.aggregations().get("startTime").min().valueAsString();

                    map.put("endTime", endTime.substring(0,23));
                    map.put("startTime", startTime.substring(0,23));
                    map.put("flows", bucket.docCount());
                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS z");
                    ZonedDateTime zdt1 = ZonedDateTime.parse(endTime, formatter);
                    ZonedDateTime zdt2 = ZonedDateTime.parse(startTime, formatter);
                    map.put("duration", Math.abs(Duration.between(zdt1,zdt2).toMillis()));

                    // Fields other than the grouped one have no single value per bucket, so they
                    // are shown as "-".
                    for (int i = 0; i < countFields.length; i++)
                        if (!countFields[i].equals(aggField))
                            map.put(countFields[i], "-");
                    // Rows whose sort value is "-" are held apart so they can be placed before or
                    // after the rest. Rows with an IP sort value are placed by insertion using
                    // IPv4Comparator, and every other row keeps the bucket order.
                    if (map.get(sortField).equals("-"))
                        dataMinus.add(map);
                    else if (isIpField(sortField) && !aggField.equals(sortField)) {
                        // Finds the first row the new one must precede. Ascending inserts before
                        // the first larger row; descending inserts before the first row the new
                        // one is not smaller than, so equal values go first.
                        int pos = -1;
                        for (int i = 0; i < data.size(); i++) {
                            int comp = IPv4Comparator(map.get(sortField).toString(), data.get(i).get(sortField).toString());
                            if ((dir && comp < 0) || (!dir && comp >= 0)) {
                                pos = i;
                                break;
                            }
                        }
                        if (pos == -1)
                            data.add(map);
                        else
                            data.add(pos, map);
                    } else
                        data.add(map);
                }
                // Ascending puts the "-" rows first and descending puts them last. Either way,
                // dataMinus ends up holding the whole ordered list.
                if (dir)
                    dataMinus.addAll(data);
                else {
                    data.addAll(dataMinus);
                    dataMinus = data;
                }

                data = new ArrayList<>();
                // Grouped rows are paged 500 at a time out of at most 1000 buckets: pag 0 gives
                // rows 0-499, pag 1 gives rows 500-999, and every later page is empty.
                int sz = !export ? 500 : sizeExport;
                // page of the sorted bucket list
                for (int i = sz * pag; i < sz * (pag + 1) && i < dataMinus.size(); i++)
                    data.add(dataMinus.get(i));
            } else {
                // Ungrouped: each hit's source map becomes the row. bidirectional is turned into
                // text, flows is 1 per flow document, duration is rounded to a whole number, and
                // start and end are cut to 23 characters as in grouped rows.
                for (Hit hit : searchResponse.hits().hits()) {
                    Map<String, Object> map = (Map)hit.source();
                    map.put("bidirectional", map.get("bidirectional").toString());
                    map.put("flows", 1);
                    map.put("duration", Math.round(Double.parseDouble(map.get("duration").toString())));
                    map.put("startTime", map.get("startTime").toString().substring(0,23));
                    map.put("endTime", map.get("endTime").toString().substring(0,23));
                    data.add(map);
                }
            }
        } catch (IOException ioException) {
            logger.error("Error while creating map in raw data", ioException);
        }

        try {
            // Every value that has a resolver is replaced by its NamedObject. Results are
            // collected in newMap and merged after the key loop, so the iterated map does not
            // change during iteration.
            for (Map<String, Object> map : data) {
                Map<String, Object> newMap = new HashMap<>();
                for (String key : map.keySet()) {
                    // whois is true only for keys that are not IP or next-hop fields, but
                    // resolveField reads the flag only for those fields. IP values here are
                    // therefore resolved without whois.
                    boolean whois = !key.equals("respIP") && !key.equals("initIP") && !key.equals("initNextHop") && !key.equals("respNextHop");
                    NamedObject resolved = resolveField(map, key, whois);
                    if (resolved != null) {
                        newMap.put(key, resolved);
                    }
                }

                map.putAll(newMap);
            }
            // Reverse lookups for IPs run only when the request asks for names and the reverse DNS
            // setting allows it. Any failure during resolution is printed, and the rows are
            // returned as they stand.
            if (paramsObject.getBoolean("names")) {
                if (ReverseDNSConfigurationProvider.getInstance().shouldReverseDNSlookup()) {
                    this.resolveIps(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Compares two values of one field, choosing the method by the field name without its init or
     * resp prefix. IP and NextHop compare by IPv4 octets; Port, the interface fields, DSCP and AS
     * compare as integers; anything else compares as strings. In the numeric cases too, "-" sorts
     * after every value, and non-numeric text throws NumberFormatException.
     */
    private int compare(Object o1, Object o2, String agg) {
        switch (agg) {
        case "IP":
            return IPv4Comparator(o1.toString(), o2.toString());
        case "NextHop":
            return IPv4Comparator(o1.toString(), o2.toString());
        case "Port":
            if (o1.toString().equals("-") && o2.toString().equals("-"))
                return 0;
            else if (o1.toString().equals("-"))
                return 1;
            else if (o2.toString().equals("-"))
                return -1;
            // The subtraction's sign gives the order. Example: ports 80 and 443 give -363, so 80
            // sorts first.
            return Integer.parseInt(o1.toString()) - Integer.parseInt(o2.toString());
        case "InterfaceIn":
            if (o1.toString().equals("-") && o2.toString().equals("-"))
                return 0;
            else if (o1.toString().equals("-"))
                return 1;
            else if (o2.toString().equals("-"))
                return -1;
            return Integer.parseInt(o1.toString()) - Integer.parseInt(o2.toString());
        case "InterfaceOut":
            if (o1.toString().equals("-") && o2.toString().equals("-"))
                return 0;
            else if (o1.toString().equals("-"))
                return 1;
            else if (o2.toString().equals("-"))
                return -1;
            return Integer.parseInt(o1.toString()) - Integer.parseInt(o2.toString());
        case "DSCP":
            if (o1.toString().equals("-") && o2.toString().equals("-"))
                return 0;
            else if (o1.toString().equals("-"))
                return 1;
            else if (o2.toString().equals("-"))
                return -1;
            return Integer.parseInt(o1.toString()) - Integer.parseInt(o2.toString());
        case "AS":
            if (o1.toString().equals("-") && o2.toString().equals("-"))
                return 0;
            else if (o1.toString().equals("-"))
                return 1;
            else if (o2.toString().equals("-"))
                return -1;
            return Integer.parseInt(o1.toString()) - Integer.parseInt(o2.toString());
        default:
            return o1.toString().compareTo(o2.toString());
        }
    }

    /**
     * Groups by one field on both sides at once. agg.field is cut to its suffix after the
     * four-letter prefix, and getRawData runs twice, once grouped on init+suffix and once on
     * resp+suffix, each sorted ascending by its own key. The two ascending lists are then merged
     * into one, taking the smaller head at each step.
     */
    List<Map<String, Object>> getRawDataBidir(String params) {
        JSONObject paramsObject = getJSONFromParams(params);
        String aggField = paramsObject.getJSONObject("agg").getString("field").substring(4);
        // The clone is taken before paramsObject is edited, so both copies start from the same
        // request and differ only in the grouped and sorted field.
        JSONObject clone = new JSONObject(paramsObject.toString());
        paramsObject.getJSONObject("agg").put("field", "init" + aggField);
        JSONObject sortInit = new JSONObject();
        sortInit.put("field", "init" + aggField);
        sortInit.put("order", "asc");
        paramsObject.put("sort", sortInit);

        clone.getJSONObject("agg").put("field", "resp" + aggField);
        JSONObject sortResp = new JSONObject();
        sortResp.put("field", "resp" + aggField);
        sortResp.put("order", "asc");
        clone.put("sort", sortResp);

        List<Map<String, Object>> resultList = new LinkedList<>();

        try {
            List<Map<String, Object>> initList = getRawData(paramsObject.toString());
            List<Map<String, Object>> respList = getRawData(clone.toString());

            int i = 0;
            int j = 0;
            while (i < initList.size() || j < respList.size()) {
                // Resolved fields hold NamedObject values after getRawData, so the raw value is
                // taken with getValue before comparing. An exhausted list yields "", and the loop
                // condition never lets that side be picked.
                Object value1 = i < initList.size() ? (isNamesField("init" + aggField) ? ((NamedObject)initList.get(i).get("init" + aggField)).getValue() : initList.get(i).get("init" + aggField)) : "";
                Object value2 = j < respList.size() ? (isNamesField("resp" + aggField) ? ((NamedObject)respList.get(j).get("resp" + aggField)).getValue() : respList.get(j).get("resp" + aggField)) : "";

                // The resp row is taken when the init list is exhausted or the init value is
                // greater; on equal values the init row goes first. Example with port 53 at the
                // head of init and 22 at the head of resp: compare gives 31 > 0, so the resp row
                // with 22 is added first.
                if (j != respList.size() && (i >= initList.size() || (compare(value1, value2, aggField) > 0))) {
                    resultList.add(respList.get(j++));
                } else
                    resultList.add(initList.get(i++));
            }
            return resultList;
        } catch (Exception e) {
            // On failure the rows merged so far are returned.
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * The window start is the value of the first endTime gte filter, so it bounds flows by their
     * end time, not their start time. Returns "" when there is no such filter.
     */
    public String getStartTime(JSONArray filtersArray) {
        for (int i = 0; i < filtersArray.length(); i++) {
            JSONObject filterObject = filtersArray.getJSONObject(i);
            if (filterObject.getString("field").equals("endTime") && filterObject.getString("operation").equals("gte")) {
                return filterObject.getString("value");
            }
        }

        return "";
    }

    /**
     * The window end is the value of the first endTime lte filter, or "" when there is none.
     */
    public String getEndTime(JSONArray filtersArray) {
        for (int i = 0; i < filtersArray.length(); i++) {
            JSONObject filterObject = filtersArray.getJSONObject(i);
            if (filterObject.getString("field").equals("endTime") && filterObject.getString("operation").equals("lte")) {
                return filterObject.getString("value");
            }
        }

        return "";
    }

    /**
     * Window length in whole seconds between the two endTime bounds, used to turn window totals
     * into per-second rates. Example: bounds one hour apart give 3600. When a bound is missing or
     * unparsable it returns 1, so totals are divided by 1.
     */
    private long getIntervalInSeconds(JSONArray filtersArray) {
        try {
            Date startDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS 'Z'").parse(getStartTime(filtersArray));
            Date endDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS 'Z'").parse(getEndTime(filtersArray));
            return (endDate.getTime() - startDate.getTime()) / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Builds a request for traffic through one interface in one direction. It copies the params,
     * appends an "or" filter on interfaceSource+"Interface"+interfaceDirection (such as
     * initInterfaceOut), and builds the filtered query from the copy, which also resolves the
     * interface index. No hits are requested, only a dataOverTime histogram over endTime with a
     * sum of the unit field in each bucket. The caller's params object is left unchanged.
     */
    public SearchRequest.Builder getInterfaceHistogram(String interfaceSource, String interfaceDirection, String unit, String interfaceId, JSONObject paramsObject, List<String> indexNames) {
        JSONObject clone = new JSONObject(paramsObject.toString());
        clone.getJSONArray("filters").put(new JSONObject().put("value", interfaceId).put("field", interfaceSource + "Interface" + interfaceDirection).put("operation", "or"));
        SearchRequest.Builder searchRequestBuilder = getFilteredSearchRequestBuilder(clone, false, indexNames);

        searchRequestBuilder.size(0);

        JSONArray filtersArray = clone.getJSONArray("filters");
        // interval is in seconds and is required; a missing key throws JSONException.
        int interval = clone.getInt("interval");

        Map<String, Aggregation> subAggregations = new HashMap<>();
        subAggregations.put(unit, SumAggregation.of(s -> s.field(unit))._toAggregation());

        // extendedBounds stretch the histogram over the whole requested window. Buckets without
        // flows therefore still appear with zero sums, and series built from the same window get
        // the same time keys.
        Aggregation dateHistogram = Aggregation.of(a -> a.dateHistogram(dh -> dh.field("endTime").fixedInterval(fi -> fi.time(interval + "s")).extendedBounds(eb -> eb.min(FieldDateMath.of(dateMath -> dateMath.expr(getStartTime(filtersArray)))).max(FieldDateMath.of(dateMath -> dateMath.expr(getEndTime(filtersArray)))))).aggregations(subAggregations));
        searchRequestBuilder.aggregations("dataOverTime", dateHistogram);

        return searchRequestBuilder;
    }

    /**
     * Returns the value of the first "or" filter, which callers use as the interface id; "" means
     * no interface was chosen.
     */
    public String getInterfaceIdFromRequest(JSONArray filtersArray) {
        String valueOr = "";
        for (int i = 0; i < filtersArray.length(); i++) {
            JSONObject filterObject = filtersArray.getJSONObject(i);
            if (filterObject.getString("operation").equals("or")) {
                valueOr = filterObject.getString("value");
                break;
            }
        }
        return valueOr;
    }

    /**
     * Returns a single series of total traffic over time. Without an interface filter it adds init
     * and resp counters into one positive series. With an interface filter it runs four interface
     * histograms and returns outgoing traffic as the positive series and incoming traffic as the
     * negative one. With measure throughput each bucket becomes a per-second rate, in bits when
     * the unit is Bytes; search errors give null.
     */
    public List<NetflowExporterDateHistogramBucket> getDataOverTimeStandard(String params) {

        client = ElasticRawDataConnectionProvider.elasticConnectionProvider();

        JSONObject paramsObject = getJSONFromParams(params);

        List<String> indexNames = getIndexNames(paramsObject);
        if (indexNames == null) {
            return new LinkedList<>();
        }

        JSONArray filtersArray = paramsObject.getJSONArray("filters");
        String unit = paramsObject.getString("unit");
        String measure = paramsObject.getString("measure");
        int interval = paramsObject.getInt("interval");
        String valueOr = getInterfaceIdFromRequest(filtersArray);
        // The "or" filters are removed so that each of the four interface searches adds only its
        // own. Each of up to four passes drops the first "or" filter it finds, re-reading the
        // array, which shrinks as entries are removed.
        if (!valueOr.equals("")) {
            for (int j = 0; j < 4; j++)
                for (int i = 0; i < filtersArray.length(); i++) {
                    if (paramsObject.getJSONArray("filters").getJSONObject(i).getString("operation").equals("or")) {
                        paramsObject.getJSONArray("filters").remove(i);
                        break;
                    }
                }

        }

        List<NetflowExporterDateHistogramBucket> list = new ArrayList<>();
        NetflowExporterDateHistogramBucket result = new NetflowExporterDateHistogramBucket();
        if (valueOr.equals("")) {
            SearchRequest.Builder searchRequestBuilder = getFilteredSearchRequestBuilder(paramsObject, false, indexNames);
            searchRequestBuilder.size(0);

            Map<String, Aggregation> aggregations = new HashMap<>();
            Map<String, Aggregation> subAggregations = new HashMap<>();
            subAggregations.put("init" + unit, SumAggregation.of(s -> s.field("init" + unit))._toAggregation());
            subAggregations.put("resp" + unit, SumAggregation.of(s -> s.field("resp" + unit))._toAggregation());

            Aggregation dateHistogram = Aggregation.of(a -> a.dateHistogram(d -> d.field("endTime").fixedInterval(t -> t.time(interval + "s")).extendedBounds(eb -> eb.min(FieldDateMath.of(dateMath -> dateMath.expr(getStartTime(filtersArray)))).max(FieldDateMath.of(dateMath -> dateMath.expr(getEndTime(filtersArray)))))).aggregations(subAggregations));
            aggregations.put("dataOverTime", dateHistogram);

            searchRequestBuilder.aggregations(aggregations);

            try {
                SearchResponse<Object> searchResponse = client.search(searchRequestBuilder.build(), Object.class);

                Aggregate histogramAgg = searchResponse.aggregations().get("dataOverTime");
                List<DateHistogramBucket> histograms = histogramAgg.dateHistogram().buckets().array();

                result.setName("");
                result.setDescription("");
                result.setPositiveColor(Colors.getInstance().getOverviewPositiveColor());
                for (DateHistogramBucket bucket : histograms) {
                    // Example for throughput: 3000 init bytes and 1500 resp bytes in a 60-second
                    // bucket give 4500. Times 8 is 36000 bits, and divided by 60 that is 600 per
                    // second. Other units skip the times 8, and other measures keep the raw total.
                    double resultValue = bucket.aggregations().get("init" + unit).sum().value() + bucket.aggregations().get("resp" + unit).sum().value();
                    if (measure.equals("throughput")) {
                        if (unit.equals("Bytes"))
                            resultValue *= 8;
                        resultValue /= interval;
                    }
                    result.addToPositiveMap(bucket.keyAsString().replace(" ", ""), resultValue);
                }
                list.add(result);
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        // Four searches go into one msearch. Responses come back in the order the searches were
        // added, and the reads get(0) to get(3) depend on that order: initOut, respOut, initIn,
        // respIn.
        MsearchRequest.Builder multiRequestBuilder = new MsearchRequest.Builder();

        SearchRequest searchRequestInitOut = getInterfaceHistogram("init", "Out", "init" + unit, valueOr, paramsObject, indexNames).build();
        // Each search sends the built request's query and aggregations as its body, with the index
        // list in its header.
        multiRequestBuilder.searches(s -> s.header(h -> h.index(indexNames)).body(b -> b.query(searchRequestInitOut.query()).aggregations(searchRequestInitOut.aggregations())));

        SearchRequest searchRequestRespOut = getInterfaceHistogram("resp", "Out", "resp" + unit, valueOr, paramsObject, indexNames).build();
        multiRequestBuilder.searches(s -> s.header(h -> h.index(indexNames)).body(b -> b.query(searchRequestRespOut.query()).aggregations(searchRequestRespOut.aggregations())));

        SearchRequest searchRequestInitIn = getInterfaceHistogram("init", "In", "init" + unit, valueOr, paramsObject, indexNames).build();
        multiRequestBuilder.searches(s -> s.header(h -> h.index(indexNames)).body(b -> b.query(searchRequestInitIn.query()).aggregations(searchRequestInitIn.aggregations())));

        SearchRequest searchRequestRespIn = getInterfaceHistogram("resp", "In", "resp" + unit, valueOr, paramsObject, indexNames).build();
        multiRequestBuilder.searches(s -> s.header(h -> h.index(indexNames)).body(b -> b.query(searchRequestRespIn.query()).aggregations(searchRequestRespIn.aggregations())));

        try {

            MsearchResponse<Object> response = client.msearch(multiRequestBuilder.build(), Object.class);
            MultiSearchResponseItem<Object> initOut = response.responses().get(0);
            MultiSearchResponseItem<Object> respOut = response.responses().get(1);
            MultiSearchResponseItem<Object> initIn = response.responses().get(2);
            MultiSearchResponseItem<Object> respIn = response.responses().get(3);

            // A failure in any one of the four items aborts the whole series: the exception is
            // caught below and null is returned.
            if (initOut.isFailure())
                throw new ElasticDatabaseGenericException(initOut.failure().error().toString());
            if (respOut.isFailure())
                throw new ElasticDatabaseGenericException(respOut.failure().error().toString());
            if (initIn.isFailure())
                throw new ElasticDatabaseGenericException(initIn.failure().error().toString());
            if (respIn.isFailure())
                throw new ElasticDatabaseGenericException(respIn.failure().error().toString());

            List<DateHistogramBucket> histogramsInitOut = initOut.result().aggregations().get("dataOverTime").dateHistogram().buckets().array();
            List<DateHistogramBucket> histogramsRespOut = respOut.result().aggregations().get("dataOverTime").dateHistogram().buckets().array();
            List<DateHistogramBucket> histogramsInitIn = initIn.result().aggregations().get("dataOverTime").dateHistogram().buckets().array();
            List<DateHistogramBucket> histogramsRespIn = respIn.result().aggregations().get("dataOverTime").dateHistogram().buckets().array();

            // Index i pairs the same time bucket across all four histograms, which share one
            // interval and the same extended bounds. Out is the init side plus the resp side
            // leaving through the interface, and In is likewise for entering traffic.
            for (int i = 0; i < histogramsInitOut.size(); i++) {
                double valueOut = histogramsInitOut.get(i).aggregations().get("init" + unit).sum().value() + histogramsRespOut.get(i).aggregations().get("resp" + unit).sum().value();
                double valueIn = histogramsInitIn.get(i).aggregations().get("init" + unit).sum().value() + histogramsRespIn.get(i).aggregations().get("resp" + unit).sum().value();
                if (measure.equals("throughput")) {
                    if (unit.equals("Bytes")) {
                        valueOut *= 8;
                        valueIn *= 8;
                    }
                    valueOut /= interval;
                    valueIn /= interval;
                }
                result.addToPositiveMap(histogramsInitOut.get(i).keyAsString().replace(" ", ""), valueOut);
                result.addToNegativeMap(histogramsInitOut.get(i).keyAsString().replace(" ", ""), valueIn);
            }

            result.setName("");
            result.setDescription("");
            result.setPositiveColor(Colors.getInstance().getOverviewPositiveColor());
            result.setNegativeColor(Colors.getInstance().getOverviewNegativeColor());

            list.add(result);

            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a Painless expression that gives a document's traffic+unit value only when its
     * traffic+"Interface"+direction field exists and equals intId, and 0 otherwise. Example:
     * traffic init, unit Bytes, intId 7 and direction Out give doc['initInterfaceOut'].size() != 0
     * && doc['initInterfaceOut'].value == 7 ? doc['initBytes'].value : 0. intId is inserted
     * without quotes, so it must be numeric text.
     */
    private String createInterfaceScript(String traffic, String unit, String intId, String direction) {
        return "doc['" + (traffic) + "Interface" + direction + "'].size() != 0 && doc['" + (traffic) + "Interface" + direction + "'].value == " + intId + " ? doc['" + (traffic) + unit + "'].value : 0";
    }

    /**
     * Builds series for the top aggCnt values of a grouping field, split into init and resp
     * traffic. Two searches go into one msearch, i=0 for the init side and i=1 for resp. Each
     * ranks the terms of agg by its own side's sum and carries per-term and overall histograms.
     * The result holds a positive and a negative series per rank, then an Others series equal to
     * the totals minus the listed terms. With an interface filter, the sums come from scripts that
     * count only traffic through that interface.
     */
    public List<NetflowExporterDateHistogramBucket> getDataOverTimeAggregation(String params, int aggCnt) {
        client = ElasticRawDataConnectionProvider.elasticConnectionProvider();

        JSONObject paramsObject = getJSONFromParams(params);

        List<String> indexNames = getIndexNames(paramsObject);
        if (indexNames == null) {
            return new LinkedList<>();
        }

        JSONArray filtersArray = paramsObject.getJSONArray("filters");
        boolean names = paramsObject.getBoolean("names");
        String aggField = paramsObject.getString("agg");
        String measure = paramsObject.getString("measure");
        String unit = paramsObject.getString("unit");
        String traffic = paramsObject.getString("traffic");
        int interval = paramsObject.getInt("interval");
        String valueOr = getInterfaceIdFromRequest(filtersArray);
        MsearchRequest.Builder multiRequestBuilder = new MsearchRequest.Builder();

        String dir[] = new String[] { "init", "resp" };
        String dir2[] = new String[] { "Out", "In" };
        for (int i = 0; i < dir.length; i++) {
            // Building the filtered request processes the "or" filter, which sets the
            // interfaceResolved value that the interface scripts below depend on.
            SearchRequest.Builder searchRequestBuilder = getFilteredSearchRequestBuilder(paramsObject, false, indexNames);
            searchRequestBuilder.size(0);

            Map<String, Aggregation> aggregations = new HashMap<>();
            Map<String, Aggregation> subAggregations = new HashMap<>();
            Map<String, Aggregation> dateHistogramSubAggs = new HashMap<>();
            List<NamedValue<SortOrder>> orderList = new ArrayList<>();
            // Terms are ranked by the sum named dir[i]+unit in descending order, for example
            // initBytes in the first search.
            orderList.add(NamedValue.of(dir[i] + unit, SortOrder.Desc));

            String script = "";
            if (valueOr.equals("")) {
                int iFinal = i;
                dateHistogramSubAggs.put(dir[i] + unit, SumAggregation.of(s -> s.field(dir[iFinal] + unit))._toAggregation());
                subAggregations.put("init" + unit, SumAggregation.of(s -> s.field("init" + unit))._toAggregation());
                subAggregations.put("resp" + unit, SumAggregation.of(s -> s.field("resp" + unit))._toAggregation());
            } else {
                String script2;

                // Chooses which side's interface fields to test. The init side is used for src
                // traffic grouped on an init field or dst traffic grouped on a resp field, and the
                // resp side for the two opposite pairings. Otherwise both sides are added
                // together. script covers direction dir2[i] (Out in the init search, In in the
                // resp search), and script2 covers the other direction.
                if ((traffic.equals("src") && aggField.substring(0, 4).equals("init")) || (traffic.equals("dst") && aggField.substring(0, 4).equals("resp"))) {
                    script = createInterfaceScript("init", unit, interfaceResolved, dir2[i]);
                    script2 = createInterfaceScript("init", unit, interfaceResolved, dir2[1 - i]);
                } else if ((traffic.equals("src") && aggField.substring(0, 4).equals("resp")) || (traffic.equals("dst") && aggField.substring(0, 4).equals("init"))) {
                    script = createInterfaceScript("resp", unit, interfaceResolved, dir2[i]);
                    script2 = createInterfaceScript("resp", unit, interfaceResolved, dir2[1 - i]);
                } else {
                    script = createInterfaceScript("init", unit, interfaceResolved, dir2[i]) + " + " + createInterfaceScript("resp", unit, interfaceResolved, dir2[i]);
                    script2 = createInterfaceScript("init", unit, interfaceResolved, dir2[1 - i]) + " + " + createInterfaceScript("resp", unit, interfaceResolved, dir2[1 - i]);
                }

                String scriptFinal = script;
                dateHistogramSubAggs.put(dir[i] + unit, SumAggregation.of(s -> s.script(Script.of(sc -> sc.inline(inline -> inline.source(scriptFinal)))))._toAggregation());
                // With an interface, the per-term sums keep the names dir[i]+unit and
                // dir[1-i]+unit but hold the interface's traffic in this search's direction and in
                // the opposite one. The reading code below therefore handles both cases the same
                // way.
                subAggregations.put(dir[i] + unit, SumAggregation.of(s -> s.script(Script.of(sc -> sc.inline(inline -> inline.source(scriptFinal)))))._toAggregation());
                subAggregations.put(dir[1 - i] + unit, SumAggregation.of(s -> s.script(Script.of(sc -> sc.inline(inline -> inline.source(script2)))))._toAggregation());
            }
            Aggregation dateHistogram = Aggregation.of(a -> a.dateHistogram(d -> d.field("endTime").fixedInterval(t -> t.time(interval + "s")).extendedBounds(eb -> eb.min(FieldDateMath.of(dateMath -> dateMath.expr(getStartTime(filtersArray)))).max(FieldDateMath.of(dateMath -> dateMath.expr(getEndTime(filtersArray)))))).aggregations(dateHistogramSubAggs));
            subAggregations.put("dataOverTime", dateHistogram);

            // Besides the terms aggregation, each search carries a histogram and a total sum over
            // all matching flows; these two feed Others.
            Aggregation termsAgg = Aggregation.of(a -> a.terms(t -> t.field(aggField).size(aggCnt).order(orderList)).aggregations(subAggregations));
            aggregations.put(aggField, termsAgg);
            aggregations.put("dataOverTime", dateHistogram);

            if (valueOr.equals("")) {
                int iFinal = i;
                aggregations.put(dir[i] + unit, SumAggregation.of(s -> s.field(dir[iFinal] + unit))._toAggregation());
            } else {
                String scriptFinal = script;
                aggregations.put(dir[i] + unit, SumAggregation.of(s -> s.script(Script.of(sc -> sc.inline(inline -> inline.source(scriptFinal)))))._toAggregation());
            }

            searchRequestBuilder.aggregations(aggregations);
            SearchRequest searchRequest = searchRequestBuilder.build();

            multiRequestBuilder.searches(s -> s.header(h -> h.index(indexNames)).body(b -> b.query(searchRequest.query()).aggregations(searchRequest.aggregations())));
        }

        try {
            MsearchResponse<Object> response = client.msearch(multiRequestBuilder.build(), Object.class);

            // Response 0 is the init-side search and response 1 the resp side, the order in which
            // the loop added them.
            MultiSearchResponseItem<Object> init = response.responses().get(0);
            MultiSearchResponseItem<Object> resp = response.responses().get(1);

            if (init.isFailure())
                throw new ElasticDatabaseGenericException(init.failure().error().toString());
            if (resp.isFailure())
                throw new ElasticDatabaseGenericException(resp.failure().error().toString());

            Aggregate subaggInitAgg = init.result().aggregations().get(aggField);
            Aggregate subaggRespAgg = resp.result().aggregations().get(aggField);

            List<NetflowExporterDateHistogramBucket> list = new ArrayList<>();
            NetflowExporterDateHistogramBucket resultOthers = new NetflowExporterDateHistogramBucket();
            resultOthers.setName("Others");
            resultOthers.setPositiveColor("#a0a0a0");
            resultOthers.setNegativeColor("#a0a0a0");
            // Others starts from the overall totals as text "a:b", and the loop below subtracts
            // each listed term's sums from it. The two parts become resp:init when grouping on a
            // resp field without an interface filter, and are init:resp otherwise.
            double sum1 = init.result().aggregations().get("init" + unit).sum().value();
            double sum2 = resp.result().aggregations().get("resp" + unit).sum().value();
            if (measure.equals("throughput")) {
                if (unit.equals("Bytes")) {
                    sum1 *= 8;
                    sum2 *= 8;
                }
                // These totals cover the whole window, so throughput divides them by its length in
                // seconds rather than by the histogram interval.
                sum1 /= getIntervalInSeconds(filtersArray);
                sum2 /= getIntervalInSeconds(filtersArray);
            }
            if ((aggField.startsWith("resp")) && valueOr.equals("")) {
                resultOthers.setDescription(sum2 + ":" + sum1);
            } else
                resultOthers.setDescription(sum1 + ":" + sum2);

            List<DateHistogramBucket> histogramsOthersInit = init.result().aggregations().get("dataOverTime").dateHistogram().buckets().array();
            List<DateHistogramBucket> histogramsOthersResp = resp.result().aggregations().get("dataOverTime").dateHistogram().buckets().array();
            for (int i = 0; i < histogramsOthersInit.size(); i++) {
                double value1 = histogramsOthersInit.get(i).aggregations().get("init" + unit).sum().value();
                double value2 = histogramsOthersResp.get(i).aggregations().get("resp" + unit).sum().value();
                if (measure.equals("throughput")) {
                    if (unit.equals("Bytes")) {
                        value1 *= 8;
                        value2 *= 8;
                    }
                    value1 /= interval;
                    value2 /= interval;
                }

                // Others histogram values are rounded. Grouping on resp without an interface puts
                // resp traffic in the positive map and init traffic in the negative map; otherwise
                // it is the reverse.
                if ((aggField.startsWith("resp")) && valueOr.equals("")) {
                    resultOthers.addToPositiveMap(histogramsOthersResp.get(i).keyAsString().replace(" ", ""), Math.round(value2));
                    resultOthers.addToNegativeMap(histogramsOthersInit.get(i).keyAsString().replace(" ", ""), Math.round(value1));
                } else {
                    resultOthers.addToPositiveMap(histogramsOthersInit.get(i).keyAsString().replace(" ", ""), Math.round(value1));
                    resultOthers.addToNegativeMap(histogramsOthersResp.get(i).keyAsString().replace(" ", ""), Math.round(value2));
                }
            }

            List<? extends TermsBucketBase> subaggInitBuckets = subaggInitAgg.isSterms() ? subaggInitAgg.sterms().buckets().array() : subaggInitAgg.lterms().buckets().array();
            List<? extends TermsBucketBase> subaggRespBuckets = subaggRespAgg.isSterms() ? subaggRespAgg.sterms().buckets().array() : subaggRespAgg.lterms().buckets().array();
            // The i-th buckets of the two searches are paired by rank, not by key, so the i-th
            // init term and the i-th resp term can be different values. The loop runs over the
            // init search's bucket count.
            for (int i = 0; i < subaggInitBuckets.size(); i++) {
                List<DateHistogramBucket> histogramsInit = subaggInitBuckets.get(i).aggregations().get("dataOverTime").dateHistogram().buckets().array();
                List<DateHistogramBucket> histogramsResp = subaggRespBuckets.get(i).aggregations().get("dataOverTime").dateHistogram().buckets().array();

                NetflowExporterDateHistogramBucket resultPos = new NetflowExporterDateHistogramBucket();
                NetflowExporterDateHistogramBucket resultNeg = new NetflowExporterDateHistogramBucket();

                String initKey = subaggInitAgg.isSterms() ? ((StringTermsBucket)subaggInitBuckets.get(i)).key().stringValue() : String.valueOf(((LongTermsBucket)subaggInitBuckets.get(i)).key());
                String respKey = subaggRespAgg.isSterms() ? ((StringTermsBucket)subaggRespBuckets.get(i)).key().stringValue() : String.valueOf(((LongTermsBucket)subaggRespBuckets.get(i)).key());

                HashMap<String, Object> map = new HashMap<>();
                if ((aggField.startsWith("resp")) && valueOr.equals("")) {
                    resultPos.setName(respKey);
                    if (names) {
                        map.put(aggField, respKey);
                        resultPos.setResolvedName(resolveField(map, aggField, true));
                        map.clear();
                    }

                    resultNeg.setName(initKey);
                    if (names) {
                        map.put(aggField, initKey);
                        resultNeg.setResolvedName(resolveField(map, aggField, true));
                        map.clear();
                    }

                    // Each series gets its color from the absolute hash of its own key.
                    resultNeg.setNegativeColor(Colors.getInstance().get(Math.abs(initKey.hashCode())));
                    resultNeg.setPositiveColor(Colors.getInstance().get(Math.abs(initKey.hashCode())));
                    resultPos.setPositiveColor(Colors.getInstance().get(Math.abs(respKey.hashCode())));
                    resultPos.setNegativeColor(Colors.getInstance().get(Math.abs(respKey.hashCode())));
                } else {
                    resultPos.setName(initKey);
                    if (names) {
                        map.put(aggField, initKey);
                        resultPos.setResolvedName(resolveField(map, aggField, true));
                        map.clear();
                    }

                    resultNeg.setName(respKey);
                    if (names) {
                        map.put(aggField, respKey);
                        resultNeg.setResolvedName(resolveField(map, aggField, true));
                        map.clear();
                    }

                    resultPos.setPositiveColor(Colors.getInstance().get(Math.abs(initKey.hashCode())));
                    resultPos.setNegativeColor(Colors.getInstance().get(Math.abs(initKey.hashCode())));
                    resultNeg.setNegativeColor(Colors.getInstance().get(Math.abs(respKey.hashCode())));
                    resultNeg.setPositiveColor(Colors.getInstance().get(Math.abs(respKey.hashCode())));
                }

                // Per-term sums are rounded before any conversion. Example with Bytes throughput
                // over a 3600-second window: a term total of 45000 bytes becomes 360000 bits,
                // which is 100 per second.
                sum1 = Math.round(subaggInitBuckets.get(i).aggregations().get("init" + unit).sum().value());
                sum2 = Math.round(subaggInitBuckets.get(i).aggregations().get("resp" + unit).sum().value());
                if (measure.equals("throughput")) {
                    if (unit.equals("Bytes")) {
                        sum1 *= 8;
                        sum2 *= 8;
                    }
                    sum1 /= getIntervalInSeconds(filtersArray);
                    sum2 /= getIntervalInSeconds(filtersArray);
                }
                if ((aggField.startsWith("resp")) && valueOr.equals("")) {
                    resultNeg.setDescription(sum2 + ":" + sum1);
                } else
                    resultPos.setDescription(sum1 + ":" + sum2);

                sum1 = Math.round(subaggRespBuckets.get(i).aggregations().get("resp" + unit).sum().value());
                sum2 = Math.round(subaggRespBuckets.get(i).aggregations().get("init" + unit).sum().value());
                if (measure.equals("throughput")) {
                    if (unit.equals("Bytes")) {
                        sum1 *= 8;
                        sum2 *= 8;
                    }
                    sum1 /= getIntervalInSeconds(filtersArray);
                    sum2 /= getIntervalInSeconds(filtersArray);
                }
                if ((aggField.startsWith("resp")) && valueOr.equals("")) {
                    resultPos.setDescription(sum1 + ":" + sum2);
                } else
                    resultNeg.setDescription(sum2 + ":" + sum1);

                // Others loses the first part of the positive series and the second part of the
                // negative series. Example: Others at 1000:800 with a positive series of 300:50
                // and a negative one of 20:200 leaves 700:600.
                String[] help = resultOthers.getDescription().split(":");
                resultOthers.setDescription(Double.parseDouble(help[0]) - Double.parseDouble(resultPos.getDescription().split(":")[0]) + ":" + (Double.parseDouble(help[1]) - Double.parseDouble(resultNeg.getDescription().split(":")[1])));

                for (DateHistogramBucket histoBucket : histogramsInit) {
                    double value = histoBucket.aggregations().get("init" + unit).sum().value();
                    if (measure.equals("throughput")) {
                        if (unit.equals("Bytes")) {
                            value *= 8;
                        }
                        value /= interval;
                    }
                    String key = histoBucket.keyAsString().replace(" ", "");
                    if ((aggField.startsWith("resp")) && valueOr.equals("")) {
                        resultNeg.addToNegativeMap(histoBucket.keyAsString().replace(" ", ""), value);
                        // Others' entry for the same time is found by the millisecond key
                        // ElasticTimeUtil.getTimeInMillis gives for the bucket key text. In this
                        // branch the term's value is added to the negative entry; the other branch
                        // subtracts it from the positive entry, and each result is rounded.
                        resultOthers.getNegativeMap().put(ElasticTimeUtil.getTimeInMillis(key), 1.0 * Math.round(resultOthers.getNegativeMap().get(ElasticTimeUtil.getTimeInMillis(key)) + value));
                    } else {
                        resultPos.addToPositiveMap(key, value);
                        resultOthers.getPositiveMap().put(ElasticTimeUtil.getTimeInMillis(key), 1.0 * Math.round(resultOthers.getPositiveMap().get(ElasticTimeUtil.getTimeInMillis(key)) - value));
                    }
                }

                for (DateHistogramBucket histoBucket : histogramsResp) {
                    double value = histoBucket.aggregations().get("resp" + unit).sum().value();
                    if (measure.equals("throughput")) {
                        if (unit.equals("Bytes")) {
                            value *= 8;
                        }
                        value /= interval;
                    }
                    String key = histoBucket.keyAsString().replace(" ", "");
                    if ((aggField.startsWith("resp")) && valueOr.equals("")) {
                        resultPos.addToPositiveMap(key, value);
                        resultOthers.getPositiveMap().put(ElasticTimeUtil.getTimeInMillis(key), 1.0 * Math.round(resultOthers.getPositiveMap().get(ElasticTimeUtil.getTimeInMillis(key)) - value));
                    } else {
                        resultNeg.addToNegativeMap(key, value);
                        resultOthers.getNegativeMap().put(ElasticTimeUtil.getTimeInMillis(key), 1.0 * Math.round(resultOthers.getNegativeMap().get(ElasticTimeUtil.getTimeInMillis(key)) + value));
                    }
                }

                list.add(resultPos);
                list.add(resultNeg);
            }

            list.add(resultOthers);

            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds series for the top ten values of agg by combined init plus resp traffic, each with
     * its own histogram, followed by an Others series holding the remainder. With an interface
     * filter, the whole request goes to getDataOverTimeAggregation with ten terms instead. Only
     * positive series are built here, and descriptions are single numbers.
     */
    public List<NetflowExporterDateHistogramBucket> getDataOverTimeUnidirectional(String params) {
        client = ElasticRawDataConnectionProvider.elasticConnectionProvider();

        JSONObject paramsObject = getJSONFromParams(params);

        List<String> indexNames = getIndexNames(paramsObject);
        if (indexNames == null) {
            return new LinkedList<>();
        }

        JSONArray filtersArray = paramsObject.getJSONArray("filters");
        // These keys are read before the interface check, so each must be present even when the
        // call is handed on.
        boolean names = paramsObject.getBoolean("names");
        String aggField = paramsObject.getString("agg");
        String measure = paramsObject.getString("measure");
        String unit = paramsObject.getString("unit");
        int interval = paramsObject.getInt("interval");

        String valueOr = getInterfaceIdFromRequest(filtersArray);

        if (!valueOr.equals("")) {
            return this.getDataOverTimeAggregation(params, 10);
        }

        SearchRequest.Builder searchRequestBuilder = getFilteredSearchRequestBuilder(paramsObject, false, indexNames);
        searchRequestBuilder.size(0);

        Map<String, Aggregation> aggregations = new HashMap<>();
        Map<String, Aggregation> subAggregations = new HashMap<>();
        Map<String, Aggregation> dateHistogramSubAggs = new HashMap<>();
        List<NamedValue<SortOrder>> orderList = new ArrayList<>();
        orderList.add(NamedValue.of(unit, SortOrder.Desc));

        // A Painless expression that adds both sides of each document, for example initPackets
        // plus respPackets when the unit is Packets. It is reused for the per-term ranking, the
        // per-bucket histograms and the overall total.
        String scriptString = "doc['init" + unit + "'].value + doc['resp" + unit + "'].value";
        dateHistogramSubAggs.put(unit, SumAggregation.of(s -> s.script(Script.of(sc -> sc.inline(inline -> inline.source(scriptString)))))._toAggregation());
        Aggregation dateHistogram = Aggregation.of(a -> a.dateHistogram(d -> d.field("endTime").fixedInterval(t -> t.time(interval + "s")).extendedBounds(eb -> eb.min(FieldDateMath.of(dateMath -> dateMath.expr(getStartTime(filtersArray)))).max(FieldDateMath.of(dateMath -> dateMath.expr(getEndTime(filtersArray)))))).aggregations(dateHistogramSubAggs));

        subAggregations.put(unit, SumAggregation.of(s -> s.script(Script.of(sc -> sc.inline(inline -> inline.source(scriptString)))))._toAggregation());
        subAggregations.put("dataOverTime", dateHistogram);
        // Terms are ranked in descending order by the combined sum, which is named after unit.
        Aggregation termsAgg = Aggregation.of(a -> a.terms(t -> t.field(aggField).size(10).order(orderList)).aggregations(subAggregations));

        aggregations.put(aggField, termsAgg);
        aggregations.put("dataOverTime", dateHistogram);
        aggregations.put(unit, SumAggregation.of(s -> s.script(Script.of(sc -> sc.inline(inline -> inline.source(scriptString)))))._toAggregation());

        searchRequestBuilder.aggregations(aggregations);

        try {
            SearchResponse<Object> searchResponse = client.search(searchRequestBuilder.build(), Object.class);

            Aggregate subagg = searchResponse.aggregations().get(aggField);
            List<NetflowExporterDateHistogramBucket> list = new ArrayList<>();
            NetflowExporterDateHistogramBucket resultOthers = new NetflowExporterDateHistogramBucket();
            resultOthers.setName("Others");
            resultOthers.setPositiveColor("#a0a0a0");

            double sum = searchResponse.aggregations().get(unit).sum().value();
            if (measure.equals("throughput")) {
                if (unit.equals("Bytes")) {
                    sum *= 8;
                }
                sum /= getIntervalInSeconds(filtersArray);
            }
            resultOthers.setDescription(sum + "");

            List<DateHistogramBucket> histogramsOthers = searchResponse.aggregations().get("dataOverTime").dateHistogram().buckets().array();
            for (int i = 0; i < histogramsOthers.size(); i++) {
                double value = histogramsOthers.get(i).aggregations().get(unit).sum().value();
                if (measure.equals("throughput")) {
                    if (unit.equals("Bytes")) {
                        value *= 8;
                    }
                    value /= interval;
                }
                resultOthers.addToPositiveMap(histogramsOthers.get(i).keyAsString().replace(" ", ""), value);
            }

            List<? extends TermsBucketBase> buckets = subagg.isSterms() ? subagg.sterms().buckets().array() : subagg.lterms().buckets().array();
            for (TermsBucketBase bucket : buckets) {
                String key = subagg.isSterms() ? ((StringTermsBucket)bucket).key().stringValue() : String.valueOf(((LongTermsBucket)bucket).key());
                List<DateHistogramBucket> histogramsInit = bucket.aggregations().get("dataOverTime").dateHistogram().buckets().array();

                NetflowExporterDateHistogramBucket result = new NetflowExporterDateHistogramBucket();

                result.setName(key);
                if (names) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put(aggField, key);
                    // Uses the two-argument resolveField, so IP keys are resolved without whois.
                    result.setResolvedName(resolveField(map, aggField));
                }
                result.setPositiveColor(Colors.getInstance().get(Math.abs(key.hashCode())));

                sum = Math.round(bucket.aggregations().get(unit).sum().value());
                if (measure.equals("throughput")) {
                    if (unit.equals("Bytes"))
                        sum *= 8;
                    sum /= getIntervalInSeconds(filtersArray);
                }

                result.setDescription(sum + "");

                // Others' description starts as the overall total, and each term's total is
                // subtracted from it. Example: a total of 1000 with terms of 600 and 300 leaves
                // 100.
                resultOthers.setDescription((Double.parseDouble(resultOthers.getDescription()) - Double.parseDouble(result.getDescription())) + "");

                for (DateHistogramBucket histoBucket : histogramsInit) {
                    double value = histoBucket.aggregations().get(unit).sum().value();
                    if (measure.equals("throughput")) {
                        if (unit.equals("Bytes")) {
                            value *= 8;
                        }
                        value /= interval;
                    }

                    final String histoKey = histoBucket.keyAsString().replace(" ", "");
                    result.addToPositiveMap(histoKey, value);
                    // Others' histogram is reduced in each time bucket by the term's value. The
                    // absolute value and the rounding keep every entry a non-negative whole
                    // number.
                    resultOthers.getPositiveMap().put(ElasticTimeUtil.getTimeInMillis(histoKey), 1.0 * Math.round(Math.abs(resultOthers.getPositiveMap().get(ElasticTimeUtil.getTimeInMillis(histoKey)) - value)));
                }
                list.add(result);
            }

            resultOthers.setDescription(Math.round(Double.parseDouble(resultOthers.getDescription())) + "");
            list.add(resultOthers);

            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Combines grouping on the init and resp forms of one field into a single top ten.
     * getDataOverTimeAggregation runs with 50 terms on each form, entries with the same name are
     * merged, the largest ten on each side are picked, and the rest is folded into one Others
     * entry. In each run's list, even positions hold positive series and odd positions negative
     * ones, with Others last.
     */
    public List<NetflowExporterDateHistogramBucket> getDataOverTimeBidirectional(String params) {
        JSONObject paramsObject = getJSONFromParams(params);

        String aggField = paramsObject.getString("agg");

        JSONObject clone = new JSONObject(paramsObject.toString());
        // agg must start with a four-letter prefix; its suffix is joined to init and to resp,
        // giving initPort and respPort for Port.
        paramsObject.put("agg", "init" + aggField.substring(4));
        clone.put("agg", "resp" + aggField.substring(4));

        List<NetflowExporterDateHistogramBucket> srcList = getDataOverTimeAggregation(paramsObject.toString(), 50);
        List<NetflowExporterDateHistogramBucket> dstList = getDataOverTimeAggregation(clone.toString(), 50);
        // No daily index gives an empty list and a failed search null, with no Others entry to take.
        if (srcList == null || srcList.isEmpty())
            return srcList;
        if (dstList == null || dstList.isEmpty())
            return dstList;

        // A non-empty list from getDataOverTimeAggregation always ends with Others, so removing
        // the last element takes it.
        NetflowExporterDateHistogramBucket others = srcList.remove(srcList.size() - 1);
        NetflowExporterDateHistogramBucket othersDst = dstList.remove(dstList.size() - 1);

        // Sizes are taken before merging because unmatched entries get appended. The loops and
        // removals below work only on the original positions.
        int srcSize = srcList.size();
        int dstSize = dstList.size();
        // Positive series from the resp run are matched by name against positive series from the
        // init run. A match adds the descriptions part by part, and the positive histograms key by
        // key, into the init entry. An unmatched entry is appended to srcList.
        for (int i = 0; i < dstSize; i += 2) {
            String d[] = dstList.get(i).getDescription().split(":");
            boolean found = false;
            for (int j = 0; j < srcSize; j += 2)
                if (dstList.get(i).getName().equals(srcList.get(j).getName())) {
                    String s[] = srcList.get(j).getDescription().split(":");
                    srcList.get(j).setDescription((Double.parseDouble(s[0]) + Double.parseDouble(d[0])) + ":" + (Double.parseDouble(s[1]) + Double.parseDouble(d[1])));
                    for (Long key : srcList.get(j).getPositiveMap().keySet()) {
                        srcList.get(j).getPositiveMap().put(key, srcList.get(j).getPositiveMap().get(key) + dstList.get(i).getPositiveMap().get(key));
                    }
                    found = true;
                    break;
                }
            if (!found)
                srcList.add(dstList.get(i));
        }
        // Mirror step for negative series: each odd init-run entry is merged into the resp-run
        // negative entry with the same name, or appended to dstList.
        for (int i = 1; i < srcSize; i += 2) {
            String d[] = srcList.get(i).getDescription().split(":");
            boolean found = false;
            for (int j = 1; j < dstSize; j += 2)
                if (srcList.get(i).getName().equals(dstList.get(j).getName())) {
                    String s[] = dstList.get(j).getDescription().split(":");
                    dstList.get(j).setDescription((Double.parseDouble(s[0]) + Double.parseDouble(d[0])) + ":" + (Double.parseDouble(s[1]) + Double.parseDouble(d[1])));
                    for (Long key : dstList.get(j).getNegativeMap().keySet()) {
                        dstList.get(j).getNegativeMap().put(key, dstList.get(j).getNegativeMap().get(key) + srcList.get(i).getNegativeMap().get(key));
                    }
                    found = true;
                    break;
                }
            if (!found)
                dstList.add(srcList.get(i));
        }
        // Removal runs from the end so earlier indices stay valid. Both sizes are even, so srcList
        // loses its original odd entries and keeps positive series, while dstList loses its
        // original even entries and keeps negative ones. Appended entries sit past the original
        // sizes and stay.
        for (int i = srcSize - 1; i >= 0; i -= 2) {
            srcList.remove(i);
        }
        for (int i = dstSize - 2; i >= 0; i -= 2) {
            dstList.remove(i);
        }

        List<NetflowExporterDateHistogramBucket> srcResult = new LinkedList<>();
        List<NetflowExporterDateHistogramBucket> dstResult = new LinkedList<>();
        List<NetflowExporterDateHistogramBucket> result = new LinkedList<>();

        // size is 10 when srcList holds at least ten entries, and otherwise the smaller of the two
        // list sizes.
        int size = srcList.size() < 10 ? (srcList.size() < dstList.size() ? srcList.size() : dstList.size()) : 10;

        // Each pass removes the entry with the largest first description part. Example: 500:20,
        // 900:10 and 300:40 with size 2 pick 900 first, then 500. Negative entries are ranked by
        // the second part instead.
        for (int i = 0; i < size; i++) {
            int index = 0;
            for (int j = 1; j < srcList.size(); j++) {
                if (Double.parseDouble(srcList.get(index).getDescription().split(":")[0]) < Double.parseDouble(srcList.get(j).getDescription().split(":")[0]))
                    index = j;
            }
            srcResult.add(srcList.remove(index));
        }

        for (int i = 0; i < size; i++) {
            int index = 0;
            for (int j = 1; j < dstList.size(); j++) {
                if (Double.parseDouble(dstList.get(index).getDescription().split(":")[1]) < Double.parseDouble(dstList.get(j).getDescription().split(":")[1]))
                    index = j;
            }
            dstResult.add(dstList.remove(index));
        }

        // The result interleaves the two ranked lists, positive then negative, with Others added
        // last.
        for (int i = 0; i < size; i++) {
            result.add(srcResult.get(i));
            result.add(dstResult.get(i));
        }

        // Entries not picked go into Others: positive leftovers into the first part and negative
        // leftovers into the second, on top of both runs' Others totals.
        double srcAdd = 0;
        double dstAdd = 0;
        for (NetflowExporterDateHistogramBucket b : srcList)
            srcAdd += Double.parseDouble(b.getDescription().split(":")[0]);
        for (NetflowExporterDateHistogramBucket b : dstList)
            dstAdd += Double.parseDouble(b.getDescription().split(":")[1]);
        others.setDescription((Double.parseDouble(others.getDescription().split(":")[0]) +
                Double.parseDouble(othersDst.getDescription().split(":")[0]) + srcAdd) + ":" +
                (Double.parseDouble(others.getDescription().split(":")[1]) +
                        Double.parseDouble(othersDst.getDescription().split(":")[1]) + dstAdd));

        // Histogram keys come from the first leftover positive entry; the series share time keys
        // because their histograms use the same interval and bounds. With no leftover positive
        // entry, the Others histograms stay as the init run produced them.
        if (srcList.size() > 0)
            for (Long key : srcList.get(0).getPositiveMap().keySet()) {
                others.getPositiveMap().put(key, others.getPositiveMap().get(key) + othersDst.getPositiveMap().get(key));
                others.getNegativeMap().put(key, others.getNegativeMap().get(key) + othersDst.getNegativeMap().get(key));
                for (NetflowExporterDateHistogramBucket b : srcList)
                    others.getPositiveMap().put(key, others.getPositiveMap().get(key) + b.getPositiveMap().get(key));
                for (NetflowExporterDateHistogramBucket b : dstList)
                    others.getNegativeMap().put(key, others.getNegativeMap().get(key) + b.getNegativeMap().get(key));
            }
        result.add(others);

        return result;
    }

    /**
     * Reads four netflow settings: the unit and maximum for summed windows, and the unit and
     * maximum for grouped windows. Each unit name becomes its duration through
     * FlowConfigurationPeriodType, and the four values are returned together in
     * TimeWindowLimitValues. Any failure is logged and gives null, and the EntityManager opened
     * here is closed in every case.
     */
    public Object getTimeWindowLimit() {
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        SystemPropertiesManagerImpl sm = new SystemPropertiesManagerImpl();
        sm.setEm(em);

        try {
            return new TimeWindowLimitValues(FlowConfigurationPeriodType.getByName(sm.getTextProperty("netflow", FlowConfigurationDefaults.TIME_WINDOW_SUM_UNIT.getName())).getDuration(), sm.getIntegerProperty("netflow", FlowConfigurationDefaults.MAXIMUM_TIME_WINDOW_SUM.getName()), FlowConfigurationPeriodType.getByName(sm.getTextProperty("netflow", FlowConfigurationDefaults.TIME_WINDOW_AGG_UNIT.getName())).getDuration(), sm.getIntegerProperty("netflow", FlowConfigurationDefaults.MAXIMUM_TIME_WINDOW_AGG.getName()));
        } catch (Exception e) {
            logger.error(e.getMessage());
        } finally {
            em.close();
        }
        return null;
    }

    /**
     * Writes every row matching the request to a new CSV file in the export directory and returns
     * its path, or "" when no index exists or writing fails. Grouped requests write one row per
     * bucket, up to 10000, in the order getRawData uses but without paging. Ungrouped requests
     * page through all hits with a scroll, 10000 at a time.
     */
    public String exportRawData(String params) {
        client = ElasticRawDataConnectionProvider.elasticConnectionProvider();

        JSONObject paramsObject = getJSONFromParams(params);

        List<String> indexNames = getIndexNames(paramsObject);
        if (indexNames == null) {
            return "";
        }

        // Built with export false. Grouped requests then drop hits by setting size 0, and the
        // ungrouped path overrides the size with sizeExport before scrolling.
        SearchRequest.Builder searchRequestBuilder = getFilteredSearchRequestBuilder(paramsObject, false, indexNames);

        boolean names = paramsObject.getBoolean("names");

        JSONObject aggObject = null;
        try {
            aggObject = paramsObject.getJSONObject("agg");
        } catch (Exception e) {

        }

        JSONObject sortObject = null;
        try {
            sortObject = paramsObject.getJSONObject("sort");
        } catch (Exception e) {

        }

        // The sort field and direction are chosen by the same rules as in getRawData.
        String sortField;
        try {
            if (sortObject != null && (aggObject == null ||
                    aggObject.getString("field").equals(sortObject.getString("field")) ||
                    !isNoSortAggField(sortObject.getString("field")) )) {
                sortField = sortObject.getString("field");
            }
            else
                sortField = "endTime";
        } catch (Exception e) {
            sortField = "endTime";
        }

        boolean dir = false;
        if (sortObject != null && sortObject.getString("order").equals("asc"))
            dir = true;

        if (!sortField.equals("flows")) {
            String sortFieldFinal = sortField;
            boolean dirFinal = dir;
            searchRequestBuilder.sort(s -> s.field(f -> f.field(sortFieldFinal).order(dirFinal ? SortOrder.Asc : SortOrder.Desc)));
        }

        String aggField = null;
        if (aggObject != null) {
            searchRequestBuilder.size(0);

            aggField = aggObject.getString("field");

            Map<String, Aggregation> subAggregations = new HashMap<>();
            for (int i = 0; i < sumFields.length; i++)
                if (!sumFields[i].equals(aggField)) {
                    int iFinal = i;
                    subAggregations.put(sumFields[iFinal], SumAggregation.of(s -> s.field(sumFields[iFinal]))._toAggregation());
                }
            for (int i = 0; i < maxFields.length; i++)
                if (!maxFields[i].equals(aggField)) {
                    int iFinal = i;
                    subAggregations.put(maxFields[iFinal], MaxAggregation.of(m -> m.field(maxFields[iFinal]))._toAggregation());
                }
            for (int i = 0; i < minFields.length; i++)
                if (!minFields[i].equals(aggField)) {
                    int iFinal = i;
                    subAggregations.put(minFields[iFinal], MinAggregation.of(m -> m.field(minFields[iFinal]))._toAggregation());
                }

            List<NamedValue<SortOrder>> orderList = new ArrayList<>();
            if (aggField.equals(sortField))
                orderList.add(NamedValue.of("_key", dir ? SortOrder.Asc : SortOrder.Desc));
            else if (sortField.equals("flows"))
                orderList.add(NamedValue.of("_count", dir ? SortOrder.Asc : SortOrder.Desc));
            else if (!isIpField(sortField))
                orderList.add(NamedValue.of(sortField, dir ? SortOrder.Asc : SortOrder.Desc));

            Map<String, Aggregation> aggregations = new HashMap<>();
            String aggFieldFinal = aggField;
            Aggregation termsAgg = Aggregation.of(a -> a.terms(t -> orderList.isEmpty() ? t.field(aggFieldFinal).size(sizeExport) : t.field(aggFieldFinal).size(sizeExport).order(orderList)).aggregations(subAggregations));

            aggregations.put(aggField, termsAgg);
            searchRequestBuilder.aggregations(aggregations);

            String filePath = EXPORT_DIRECTORY + System.currentTimeMillis() + ".csv";
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(filePath))){

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < allFields.length; i++)
                    sb.append(allFields[i]).append(",");

                // Drops the comma after the last header name.
                sb.setLength(sb.length() - 1);

                writer.write(sb.toString());
                writer.newLine();

                SearchResponse<Object> searchResponse = client.search(searchRequestBuilder.build(), Object.class);

                Aggregate agg = searchResponse.aggregations().get(aggField);

                List<Map<String, Object>> data = new LinkedList<>();
                List<Map<String, Object>> dataMinus = new LinkedList<>();
                List<? extends TermsBucketBase> buckets = agg.isSterms() ? agg.sterms().buckets().array() : agg.lterms().buckets().array();
                for (TermsBucketBase bucket : buckets) {
                    String key = agg.isSterms() ? ((StringTermsBucket)bucket).key().stringValue() : String.valueOf(((LongTermsBucket)bucket).key());

                    sb = new StringBuilder();
                    Map<String, Object> map = new HashMap<>();
                    map.put(aggField, key);

                    // IP and next-hop values stay as raw addresses. Other grouped values are
                    // replaced by their resolved name when names is true and the resolver returns
                    // one.
                    if (names && !aggField.equals("initIP") && !aggField.equals("respIP") && !aggField.equals("initNextHop") && !aggField.equals("respNextHop")) {
                        NamedObject resolved = resolveField(map, aggField);
                        if (resolved != null) {
                            map.put(aggField, resolved);
                        }
                    }
                    for (int i = 0; i < sumFields.length; i++) {
                        if (!sumFields[i].equals(aggField)) {
                            map.put(sumFields[i], bucket.aggregations().get(sumFields[i]).sum().value());
                        }
                    }
                    String startTime = bucket.aggregations().get("startTime").min().valueAsString();
                    String endTime = bucket.aggregations().get("endTime").max().valueAsString();
                    map.put("endTime", bucket.aggregations().get("endTime").max().valueAsString().substring(0, 23));
                    map.put("startTime", bucket.aggregations().get("startTime").min().valueAsString().substring(0, 23));
                    map.put("flows", bucket.docCount());
                    JSONArray filterArray = null;
                    try {
                        filterArray = paramsObject.getJSONArray("filters");
                    } catch (Exception e) {

                    }

                    // Instead of "-", a non-grouped field takes the value of a filter on that same
                    // field, the last one when several match.
                    for (int i = 0; i < countFields.length; i++)
                        if (!countFields[i].equals(aggField)) {
                            boolean filterExists = false;
                            for (int j = 0; j < filterArray.length(); j++) {
                                JSONObject filterObject = filterArray.getJSONObject(j);
                                if (countFields[i].equals(filterObject.getString("field"))) {
                                    filterExists = true;
                                    map.put(countFields[i], filterObject.getString("value"));
                                }
                            }
                            if (!filterExists)
                                map.put(countFields[i], "-");
                        }
                    // Duration is computed from the full time strings, as in getRawData, while the
                    // row keeps the trimmed ones.
                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS z");
                    ZonedDateTime zdt1 = ZonedDateTime.parse(startTime, formatter);
                    ZonedDateTime zdt2 = ZonedDateTime.parse(endTime, formatter);
                    map.put("duration", Math.abs(Duration.between(zdt1,zdt2).toMillis()));
                    if (map.get(sortField).equals("-"))
                        dataMinus.add(map);
                    else if (isIpField(sortField) && !aggField.equals(sortField)) {
                        int pos = -1;
                        for (int i = 0; i < data.size(); i++) {
                            int comp = IPv4Comparator(map.get(sortField).toString(), data.get(i).get(sortField).toString());
                            if ((dir && comp < 0) || (!dir && comp >= 0)) {
                                pos = i;
                                break;
                            }
                        }
                        if (pos == -1)
                            data.add(map);
                        else
                            data.add(pos, map);
                    } else
                        data.add(map);
                }

                if (dir)
                    dataMinus.addAll(data);
                else {
                    data.addAll(dataMinus);
                    dataMinus = data;
                }

                // Every ordered row is written. NamedObject values are written as their display
                // value, and any other value as text.
                for (int i = 0; i < dataMinus.size(); i++) {
                    Map<String, Object> map = dataMinus.get(i);
                    sb = new StringBuilder();
                    for (int j = 0; j < allFields.length; j++){
                        Object field = map.get(allFields[j]);
                        String value;
                        if (field instanceof NamedObject) {
                            value = ((NamedObject)field).getDisplayValue();
                        } else {
                            value = String.valueOf(field);
                        }
                        sb.append(value).append(",");
                    }
                    sb.setLength(sb.length() - 1);

                    writer.write(sb.toString());
                    writer.newLine();
                }

            } catch (Exception e) {
                logger.error("Error while exporting raw data", e);
                return "";
            }
            return filePath;
        }
        // Ungrouped export scrolls through all matching hits 10000 at a time, keeping the scroll
        // context alive for one minute between pages.
        searchRequestBuilder.size(sizeExport)
                .scroll(t -> t.time("1m"));

        String filePath = EXPORT_DIRECTORY + System.currentTimeMillis() + ".csv";
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(filePath))) {

            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < allFields.length; i++)
                sb.append(allFields[i]).append(",");

            sb.setLength(sb.length() - 1);

            writer.write(sb.toString());
            writer.newLine();

            ResponseBody<Object> searchResponse = client.search(searchRequestBuilder.build(), Object.class);

            // The id from the first response is reused for every scroll call and for the final
            // clear.
            String scrollId = searchResponse.scrollId();

            // Runs until a scroll call returns an empty page; the first page is written even if it
            // has no hits.
            do {
                for (Hit hit : searchResponse.hits().hits()) {
                    sb = new StringBuilder();
                    Map<String, Object> map = (Map)hit.source();
                    map.put("bidirectional", map.get("bidirectional").toString());
                    map.put("flows", 1);
                    map.put("duration", Math.round(Double.parseDouble(map.get("duration").toString())));
                    map.put("startTime", map.get("startTime").toString().substring(0, 23));
                    map.put("endTime", map.get("endTime").toString().substring(0, 23));

                    for (int i = 0; i < allFields.length; i++) {
                        Object value = map.get(allFields[i]);
                        String resolvedValue = String.valueOf(value);

                        // Same rule as the grouped export: IP and next-hop columns stay raw, and
                        // the other columns are resolved when names is true.
                        boolean shouldResolve = !allFields[i].equals("initIP") && !allFields[i].equals("respIP") && !allFields[i].equals("initNextHop") && !allFields[i].equals("respNextHop");
                        if (names && shouldResolve) {
                            NamedObject resolved = resolveField(map, allFields[i]);
                            if (resolved != null) {
                                resolvedValue = resolved.getDisplayValue();
                            }

                        }
                        sb.append(resolvedValue).append(",");
                    }
                    sb.setLength(sb.length() - 1);

                    writer.write(sb.toString());
                    writer.newLine();
                }
                // Each page is flushed to the file before the next scroll call.
                writer.flush();

                ScrollRequest scrollRequest = ScrollRequest.of(s -> s.scrollId(scrollId).scroll(t -> t.time("1m")));
                searchResponse = client.scroll(scrollRequest, Object.class);
            } while (!searchResponse.hits().hits().isEmpty());

            // Clearing the scroll frees the search context on the cluster instead of leaving it
            // until the one-minute keep-alive runs out.
            ClearScrollRequest clearScrollRequest = ClearScrollRequest.of(c -> c.scrollId(scrollId));
            client.clearScroll(clearScrollRequest);

            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns a stream that, when written, zips the export file into a single entry named after
     * it. The directory check runs at write time: a path outside the export directory fails with
     * IOException before the file is opened, and that file is left in place. Once the file is
     * opened, it is deleted in finally whether or not the copy succeeds.
     */
    public StreamingOutput downloadFile(String filePath) {
        File file = new File(filePath);
        return outputStream -> {
            if (!isInExportDirectory(file)) {
                throw new IOException("File is not in the export directory: " + filePath);
            }
            try (FileInputStream fis = new FileInputStream(file);
                 BufferedInputStream bis = new BufferedInputStream(fis);
                 ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(outputStream))) {

                ZipEntry zipEntry = new ZipEntry(file.getName());
                zos.putNextEntry(zipEntry);

                // Copies in 4096-byte chunks until read returns -1 at end of file.
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = bis.read(buffer)) != -1) {
                    zos.write(buffer, 0, bytesRead);
                }

                zos.closeEntry();
            } finally {
                // Each export file is served once, since it is removed after its first download
                // attempt.
                file.delete();
            }
        };
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links, so a path that climbs out of the
     * export directory is judged by where it really lands. Path.startsWith compares whole name
     * elements, so a file under a sibling folder named temp2 does not count as inside temp. The
     * directory itself is rejected.
     */
    private static boolean isInExportDirectory(File file) throws IOException {
        File base = new File(EXPORT_DIRECTORY).getCanonicalFile();
        File target = file.getCanonicalFile();
        return target.toPath().startsWith(base.toPath()) && !target.equals(base);
    }


    /**
     * Estimates the size of the matching raw data as text such as "17 Mb", by counting matching
     * flow documents and scaling the count. Enabling trackTotalHits makes the count exact beyond
     * Elasticsearch's default cap of 10,000. Returns "" when no index exists or the search fails.
     */
    public String getRawDataSize(String params) {
        client = ElasticRawDataConnectionProvider.elasticConnectionProvider();
        JSONObject paramsObject = getJSONFromParams(params);

        List<String> indexNames = getIndexNames(paramsObject);
        if (indexNames == null) {
            return "";
        }

        SearchRequest.Builder searchRequestBuilder = getFilteredSearchRequestBuilder(paramsObject, false, indexNames);

        searchRequestBuilder.size(0)
                .trackTotalHits(th -> th.enabled(true));

        try {
            SearchResponse<Object> searchResponse = client.search(searchRequestBuilder.build(),Object.class);

            // count*170/10 is count*17 in long arithmetic. Example: 2,500 documents give 42,500,
            // shown as 42 kb after integer division; 1,000,000 documents give 17,000,000, shown as
            // 17 Mb. Units step by powers of 1000.
            long count = searchResponse.hits().total().value();

            // estimated size of one flow document
            count = count * 170L / 10L;

            String unit = "b";
            if (count >= 1_000_000_000) {
                count /= 1_000_000_000;
                unit = "Gb";
            } else if (count >= 1_000_000) {
                count /= 1_000_000;
                unit = "Mb";
            } else if (count >= 1_000) {
                count /= 1_000;
                unit = "kb";
            }

            return count + " " + unit;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    
    /**
     * Resolves IP fields without whois.
     */
    private NamedObject resolveField(Map<String, Object> map, String field) {
        return resolveField(map, field, false);
    }

    /**
     * Maps a row's field value to a NamedObject through the DNSResolver method for that kind of
     * field. The value is turned into text, so a missing key becomes the text null. The whois flag
     * is passed only for IP and next-hop fields. Interface fields need the exporter from the same
     * row, and they return null without one, as does any field with no resolver, such as counters
     * or times.
     */
    private NamedObject resolveField(Map<String, Object> map, String field, boolean whois) {
        switch (field) {
        case "initIP":
        case "respIP":
            return DNSResolver.resolveIP(map.get(field)+"", whois);
        case "initNextHop":
        case "respNextHop":
            return DNSResolver.resolveIP(map.get(field)+"", whois);
        case "exporter":
            // ovo je ime exportera
            return DNSResolver.resolveExporter(map.get(field)+"");
        case "initAS":
        case "respAS":
            return DNSResolver.resolveAS(map.get(field)+"");
        case "initInterfaceIn":
        case "initInterfaceOut":
        case "respInterfaceIn":
        case "respInterfaceOut":
            // ovo je ime interfejsa, ne nalazi se u rawdata, mora prvo da se nadje exporter
            Object exporterObj = map.get("exporter");
            if (exporterObj != null) {
                String exporterString = exporterObj.toString();
                return DNSResolver.resolveInterface(map.get(field) + "", exporterString);
            }
            return null;
        case "initPort":
        case "respPort":
            return DNSResolver.resolvePort(map.get(field)+"");
        case "protocol":
            return DNSResolver.resolveProtocol(map.get(field)+"");
        case "initFlags":
        case "respFlags":
            return DNSResolver.resolveTCPFlags(map.get(field)+"");
        case "initDSCP":
        case "respDSCP":
            return DNSResolver.resolveDSCP(map.get(field)+"");
        default:
            break;
        }
        return null;
    }

    /**
     * Submits one DNSResolveJob per row to a 16-thread pool, then waits on the jobs in turn, up to
     * 100 ms each, so the total wait is bounded by about 100 ms per row. shutdown neither waits
     * for nor stops jobs still running, so those keep running after this method returns.
     */
    private void resolveIps(List<Map<String, Object>> data) {
        List<Future<?>> futures = new ArrayList<>();
        ExecutorService executorService = null;
        executorService = ExecutorFactory.getFixedThreadPoolExecutor(16);

        for (Map<String, Object> map : data) {
            Future<?> job = executorService.submit(new DNSResolveJob(map));
            futures.add(job);
        }

        for (Future<?> future : futures) {
            try {
                // Each get waits at most 100 ms. A timeout, an interruption or a job failure is
                // ignored, and the next job is waited on.
                future.get(100, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                // ignorise
            }
        }
        executorService.shutdown();

    }

}
