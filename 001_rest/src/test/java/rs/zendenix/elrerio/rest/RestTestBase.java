package rs.zendenix.elrerio.rest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import javax.ws.rs.core.Application;

import org.glassfish.jersey.test.JerseyTest;
import org.glassfish.jersey.test.TestProperties;

import rs.zendenix.icmynet.flow.aggregator.common.Configuration;

/**
 * The program's resources as ElrerioRestServlet joins them, on a test server, and a way to put rows
 * into the configuration database named in the settings.
 */
public abstract class RestTestBase extends JerseyTest {

	@Override
	protected Application configure() {
		forceSet(TestProperties.CONTAINER_PORT, "0");
		return new ElrerioRestServlet();
	}

	protected static void sql(String statement, Object... parameters) throws Exception {
		Configuration configuration = Configuration.get();
		try (Connection connection = DriverManager.getConnection(configuration.getProperty("db.url"),
				configuration.getProperty("db.user"), configuration.getProperty("db.password"));
				PreparedStatement prepared = connection.prepareStatement(statement)) {
			for (int i = 0; i < parameters.length; i++) {
				prepared.setObject(i + 1, parameters[i]);
			}
			prepared.execute();
		}
	}
}
