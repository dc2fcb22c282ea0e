package rs.zendenix.icmynet.flow.server.elastic.service;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.aggregator.common.Configuration;
import rs.zendenix.icmynet.model.netflow.whois.WhoisResponse;

/**
 * Whois lookups (RFC 3912, over TCP) at the whois server named by the settings whois.host and
 * whois.port.
 */
public class WhoisService {

	private static Logger logger = LogManager.getLogger(WhoisService.class);

	private static final int TIMEOUT_MILLIS = 10000;

	/**
	 * The record of the address as a JSON object of its fields; empty when the server has no record.
	 */
	public Map<String, String> getWhoisForIp(String ip) throws IOException {
		return query(ip).getWhoisDataProperties();
	}

	/**
	 * The lower-case country code of the address's record; "" for a record without a country, a
	 * failed lookup, and any text that is not an address (such as the rows "Others" and "Total").
	 */
	public String getFlagCode(String ip) {
		IPAddress address;
		try {
			address = IPAddressFactory.createAddress(ip);
		} catch (IllegalArgumentException e) {
			return "";
		}
		try {
			return query(address.toString()).getCountryCode();
		} catch (IOException e) {
			logger.warn("Whois lookup of " + address + " failed: " + e);
			return "";
		}
	}

	/**
	 * Sends the query line and reads the answer until the server closes the connection.
	 */
	public WhoisResponse query(String text) throws IOException {
		Configuration configuration = Configuration.get();
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(configuration.getProperty("whois.host"),
					Integer.parseInt(configuration.getProperty("whois.port"))), TIMEOUT_MILLIS);
			socket.setSoTimeout(TIMEOUT_MILLIS);
			OutputStream out = socket.getOutputStream();
			out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			return new WhoisResponse(new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
