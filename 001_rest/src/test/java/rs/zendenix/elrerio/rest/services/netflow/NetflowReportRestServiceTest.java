/*
 * Starts an HTTP server with WebRootServer once for the class and calls the report endpoints
 * through one shared JAX-RS client. The export tests complete EXPORT with a node type, and the
 * schedule test stores named schedules and reads their names back. start must run first because
 * rest is built from the server's root, and stop closes the client and shuts the server down.
 */
package rs.zendenix.elrerio.rest.services.netflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

import org.glassfish.grizzly.http.server.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rs.zendenix.elrerio.rest.ExampleFlows;
import rs.zendenix.elrerio.rest.WebRootServer;

class NetflowReportRestServiceTest {

	/**
	 * The anonymous subclass keeps the generic type, so the client can read a JSON object into
	 * Map<String, Object>.
	 */
	private static final GenericType<Map<String, Object>> MAP = new GenericType<Map<String, Object>>() {
	};
	/** The two days of the example flows (epoch ms), the edge router's protocols in bits throughput. */
	private static final String EXPORT = "export?fromTime=1714521600000&toTime=1714694400000&language=en&view=protocol"
			+ "&nodeFirstId=10.0.0.1&measure=throughput&unit=bits&isStepped=true&sortIndex=3&nodeType=";

	private static HttpServer server;
	private static Client client = ClientBuilder.newClient();
	private static WebTarget rest;

	@BeforeAll
	static void start() throws Exception {
		ExampleFlows.load();
		server = WebRootServer.start();
		// The trailing slash lets rest.getUri() + EXPORT form a path under report.
		rest = client.target(WebRootServer.root(server) + "rest/netflow/report/");
	}

	@AfterAll
	static void stop() {
		client.close();
		server.shutdownNow();
	}

	@Test
	void exportOfAnExportersProtocolsIsAPdf() throws Exception {
		// EXPORT ends in nodeType=, so appending exporter completes the query.
		Response response = client.target(rest.getUri() + EXPORT + "exporter").request().get();
		assertEquals("attachment; filename=\"report-exporter-protocol.pdf\"", response.getHeaderString("Content-Disposition"));
		byte[] pdf = response.readEntity(byte[].class);
		// Files.write needs the target directory to exist, or it throws NoSuchFileException.
		Files.write(Paths.get("target/report-exporter-protocol.pdf"), pdf);
		// ISO-8859-1 maps every byte to one char, so the binary PDF can be searched as text
		// without decoding errors.
		String text = new String(pdf, "ISO-8859-1");
		assertTrue(text.startsWith("%PDF") && text.contains("(TCP)"));
	}

	@Test
	void exportOfAnUnknownNodeTypeIsNotGenerated() {
		// An unknown node type answers a JSON object with generated and errorMessage instead of a
		// file.
		Map<String, Object> answer = client.target(rest.getUri() + EXPORT + "router").request().get(MAP);
		assertEquals(false, answer.get("generated"));
		assertEquals("Unknown node type: router", answer.get("errorMessage"));
	}

	@Test
	void schedulesAreStoredAndListedByName() throws Exception {
		// The answer is discarded, because this schedule exists only to be listed. It is stored
		// before Report a.
		rest.path("schedule").queryParam("name", "Report b").queryParam("period", "WEEKLY").queryParam("recipients", "a@example.org")
				.queryParam("nodeType", "exporter").queryParam("nodeFirstId", "9001").queryParam("isStepped", "true").request().get(MAP);
		Map<String, Object> stored = rest.path("schedule").queryParam("name", "Report a").queryParam("period", "DAILY")
				.queryParam("recipients", "b@example.org").queryParam("view", "protocol").request().get(MAP);
		assertEquals("protocol", stored.get("view"));
		assertTrue(((Number) stored.get("id")).longValue() > 0);
		List<String> names = rest.path("report-names").request().get(new GenericType<List<String>>() {
		});
		// indexOf gives -1 for a missing name. Report a at index 0 or more and before Report b
		// proves both are listed, and sorted by name rather than by storing order.
		assertTrue(names.indexOf("Report a") < names.indexOf("Report b") && names.indexOf("Report a") >= 0, names.toString());
	}
}
