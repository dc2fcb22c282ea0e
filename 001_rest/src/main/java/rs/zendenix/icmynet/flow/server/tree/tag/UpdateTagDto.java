package rs.zendenix.icmynet.flow.server.tree.tag;

import java.util.Set;

/**
 * Body of PUT /netflow/exporters/update-tags: the exporter's whole new tag set, {"tags": ["a", "b"]}.
 */
public class UpdateTagDto {

	private Set<String> tags;

	public Set<String> getTags() {
		return tags;
	}

	public void setTags(Set<String> tags) {
		this.tags = tags;
	}
}
