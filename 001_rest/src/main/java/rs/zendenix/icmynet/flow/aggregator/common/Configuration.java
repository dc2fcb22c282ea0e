package rs.zendenix.icmynet.flow.aggregator.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The program's settings, loaded once from elrerio.properties; a JVM system property of the same
 * name overrides a value.
 */
public class Configuration {

	private static Configuration configuration;

	private final Properties properties = new Properties();

	private Configuration() {
		try (InputStream stream = Configuration.class.getResourceAsStream("/elrerio.properties")) {
			properties.load(stream);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static synchronized Configuration get() {
		if (configuration == null) {
			configuration = new Configuration();
		}
		return configuration;
	}

	public String getProperty(String name) {
		return System.getProperty(name, properties.getProperty(name));
	}
}
