package rs.zendenix.elrerio.rest;

import java.net.URI;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.grizzly.http.server.StaticHttpHandler;
import org.glassfish.jersey.grizzly2.httpserver.GrizzlyHttpServerFactory;

/**
 * Serves, on a free port, what the war serves to a browser: the program's resources (ElrerioRestServlet) at
 * /elrerio/rest/ and the web client stand-in pages (stubs/webclient) at /elrerio/. Report tests need both.
 */
public final class WebRootServer {

	private WebRootServer() {
	}

	public static HttpServer start() throws Exception {
		HttpServer server = GrizzlyHttpServerFactory.createHttpServer(URI.create("http://127.0.0.1:0/elrerio/rest/"),
				new ElrerioRestServlet(), false);
		server.getServerConfiguration().addHttpHandler(new StaticHttpHandler("../stubs/webclient/"), "/elrerio");
		server.start();
		return server;
	}

	/**
	 * The web root, e.g. http://127.0.0.1:port/elrerio/.
	 */
	public static String root(HttpServer server) {
		return "http://127.0.0.1:" + server.getListener("grizzly").getPort() + "/elrerio/";
	}
}
