package rs.zendenix.icmynet.model.netflow.whois;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The record a whois server answered for one address: its "name: value" fields in the order given.
 * Comment lines ('%' or '#'), blank lines and any other text (such as a "no match" notice) are not
 * fields; a name that comes again (several descr lines) joins its values with a line break.
 */
public class WhoisResponse {

	private static final Pattern FIELD = Pattern.compile("([A-Za-z][\\w-]*):\\s*(.*)");

	private final Map<String, String> whoisDataProperties = new LinkedHashMap<>();

	public WhoisResponse(String answer) {
		for (String line : answer.split("\\R")) {
			Matcher field = FIELD.matcher(line.trim());
			if (field.matches()) {
				whoisDataProperties.merge(field.group(1), field.group(2).trim(), (a, b) -> a + "\n" + b);
			}
		}
	}

	public Map<String, String> getWhoisDataProperties() {
		return whoisDataProperties;
	}

	/**
	 * The record's country field as a lower-case code, or "" when it has none.
	 */
	public String getCountryCode() {
		for (Map.Entry<String, String> field : whoisDataProperties.entrySet()) {
			if (field.getKey().equalsIgnoreCase("country")) {
				return field.getValue().toLowerCase();
			}
		}
		return "";
	}
}
