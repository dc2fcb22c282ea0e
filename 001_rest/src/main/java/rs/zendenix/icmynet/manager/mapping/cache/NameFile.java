/*
 * Parses "number;name;description" lines from a classpath resource into a map from number to
 * {name, description}, skipping blank lines and lines that start with "#".
 */
package rs.zendenix.icmynet.manager.mapping.cache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a names resource: lines "number;name;description", "#" starts a comment.
 */
final class NameFile {

	private NameFile() {
	}

	static Map<Long, String[]> read(String resource) {
		Map<Long, String[]> names = new HashMap<>();
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(NameFile.class.getResourceAsStream(resource), StandardCharsets.UTF_8))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (!line.isBlank() && !line.startsWith("#")) {
					// The limit of 3 keeps later semicolons inside the description: "80;a;b;c"
					// gives name "a" and description "b;c". A line with fewer than three fields
					// throws ArrayIndexOutOfBoundsException.
					String[] parts = line.split(";", 3);
					// If a number appears twice, the later line wins; a non-numeric first field
					// throws NumberFormatException.
					names.put(Long.valueOf(parts[0].trim()), new String[] { parts[1].trim(), parts[2].trim() });
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return names;
	}
}
