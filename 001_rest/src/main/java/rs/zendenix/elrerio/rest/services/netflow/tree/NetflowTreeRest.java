/*
 * Serves the configuration tree structures as JSON under /netflow/tree. Each handler builds a new
 * NetFlowTreeService per request, asks it for one tree list or for the map of all lists, and wraps
 * the result in a 200 response. The handlers under /structure/all/ each fix one ConfigurationType
 * in the path instead of taking the type query parameter. An exception thrown by the service goes
 * to the registered exception mappers instead of producing a 200.
 */
package rs.zendenix.elrerio.rest.services.netflow.tree;

import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import rs.zendenix.icmynet.flow.client.ui.tree.nodes.rest.TreeNode;
import rs.zendenix.icmynet.flow.server.settings.services.NetFlowTreeService;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;

/**
 * Provides access to /netflow/tree
 * 
 *
 */
@Path("/netflow/tree")
public class NetflowTreeRest {

    @GET
    @Path("/structure")
    @Produces({ MediaType.APPLICATION_JSON })
    public Response getTreeStructure(@QueryParam("type") ConfigurationType type) {
        // A fresh service per call means this resource keeps no state between requests.
        NetFlowTreeService nts = new NetFlowTreeService();
        List<TreeNode> result = nts.getTreeStructure(type);
        return Response.status(200).entity(result).build();
    }

    /**
     * Returns the tree structures of all configuration types at once.<br />
     * Don't use without a very good reason.
     */
    @GET
    @Path("/structure/all")
    @Produces({ MediaType.APPLICATION_JSON })
    public Response getAllNetflowTreeStructure() {
        NetFlowTreeService nts = new NetFlowTreeService();
        // The map is keyed by configuration type, so the JSON body holds one tree list per type.
        Map<ConfigurationType, List<TreeNode>> result = nts.getAllNetflowTreeStructure();
        return Response.status(200).entity(result).build();
    }

    @GET
    @Path("/structure/all/interfaces")
    @Produces({ MediaType.APPLICATION_JSON })
    public Response getAllNetflowTreeStructureInterfaces() {
        NetFlowTreeService nts = new NetFlowTreeService();
        // This is the same service call as getTreeStructure, with the type taken from the path
        // instead of a query parameter; the handlers below follow the same pattern.
        List<TreeNode> result = nts.getTreeStructure(ConfigurationType.INTERFACE);
        return Response.status(200).entity(result).build();
    }

    @GET
    @Path("/structure/all/users")
    @Produces({ MediaType.APPLICATION_JSON })
    public Response getAllNetflowTreeStructureEndUsers() {
        NetFlowTreeService nts = new NetFlowTreeService();
        List<TreeNode> result = nts.getTreeStructure(ConfigurationType.END_USER);
        return Response.status(200).entity(result).build();
    }

    @GET
    @Path("/structure/all/patterns")
    @Produces({ MediaType.APPLICATION_JSON })
    public Response getAllNetflowTreeStructureTrafficPatterns() {
        NetFlowTreeService nts = new NetFlowTreeService();
        List<TreeNode> result = nts.getTreeStructure(ConfigurationType.PATTERN);
        return Response.status(200).entity(result).build();
    }

    @GET
    @Path("/structure/all/subnets")
    @Produces({ MediaType.APPLICATION_JSON })
    public Response getAllNetflowTreeStructureSubnets() {
        NetFlowTreeService nts = new NetFlowTreeService();
        List<TreeNode> result = nts.getTreeStructure(ConfigurationType.SUBNET);
        return Response.status(200).entity(result).build();
    }

    @GET
    @Path("/structure/all/subnetsets")
    @Produces({ MediaType.APPLICATION_JSON })
    public Response getAllNetflowTreeStructureSubnetsets() {
        NetFlowTreeService nts = new NetFlowTreeService();
        List<TreeNode> result = nts.getTreeStructure(ConfigurationType.SUBNET_SET);
        return Response.status(200).entity(result).build();
    }

}
