/*
 * Resolves an IP address given as a query parameter to the id of the matching device and returns
 * that id as JSON.
 */
package rs.zendenix.elrerio.rest.services.netflow.helpers;

import javax.persistence.EntityManager;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.device.DeviceManager;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.model.device.Device;

@Path("/netflow/model")
public class ElrerioModelRest {

	@GET
	@Path("/device")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getDeviceId(@QueryParam("ipAddress") String ipAddress) {
		DeviceManager dm= new DeviceManagerImpl();
		// Each call opens its own EntityManager, which must be set on the manager before the
		// lookup, and closes it after.
		EntityManager em=EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			dm.setEm(em);
			Device dev= dm.findDeviceByAddress(IPAddressFactory.createAddress(ipAddress));
			Long devId=dev.getId();
			// The return sits inside the try, so the finally block still closes the EntityManager
			// after the response is built.
			return Response.status(200).entity(devId).build();
		} finally {
			// Runs on success and on any exception from address parsing or lookup, so no
			// EntityManager is left open.
			em.close();
		}
	}

}
