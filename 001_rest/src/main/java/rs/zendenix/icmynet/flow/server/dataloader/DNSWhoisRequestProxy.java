/*
 * Starts a whois query and a hostname lookup for each address on one shared pool, then lets
 * callers collect each kind of result separately, keyed by address in the list's order.
 * fireBothAsync must run first; before it, the getters answer empty maps.
 */
package rs.zendenix.icmynet.flow.server.dataloader;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.flow.server.elastic.service.WhoisService;
import rs.zendenix.icmynet.jobs.server.concurrent.ExecutorFactory;
import rs.zendenix.icmynet.manager.multilog.LocalAddressManager;
import rs.zendenix.icmynet.model.netflow.whois.WhoisResponse;

/**
 * Whois and reverse-DNS lookups of a list of addresses, run in parallel; the getters wait until
 * their lookups are done.
 */
public class DNSWhoisRequestProxy {

	private final List<IPAddress> addresses;

	private final Map<IPAddress, Future<WhoisResponse>> whois = new LinkedHashMap<>();

	private final Map<IPAddress, Future<String>> dns = new LinkedHashMap<>();

	public DNSWhoisRequestProxy(List<IPAddress> addresses) {
		this.addresses = addresses;
	}

	public void fireBothAsync() {
		// Two tasks per address, capped at 16 threads, and at least one thread so an empty list
		// still gets a valid pool; e.g. 3 addresses give 6 threads.
		ExecutorService executor = ExecutorFactory.getFixedThreadPoolExecutor(Math.max(1, Math.min(2 * addresses.size(), 16)));
		for (IPAddress address : addresses) {
			whois.put(address, executor.submit(() -> new WhoisService().query(address.toString())));
			dns.put(address, executor.submit(() -> LocalAddressManager.get().getHostname(address)));
		}
		// shutdown lets the submitted lookups finish but accepts no new tasks.
		executor.shutdown();
	}

	public Map<IPAddress, WhoisResponse> getWhois() throws InterruptedException, ExecutionException {
		return collect(whois);
	}

	public Map<IPAddress, String> getDns() throws InterruptedException, ExecutionException {
		return collect(dns);
	}

	private static <T> Map<IPAddress, T> collect(Map<IPAddress, Future<T>> futures) throws InterruptedException, ExecutionException {
		Map<IPAddress, T> results = new LinkedHashMap<>();
		for (Map.Entry<IPAddress, Future<T>> entry : futures.entrySet()) {
			// get blocks until that lookup ends; the first failed lookup throws, and no map is
			// returned.
			results.put(entry.getKey(), entry.getValue().get());
		}
		return results;
	}
}
