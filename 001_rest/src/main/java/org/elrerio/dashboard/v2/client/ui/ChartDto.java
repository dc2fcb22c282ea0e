package org.elrerio.dashboard.v2.client.ui;

/**
 * A chart of a dashboard: its title, the report endpoint of this program that gives its data (below rest/, with its
 * query but without fromTime and toTime, e.g. "netflow/exporters/protocol/bits/throughput/chart?exporter=10.0.0.1")
 * and its place on the dashboard.
 */
public class ChartDto {

	private String title;
	private String endpoint;
	private int position;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
