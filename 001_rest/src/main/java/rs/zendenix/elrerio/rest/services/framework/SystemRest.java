/*
 * Returns the configured email address and SMTP server as a single string joined by "::", using a
 * fresh SystemService per request.
 */
package rs.zendenix.elrerio.rest.services.framework;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import rs.zendenix.icmynet.view.framework.server.system.SystemService;

@Path("/system")
public class SystemRest {
	
	@GET
	@Path("/email")
	@Produces("application/json")
	public Response getEmailAddress() {
		SystemService systemService = new SystemService();
		String email = systemService.getEmail();
		String smtpServer = systemService.getSMTPServer();
		// A null value is rendered as the text "null" by string concatenation.
		return Response.status(200).entity(email + "::" + smtpServer).build();
	}
}
