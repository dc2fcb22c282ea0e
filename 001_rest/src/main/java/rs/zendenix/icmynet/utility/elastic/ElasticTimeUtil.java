package rs.zendenix.icmynet.utility.elastic;

import java.time.OffsetDateTime;

public class ElasticTimeUtil {

	/**
	 * Epoch milliseconds of a date as Elasticsearch prints it, spaces removed, such as
	 * "2024-05-01T10:00:00.000Z".
	 */
	public static Long getTimeInMillis(String time) {
		return OffsetDateTime.parse(time).toInstant().toEpochMilli();
	}
}
