/*
 * Turns a throwable's whole stack trace, causes included, into one string.
 */
package rs.zendenix.icmynet.helper;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LoggingHelper {

	public static String getStackTraceAsString(Throwable throwable) {
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
