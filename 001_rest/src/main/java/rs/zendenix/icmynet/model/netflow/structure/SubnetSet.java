package rs.zendenix.icmynet.model.netflow.structure;

import java.util.ArrayList;
import java.util.List;

/**
 * A named set of subnets (tables netflow.subnet_set and netflow.subnet_set_member), with its child
 * sets.
 */
public class SubnetSet {

	private final long id;

	private final String name;

	private final Long parentId;

	private final List<Subnet> subnets = new ArrayList<>();

	private final List<SubnetSet> children = new ArrayList<>();

	public SubnetSet(long id, String name, Long parentId) {
		this.id = id;
		this.name = name;
		this.parentId = parentId;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The id of the set this one is a child of, or null for a top-level set.
	 */
	public Long getParentId() {
		return parentId;
	}

	public List<Subnet> getSubnets() {
		return subnets;
	}

	public List<SubnetSet> getChildren() {
		return children;
	}
}
