/*
 * Whois stand-in: a small whois server (RFC 3912) that stands in for the Internet whois servers,
 * which cannot be reached here. It reads one query line per connection and, when the query is an
 * address inside one of the ranges of its data file, answers that range's record (the narrowest
 * range wins); for anything else it answers a plain "no match" notice; then it closes the
 * connection. Data file lines: "<first> - <last> | netname | descr | country" or
 * "<address>/<prefix> | netname | descr | country"; '#' starts a comment line.
 *
 * Start: java stubs/whois/WhoisServer.java [port (4343)] [data file (stubs/whois/ranges.txt)]
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class WhoisServer {

	record Range(int length, BigInteger first, BigInteger last, String text, String netname, String descr, String country) {
	}

	static final List<Range> RANGES = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : "4343");
		for (String line : Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/whois/ranges.txt"))) {
			if (line.isBlank() || line.trim().startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|");
			String inet = f[0].trim();
			byte[] first, last;
			if (inet.contains("/")) {
				first = InetAddress.getByName(inet.substring(0, inet.indexOf('/'))).getAddress();
				int prefix = Integer.parseInt(inet.substring(inet.indexOf('/') + 1));
				last = first.clone();
				for (int bit = prefix; bit < first.length * 8; bit++) {
					first[bit / 8] &= (byte) ~(0x80 >> (bit % 8));
					last[bit / 8] |= (byte) (0x80 >> (bit % 8));
				}
			} else {
				first = InetAddress.getByName(inet.split("-")[0].trim()).getAddress();
				last = InetAddress.getByName(inet.split("-")[1].trim()).getAddress();
			}
			RANGES.add(new Range(first.length, new BigInteger(1, first), new BigInteger(1, last),
					InetAddress.getByAddress(first).getHostAddress() + " - " + InetAddress.getByAddress(last).getHostAddress(),
					f[1].trim(), f[2].trim(), f[3].trim()));
		}
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("Whois stand-in: " + RANGES.size() + " ranges, listening on " + server.getLocalSocketAddress());
			while (true) {
				Socket socket = server.accept();
				new Thread(() -> answer(socket)).start();
			}
		}
	}

	static void answer(Socket socket) {
		try (socket) {
			String query = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
			query = query == null ? "" : query.trim();
			Range match = null;
			// Only address literals are looked at, so that no name is ever resolved.
			if (query.matches("\\d{1,3}(\\.\\d{1,3}){3}|[0-9a-fA-F:.]*:[0-9a-fA-F:.]*")) {
				byte[] address = InetAddress.getByName(query).getAddress();
				BigInteger value = new BigInteger(1, address);
				for (Range range : RANGES) {
					if (range.length() == address.length && range.first().compareTo(value) <= 0 && range.last().compareTo(value) >= 0
							&& (match == null || range.last().subtract(range.first()).compareTo(match.last().subtract(match.first())) < 0)) {
						match = range;
					}
				}
			}
			String text = match == null ? "% No match for \"" + query + "\"\n"
					: "% Whois stand-in, record for " + query + "\n\n"
							+ (match.length() == 4 ? "inetnum:        " : "inet6num:       ") + match.text() + "\n"
							+ "netname:        " + match.netname() + "\n"
							+ "descr:          " + match.descr() + "\n"
							+ "country:        " + match.country() + "\n";
			OutputStream out = socket.getOutputStream();
			out.write(text.getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (Exception e) {
			System.err.println("Whois stand-in: " + e);
		}
	}
}
