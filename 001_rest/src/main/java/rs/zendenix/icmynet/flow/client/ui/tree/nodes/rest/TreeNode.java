package rs.zendenix.icmynet.flow.client.ui.tree.nodes.rest;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a navigation tree: its id as the report and delete endpoints take it (exporter address,
 * interface index, pattern, subnet or set id, domain or user name), the name to show, its kind
 * (EXPORTER, INTERFACE, DOMAIN, END_USER, PATTERN, SUBNET, SUBNET_SET) and its children.
 */
public class TreeNode {

	private final String id;
	private final String name;
	private final String type;
	private final List<TreeNode> children = new ArrayList<>();

	public TreeNode(String id, String name, String type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public List<TreeNode> getChildren() {
		return children;
	}
}
