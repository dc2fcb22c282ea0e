package rs.zendenix.icmynet.elastic;

import org.apache.http.HttpHost;
import org.elasticsearch.client.RestClient;

import co.elastic.clients.elasticsearch.ElasticsearchClient;
import co.elastic.clients.json.jackson.JacksonJsonpMapper;
import co.elastic.clients.transport.rest_client.RestClientTransport;
import rs.zendenix.icmynet.flow.aggregator.common.Configuration;

/**
 * The one client of the flow store, made on first use from the host and port in the settings.
 */
public class ElasticRawDataConnectionProvider {

	private static ElasticsearchClient client;

	public static synchronized ElasticsearchClient elasticConnectionProvider() {
		if (client == null) {
			Configuration configuration = Configuration.get();
			RestClient restClient = RestClient.builder(new HttpHost(configuration.getProperty("elastic.host"),
					Integer.parseInt(configuration.getProperty("elastic.port")), "http")).build();
			client = new ElasticsearchClient(new RestClientTransport(restClient, new JacksonJsonpMapper()));
		}
		return client;
	}
}
