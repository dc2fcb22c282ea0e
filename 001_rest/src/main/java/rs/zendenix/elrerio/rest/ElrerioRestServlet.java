package rs.zendenix.elrerio.rest;

import org.glassfish.jersey.server.ResourceConfig;

public class ElrerioRestServlet extends ResourceConfig {

	public ElrerioRestServlet() {

		// Jersey scans only these packages; a resource class anywhere else is not
		// registered.
		packages("rs.zendenix.elrerio.rest.services.netflow",
				"rs.zendenix.elrerio.rest.services.dashboard",
				"rs.zendenix.elrerio.rest.services.framework",
				"rs.zendenix.elrerio.rest.services.rawdata",
				"rs.zendenix.elrerio.rest.services.anomalydetection");

		property("jersey.config.beanValidation.enableOutputValidationErrorEntity.server", true);
	}

}
