/*
 * Checks the dashboard endpoints over real HTTP through WebRootServer rather than JerseyTest,
 * because drawing a report also needs the static web client pages. @BeforeAll loads the example
 * flows, starts the server and points rest at its dashboard path; @AfterAll closes the shared
 * client and stops the server. Each test saves to its own dashboard id, 1401 to 1404, so charts
 * saved by one test never show up in another.
 */
package rs.zendenix.elrerio.rest.services.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

import org.glassfish.grizzly.http.server.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rs.zendenix.elrerio.rest.ExampleFlows;
import rs.zendenix.elrerio.rest.WebRootServer;

class DashboardRestTest {

	/**
	 * Type tokens that let a JSON answer bind to a list of maps or to a single map.
	 */
	private static final GenericType<List<Map<String, Object>>> LIST = new GenericType<List<Map<String, Object>>>() {
	};
	private static final GenericType<Map<String, Object>> MAP = new GenericType<Map<String, Object>>() {
	};
	/** The two days of the example flows, in epoch ms. */
	private static final String WINDOW = "fromTime=1714521600000&toTime=1714694400000&language=en";

	private static HttpServer server;
	private static Client client = ClientBuilder.newClient();
	private static WebTarget rest;

	@BeforeAll
	static void start() throws Exception {
		ExampleFlows.load();
		server = WebRootServer.start();
		rest = client.target(WebRootServer.root(server) + "rest/dashboard/");
	}

	@AfterAll
	static void stop() {
		client.close();
		server.shutdownNow();
	}

	private static List<Map<String, Object>> save(long id, String charts) {
		// PUT replaces the dashboard's charts, and the answer is the stored list, which the tests
		// read back.
		return rest.path(id + "/charts").request().put(Entity.json(charts), LIST);
	}

	@Test
	void defaultDashboardListsItsCharts() {
		List<Map<String, Object>> charts = rest.path("default").request().get(LIST);
		// Positions come back as JSON numbers, so they compare equal to the Integer 1.
		assertEquals("netflow/allExportersAndInterfaces/allExporters/bits/throughput/chart", charts.get(0).get("endpoint"));
		assertEquals(1, charts.get(1).get("position"));
	}

	@Test
	void savedChartsReplaceTheOldOnes() {
		save(1401, "[{\"title\":\"a\",\"endpoint\":\"x\",\"position\":0},{\"title\":\"b\",\"endpoint\":\"y\",\"position\":1}]");
		List<Map<String, Object>> charts = save(1401, "[{\"title\":\"c\",\"endpoint\":\"netflow/z?exporter=10.0.0.1\",\"position\":3}]");
		// The second save fully replaces the first: only chart c remains, and its position 3 is
		// kept as sent rather than renumbered to 0.
		assertEquals(List.of(Map.of("title", "c", "endpoint", "netflow/z?exporter=10.0.0.1", "position", 3)), charts);
	}

	@Test
	void reportOfTwoChartsIsOnePdfPagePerChart() throws Exception {
		save(1402, "[{\"title\":\"Protocols of edge-router\",\"endpoint\":\"netflow/exporters/protocol/bits/throughput/chart?exporter=10.0.0.1\",\"position\":0},"
				+ "{\"title\":\"Protocol volume of edge-router\",\"endpoint\":\"netflow/exporters/protocol/bits/volume/chart?exporter=10.0.0.1\",\"position\":1}]");
		// Built from the URI string so that WINDOW's query text is appended as it stands.
		Response response = client.target(rest.getUri() + "1402/report?" + WINDOW).request().get();
		assertEquals("attachment; filename=\"Dashboard report.pdf\"", response.getHeaderString("Content-Disposition"));
		byte[] pdf = response.readEntity(byte[].class);
		// Writes the PDF under target for inspection by hand; the assertions use the bytes already
		// in memory.
		Files.write(Paths.get("target/dashboard-report.pdf"), pdf);
		// ISO-8859-1 maps each byte to exactly one char, so PDF markers can be searched for in the
		// binary.
		String text = new String(pdf, "ISO-8859-1");
		assertTrue(text.startsWith("%PDF"));
		// The word boundary keeps /Pages from matching; split yields one more part than there are
		// matches, hence the minus one. Two charts give two pages.
		assertEquals(2, text.split("/Type\\s*/Page\\b").length - 1);
	}

	@Test
	void reportAnswersNotGeneratedWithoutChartsOrWhenNoneIsDrawn() {
		// An empty chart list is not an error: the report answers generated false with no
		// errorMessage.
		save(1403, "[]");
		Map<String, Object> cancelled = client.target(rest.getUri() + "1403/report?" + WINDOW).request().get(MAP);
		assertEquals(false, cancelled.get("generated"));
		assertNull(cancelled.get("errorMessage"));
		// One chart whose endpoint answers 404 fails the whole report, and the message names that
		// chart's title and the HTTP status.
		save(1404, "[{\"title\":\"Nothing\",\"endpoint\":\"netflow/none/chart\",\"position\":0}]");
		Map<String, Object> failed = client.target(rest.getUri() + "1404/report?" + WINDOW).request().get(MAP);
		assertEquals(false, failed.get("generated"));
		assertTrue(((String) failed.get("errorMessage")).startsWith("The chart 'Nothing' could not be drawn: HTTP 404"));
	}

	@Test
	void scheduleSavesAndNeedsRecipients() {
		Map<String, Object> schedule = rest.path("1/schedule-report").request().put(Entity.json(
				"{\"name\":\"Daily traffic\",\"period\":\"DAILY\",\"emailSubject\":\"Traffic\",\"recipients\":\"noc@example.org\",\"attachmentName\":\"traffic\"}"),
				MAP);
		// The answer is the stored schedule, with its new id and the dashboard id taken from the
		// path.
		assertNotNull(schedule.get("id"));
		assertEquals(1, schedule.get("dashboardId"));
		assertEquals("noc@example.org", schedule.get("recipients"));
		// Without recipients the schedule is rejected with 400.
		assertEquals(400, rest.path("1/schedule-report").request().put(Entity.json("{\"name\":\"No one\",\"period\":\"DAILY\"}")).getStatus());
	}
}
