/*
 * Turns a stored pattern, a subnet or a subnet set into Elasticsearch boolean query clauses over
 * flow fields such as initIP, respIP, exporter and ports. Each lookup helper takes a singleton
 * cache, calls clearCache on it, then scans its values for the first item whose id equals the one
 * asked for. getBuilder parses each criterion string of a pattern into its own clauses.
 * getSubnetSetBuilder walks a set's subnets and child sets and hands each subnet to
 * getSubnetBuilder. All public methods add to the builder the caller passes in and return it, so
 * calls can be chained onto one query.
 */
package rs.zendenix.elrerio.rest.services.rawdata;

import java.util.LinkedList;
import java.util.List;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

import rs.zendenix.icmynet.manager.mapping.cache.PatternCache;
import rs.zendenix.icmynet.manager.mapping.cache.SubnetCache;
import rs.zendenix.icmynet.manager.mapping.cache.SubnetSetCache;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.PatternCriteria;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;

public class PatternHelper {

    /**
     * Linear scan by id that returns the first match, or null if no cached pattern has that id;
     * getBuilder uses the result without a null check.
     */
    private Pattern findPattern(long patternId) {
        PatternCache patternCache = PatternCache.getInstance();
        patternCache.clearCache();


        for (Pattern p : patternCache.getValues()) {
            if (p.getId() == patternId) {
                return p;
            }
        }
        return null;
    }

    private Subnet findSubnet(long subnetId) {
        SubnetCache subnetCache = SubnetCache.getInstance();
        subnetCache.clearCache();
        for (Subnet s : subnetCache.getValues()) {
            if (s.getId() == subnetId) {
                return s;
            }
        }
        return null;
    }

    private SubnetSet findSubnetSet(long subnetSetId) {
        SubnetSetCache subnetSetCache = SubnetSetCache.getInstance();
        subnetSetCache.clearCache();
        for (SubnetSet ss : subnetSetCache.getValues()) {
            if (ss.getId() == subnetSetId) {
                return ss;
            }
        }
        return null;
    }


    /**
     * Each criterion of the pattern becomes one group of clauses on the given builder. Groups join
     * as must or mustNot, so a flow has to satisfy every criterion.
     */
    public BoolQueryBuilder getBuilder(BoolQueryBuilder boolQueryBuilder, long patternId) {

        Pattern pattern = findPattern(patternId);

        for (PatternCriteria crit : pattern.getPatternCriterions()) {

            String cString = crit.getCriteria();

            // A new should-builder for each criterion keeps one criterion's alternatives from
            // being ORed with another's.
            BoolQueryBuilder shouldBool = QueryBuilders.boolQuery();

            switch (crit.getCriteriaType())
            {
                case ADDRESS:

                    List<String> includeInternal = new LinkedList<>();
                    List<String> excludeInternal = new LinkedList<>();
                    List<String> includeExternal = new LinkedList<>();
                    List<String> excludeExternal = new LinkedList<>();
                    cString = cString.replace(" ", "");
                    String[] segments = cString.split("#");

                    if(!segments[0].equals("%")){
                        String[] networks = segments[0].split(";");

                        for(String network : networks){
                            if(network.startsWith("!")){
                                excludeInternal.add(network.substring(1));
                            }else{
                                includeInternal.add(network);
                            }
                        }
                    }
                    if(!segments[1].equals("%")){
                        String[] networks = segments[1].split(";");

                        for(String network : networks){
                            if(network.startsWith("!")){
                                excludeExternal.add(network.substring(1));
                            }else{
                                includeExternal.add(network);
                            }
                        }
                    }

                    // bool1 covers flows where the internal side started the connection: internal
                    // addresses checked on initIP, external ones on respIP.
                    BoolQueryBuilder bool1 = QueryBuilders.boolQuery();

                    if(includeInternal.size() > 0){
                        bool1= bool1.must(QueryBuilders.termsQuery("initIP", includeInternal));
                    }
                    if(excludeInternal.size() > 0){
                        bool1= bool1.mustNot(QueryBuilders.termsQuery("initIP", excludeInternal));
                    }
                    if(includeExternal.size() > 0){
                        bool1= bool1.must(QueryBuilders.termsQuery("respIP", includeExternal));
                    }
                    if(excludeExternal.size() > 0){
                        bool1= bool1.mustNot(QueryBuilders.termsQuery("respIP", excludeExternal));
                    }

                    // bool2 is bool1 with the roles swapped, so a flow in either direction can
                    // match.
                    BoolQueryBuilder bool2 = QueryBuilders.boolQuery();

                    if(includeInternal.size() > 0){
                        bool2= bool2.must(QueryBuilders.termsQuery("respIP", includeInternal));
                    }
                    if(excludeInternal.size() > 0){
                        bool2= bool2.mustNot(QueryBuilders.termsQuery("respIP", excludeInternal));
                    }
                    if(includeExternal.size() > 0){
                        bool2= bool2.must(QueryBuilders.termsQuery("initIP", includeExternal));
                    }
                    if(excludeExternal.size() > 0){
                        bool2= bool2.mustNot(QueryBuilders.termsQuery("initIP", excludeExternal));
                    }

                    // Either direction is enough. When both sides are "%", both inner bools have
                    // no clauses and so match every document.
                    shouldBool = shouldBool.should(bool1).should(bool2).minimumShouldMatch(1);

                    boolQueryBuilder = boolQueryBuilder.must(shouldBool);
                    break;
                // EXPORTER format is an optional leading '!' that negates the whole criterion,
                // then '#'-separated entries "exporter;inInterfaces;outInterfaces". Each field is
                // "%" for any, and interfaces are comma-separated. Every entry needs all three
                // fields or the params index runs out of range. Example: "r1;3,4;%" requires
                // exporter r1 and initInterfaceIn or respInterfaceIn in [3,4].
                case EXPORTER:
                    cString = cString.replace(" ", "");
                    String[] exporters;
                    if(cString.startsWith("!")){
                        exporters = cString.substring(1).split("#");
                    }else{
                        exporters = cString.split("#");
                    }


                    for(String e : exporters){
                        String[] params = e.split(";");
                        BoolQueryBuilder bool = QueryBuilders.boolQuery();
                        if(!params[0].equals("%")){
                            bool.must(QueryBuilders.termQuery("exporter", params[0]));
                        }
                        if(!params[1].equals("%")){
                            bool.must(QueryBuilders.boolQuery().should(QueryBuilders.termsQuery("initInterfaceIn", params[1].split(","))).should(QueryBuilders.termsQuery("respInterfaceIn", params[1].split(","))).minimumShouldMatch(1));
                        }
                        if(!params[2].equals("%")){
                            bool.must(QueryBuilders.boolQuery().should(QueryBuilders.termsQuery("initInterfaceOut", params[2].split(","))).should(QueryBuilders.termsQuery("respInterfaceOut", params[2].split(","))).minimumShouldMatch(1));
                        }
                        // When negated, each entry is added as its own mustNot, so a flow matching
                        // any one entry is dropped; otherwise entries become OR alternatives.
                        if(cString.startsWith("!")){
                            boolQueryBuilder.mustNot(bool);
                        }else{
                            shouldBool.should(bool);
                        }
                    }

                    // Only the positive form adds the should group, and minimumShouldMatch(1)
                    // requires at least one entry to match.
                    if(!cString.startsWith("!")) {
                        boolQueryBuilder.must(shouldBool.minimumShouldMatch(1));
                    }

                    break;
                // NEXT_HOP is a flat ';'-separated list. The negated form excludes a flow if
                // either the init or the resp next hop is listed; the positive form requires one
                // of them to be listed.
                case NEXT_HOP:
                    cString = cString.replace(" ", "");
                    String[] nextHops;
                    if(cString.startsWith("!")){
                        nextHops = cString.substring(1).split(";");
                    }else{
                        nextHops = cString.split(";");
                    }

                    if(cString.startsWith("!")){
                        boolQueryBuilder.mustNot(QueryBuilders.termsQuery("initNextHop", nextHops));
                        boolQueryBuilder.mustNot(QueryBuilders.termsQuery("respNextHop", nextHops));
                    }else{
                        boolQueryBuilder.must(shouldBool.should(QueryBuilders.termsQuery("initNextHop", nextHops)).should(QueryBuilders.termsQuery("respNextHop", nextHops)).minimumShouldMatch(1));
                    }
                    break;
                // SERVICE entries are "initPort;respPort" joined by '#', with "%" meaning any
                // port. Example: "%;443#%;80" matches flows whose respPort is 443 or 80.
                case SERVICE:
                    cString = cString.replace(" ", "");
                    String[] ports;
                    if(cString.startsWith("!")){
                        ports = cString.substring(1).split("#");
                    }else{
                        ports = cString.split("#");
                    }

                    for(String p : ports){
                        String[] params = p.split(";");
                        BoolQueryBuilder bool = QueryBuilders.boolQuery();
                        if(! params[0] .equals("%")){
                            bool.must(QueryBuilders.termQuery("initPort", params[0]));
                        }
                        if(!params[1].equals("%")){
                            bool.must(QueryBuilders.termQuery("respPort", params[1]));
                        }
                        if(cString.startsWith("!")){
                            boolQueryBuilder.mustNot(bool);
                        }else{
                            shouldBool.should(bool);
                        }
                    }

                    if(!cString.startsWith("!")) {
                        boolQueryBuilder.must(shouldBool.minimumShouldMatch(1));
                    }
                    break;
                // AS entries have the same "init;resp" shape. Unlike ADDRESS, they are not
                // mirrored, so initAS and respAS keep their direction.
                case AS:
                    cString = cString.replace(" ", "");
                    String[] ass;
                    if(cString.startsWith("!")){
                        ass = cString.substring(1).split("#");
                    }else{
                        ass = cString.split("#");
                    }

                    for(String as : ass){
                        String[] params = as.split(";");
                        BoolQueryBuilder bool = QueryBuilders.boolQuery();
                        if(!params[0].equals("%")){
                            bool.must(QueryBuilders.termQuery("initAS", params[0]));
                        }

                        if(! params[1].equals("%")){
                            bool.must(QueryBuilders.termQuery("respAS", params[1]));
                        }
                        if(cString.startsWith("!")){
                            boolQueryBuilder.mustNot(bool);
                        }else{
                            shouldBool.should(bool);
                        }
                    }

                    if(!cString.startsWith("!")) {
                        boolQueryBuilder.must(shouldBool.minimumShouldMatch(1));
                    }

                    break;
                // QOS is a ';'-separated DSCP list, matched on either initDSCP or respDSCP like
                // NEXT_HOP.
                case QOS:
                    cString = cString.replace(" ", "");
                    String[] qoss;
                    if(cString.startsWith("!")){
                        qoss = cString.substring(1).split(";");
                    }else{
                        qoss = cString.split(";");
                    }

                    if(cString.startsWith("!")){
                        boolQueryBuilder.mustNot(QueryBuilders.termsQuery("initDSCP", qoss));
                        boolQueryBuilder.mustNot(QueryBuilders.termsQuery("respDSCP", qoss));
                    }else{
                        boolQueryBuilder.must(shouldBool.should(QueryBuilders.termsQuery("initDSCP", qoss)).should(QueryBuilders.termsQuery("respDSCP", qoss)).minimumShouldMatch(1));
                    }
                    break;
                // PROTOCOL checks a single field, so the should group holds just one terms query.
                case PROTOCOL:
                    cString = cString.replace(" ", "");
                    String[] protocols;
                    if(cString.startsWith("!")){
                        protocols = cString.substring(1).split(";");
                    }else{
                        protocols = cString.split(";");
                    }

                    if(cString.startsWith("!")){
                        boolQueryBuilder.mustNot(QueryBuilders.termsQuery("protocol", protocols));
                    }else{
                        boolQueryBuilder.must(shouldBool.should(QueryBuilders.termsQuery("protocol", protocols)).minimumShouldMatch(1));
                    }

                    break;
            }

        }
        // The same builder the caller passed in is returned, now carrying one clause group per
        // criterion.
        return boolQueryBuilder;
    }

    /**
     * The should clauses go straight onto the caller's builder rather than a nested bool. Repeated
     * calls therefore build up one OR list, and minimumShouldMatch(1) lets any listed address
     * satisfy it. The match is an exact term on the address's toString form.
     */
    public BoolQueryBuilder getSubnetBuilder(BoolQueryBuilder boolQueryBuilder, long subnetId) {

        Subnet subnet = findSubnet(subnetId);
        boolQueryBuilder = boolQueryBuilder.should(QueryBuilders.termQuery("initIP", subnet.getSubnetAddress().toString())).should(QueryBuilders.termQuery("respIP", subnet.getSubnetAddress().toString())).minimumShouldMatch(1);

        return boolQueryBuilder;
    }

    /**
     * Recurses depth-first: each direct subnet is looked up again by id through findSubnet, then
     * each child set is expanded the same way. The result is one flat OR over every subnet address
     * in the tree.
     */
    public BoolQueryBuilder getSubnetSetBuilder(BoolQueryBuilder boolQueryBuilder, long subnetSetId){
        SubnetSet subnetSet = findSubnetSet(subnetSetId);

        for(Subnet s : subnetSet.getSubnets()){
            boolQueryBuilder = getSubnetBuilder(boolQueryBuilder, s.getId());
        }

        for(SubnetSet ss : subnetSet.getChildren()){
            boolQueryBuilder = getSubnetSetBuilder(boolQueryBuilder, ss.getId());
        }

        return boolQueryBuilder;
    }

}
