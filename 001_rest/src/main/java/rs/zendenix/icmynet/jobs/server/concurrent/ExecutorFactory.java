package rs.zendenix.icmynet.jobs.server.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorFactory {

	/**
	 * A new pool on every call: the caller shuts it down when its work is done.
	 */
	public static ExecutorService getFixedThreadPoolExecutor(int threads) {
		return Executors.newFixedThreadPool(threads);
	}
}
