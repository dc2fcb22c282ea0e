/*
 * Exposes a PUT endpoint that starts traffic aggregation for one day, given as a yyyyMMdd query
 * parameter, using a fresh aggregator per call.
 */
package rs.zendenix.elrerio.rest.services.netflow.aggregator;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

import rs.zendenix.icmynet.flow.aggregator.persistance.elastic.ElasticTrafficAggregator;

@Path("/netflow/aggregator")
public class NetflowAggregatorRest {

	private static final DateTimeFormatter suffixFormatter = DateTimeFormatter.ofPattern("yyyyMMdd");

	@PUT
	@Path("/aggregate")
	public void aggregateForDate(@QueryParam("date") String date) throws Exception {
		ElasticTrafficAggregator ea = new ElasticTrafficAggregator();
		// LocalDate.parse throws DateTimeParseException when the text doesn't match the yyyyMMdd
		// pattern, and NullPointerException when the date parameter is absent.
		LocalDate localDate = LocalDate.parse(date, suffixFormatter);
		ea.aggregateDataForDate(localDate);
	}

}
