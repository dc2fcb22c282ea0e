/*
 * Exposes a GET endpoint that looks up whois data for the IP in the ip query parameter and returns
 * the result as the response body.
 */
package rs.zendenix.elrerio.rest.services.netflow;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import rs.zendenix.icmynet.flow.server.elastic.service.WhoisService;

@Path("/netflow/whois")
public class NetflowWhoisRestService {

	@GET
	@Path("/get-whois")
	@Produces("application/json")
	@Consumes("application/json")
	public Response getWhoisForIp(@QueryParam("ip") String ip) throws Exception {
		// A new WhoisService is created per request, and any exception it throws propagates out of
		// this method.
		WhoisService whoIsService = new WhoisService();
		return Response.ok().entity(whoIsService.getWhoisForIp(ip)).build();
	}

}
