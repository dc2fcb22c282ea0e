/*
 * Stand-in for the Elasticsearch 8 server that holds the flows (raw_data_yyyyMMdd indices).
 * Elasticsearch itself cannot be had here, so an embedded OpenSearch node (netty4 http and painless scripts)
 * does the work, and a small HTTP proxy in front of it makes the Elasticsearch 8.x Java client accept it:
 * it rewrites the client's compatible-with=8 media types to the plain ones and adds X-Elastic-Product.
 * Arguments: <proxyPort> [nodeHttpPort] [dataDir], defaults 9200, 9250 and a temporary folder.
 */
package rs.zendenix.elrerio.stubs.elasticsearch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import org.opensearch.common.settings.Settings;
import org.opensearch.env.Environment;
import org.opensearch.node.Node;
import org.opensearch.painless.PainlessPlugin;
import org.opensearch.transport.Netty4Plugin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ElasticsearchStandIn {

	private static final Set<String> SKIPPED_REQUEST_HEADERS = Set.of("host", "content-length", "connection", "expect", "upgrade",
			"transfer-encoding", "keep-alive");
	private static final Set<String> SKIPPED_RESPONSE_HEADERS = Set.of("content-length", "transfer-encoding", "connection");

	/** Embedded node with classpath plugins (the public constructor only loads plugins from folders). */
	static class StandInNode extends Node {
		StandInNode(Settings settings) {
			super(new Environment(settings, null), List.of(Netty4Plugin.class, PainlessPlugin.class), true);
		}
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("opensearch.set.netty.runtime.available.processors", "false");
		int proxyPort = args.length > 0 ? Integer.parseInt(args[0]) : 9200;
		int nodePort = args.length > 1 ? Integer.parseInt(args[1]) : 9250;
		boolean temporary = args.length < 3;
		Path home = temporary ? Files.createTempDirectory("elasticsearch-standin") : Files.createDirectories(Path.of(args[2]));
		InetAddress loopback = InetAddress.getLoopbackAddress();

		Node node = new StandInNode(Settings.builder()
				.put("path.home", home.toString())
				.put("cluster.name", "elasticsearch")
				.put("node.name", "standin")
				.put("discovery.type", "single-node")
				.put("network.host", loopback.getHostAddress())
				.put("http.port", nodePort)
				.put("transport.port", nodePort + 1)
				.put("cluster.routing.allocation.disk.threshold_enabled", false)
				.build());
		node.start();
		node.client().admin().cluster().prepareHealth().setWaitForYellowStatus().get();

		HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
		String target = "http://" + loopback.getHostAddress() + ":" + nodePort;
		HttpServer server = HttpServer.create(new InetSocketAddress(loopback, proxyPort), 64);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			try (exchange) {
				forward(client, target, exchange);
			} catch (Exception e) {
				// Any failure while forwarding comes back as status 502 with a one-field JSON body
				// made from the exception text, unlike Elasticsearch, whose own error bodies are
				// an error object with a status field.
				byte[] message = ("{\"error\":\"stand-in proxy: " + e + "\"}").getBytes();
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(502, message.length);
				exchange.getResponseBody().write(message);
			}
		});
		server.start();

		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			server.stop(0);
			try {
				node.close();
				if (temporary) {
					try (Stream<Path> files = Files.walk(home)) {
						files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}));
		System.out.println("Elasticsearch stand-in ready on " + loopback.getHostAddress() + ":" + proxyPort);
	}

	private static void forward(HttpClient client, String target, HttpExchange exchange) throws IOException, InterruptedException {
		byte[] body;
		try (InputStream in = exchange.getRequestBody()) {
			body = in.readAllBytes();
		}
		String method = exchange.getRequestMethod();
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(target + exchange.getRequestURI().toString()))
				.method(method, body.length == 0 ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
		for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
			if (!SKIPPED_REQUEST_HEADERS.contains(header.getKey().toLowerCase())) {
				for (String value : header.getValue()) {
					request.header(header.getKey(), plainMediaType(value));
				}
			}
		}
		HttpResponse<byte[]> response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());

		response.headers().map().forEach((name, values) -> {
			if (!SKIPPED_RESPONSE_HEADERS.contains(name.toLowerCase())) {
				exchange.getResponseHeaders().put(name, values);
			}
		});
		exchange.getResponseHeaders().set("X-Elastic-Product", "Elasticsearch");
		byte[] answer = response.body();
		boolean noBody = "HEAD".equals(method) || answer.length == 0;
		exchange.sendResponseHeaders(response.statusCode(), noBody ? -1 : answer.length);
		if (!noBody) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		}
	}

	/** application/vnd.elasticsearch+json; compatible-with=8 -> application/json (same for +x-ndjson). */
	private static String plainMediaType(String value) {
		return value.replaceAll("application/vnd\\.elasticsearch\\+([\\w.-]+)\\s*;\\s*compatible-with=\\d+", "application/$1");
	}
}
