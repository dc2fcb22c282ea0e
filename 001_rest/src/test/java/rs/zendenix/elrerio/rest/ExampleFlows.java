package rs.zendenix.elrerio.rest;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import rs.zendenix.icmynet.flow.aggregator.common.Configuration;

/**
 * Puts the example data (example/devices.sql, example/raw_data_flows.ndjson) into the configuration database and
 * the flow store named in the settings, once per test run: the indices raw_data_20240501 and raw_data_20240502 are
 * made with elastic/raw_data_mapping.json when missing, and the flows (fixed ids) are written over, so test runs
 * in other JVMs at the same time see the same data.
 */
public final class ExampleFlows {

	private static boolean loaded;

	private ExampleFlows() {
	}

	public static synchronized void load() throws Exception {
		if (loaded) {
			return;
		}
		Configuration configuration = Configuration.get();
		try (Connection connection = DriverManager.getConnection(configuration.getProperty("db.url"),
				configuration.getProperty("db.user"), configuration.getProperty("db.password"));
				Statement statement = connection.createStatement()) {
			statement.execute(resource("/example/devices.sql"));
		}
		String base = "http://" + configuration.getProperty("elastic.host") + ":" + configuration.getProperty("elastic.port") + "/";
		HttpClient http = HttpClient.newHttpClient();
		for (String index : new String[] { "raw_data_20240501", "raw_data_20240502" }) {
			send(http, HttpRequest.newBuilder(URI.create(base + index)).PUT(body("/elastic/raw_data_mapping.json")), "application/json");
		}
		send(http, HttpRequest.newBuilder(URI.create(base + "_bulk?refresh=true")).POST(body("/example/raw_data_flows.ndjson")),
				"application/x-ndjson");
		loaded = true;
	}

	private static void send(HttpClient http, HttpRequest.Builder request, String contentType) throws Exception {
		request.header("Content-Type", contentType);
		HttpResponse<String> response = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
		if (response.statusCode() >= 300 && !response.body().contains("resource_already_exists_exception") || response.body().contains("\"errors\":true")) {
			throw new IllegalStateException(response.body());
		}
	}

	private static HttpRequest.BodyPublisher body(String resource) throws Exception {
		return HttpRequest.BodyPublishers.ofString(resource(resource));
	}

	private static String resource(String name) throws Exception {
		try (InputStream stream = ExampleFlows.class.getResourceAsStream(name)) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
