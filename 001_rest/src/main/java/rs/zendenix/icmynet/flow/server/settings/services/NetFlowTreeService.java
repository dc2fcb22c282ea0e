/*
 * Builds the navigation trees for the five configuration kinds listed in TREES. Interface and
 * end-user trees come from native SQL rows that grouped() folds into parent and child nodes.
 * Pattern, subnet and subnet-set trees come from the configuration caches, each cleared before it
 * is read. getAllNetflowTreeStructure calls getTreeStructure once per kind.
 */
package rs.zendenix.icmynet.flow.server.settings.services;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.flow.client.ui.tree.nodes.rest.TreeNode;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.mapping.cache.PatternCache;
import rs.zendenix.icmynet.manager.mapping.cache.SubnetCache;
import rs.zendenix.icmynet.manager.mapping.cache.SubnetSetCache;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;

/**
 * Builds the navigation trees from the configuration database, as it is at the time of the call.
 */
public class NetFlowTreeService {

	/**
	 * The kinds getAllNetflowTreeStructure fills; a kind left out here gets no map entry at all,
	 * rather than an empty list.
	 */
	private static final ConfigurationType[] TREES = { ConfigurationType.INTERFACE, ConfigurationType.END_USER,
			ConfigurationType.PATTERN, ConfigurationType.SUBNET, ConfigurationType.SUBNET_SET };

	/**
	 * The tree of one kind; a kind with no tree of its own, or null, gives an empty list.
	 */
	public List<TreeNode> getTreeStructure(ConfigurationType type) {
		// One list is both the empty answer for null and unhandled kinds and the accumulator for
		// the cache-backed kinds.
		List<TreeNode> tree = new ArrayList<>();
		if (type == null) {
			return tree;
		}
		switch (type) {
		// The LEFT JOIN keeps an exporter without interfaces as one row with null interface
		// columns, so it still appears, with no children; exporters are keyed by address but
		// ordered by name.
		case INTERFACE:
			// exporters (by address) with their interfaces (by SNMP index)
			return grouped("SELECT d.address, d.name, s.index, s.name FROM device.device d LEFT JOIN device.subdevice s"
					+ " ON s.id_device = d.id_device ORDER BY d.name, d.address, s.index", "EXPORTER", ConfigurationType.INTERFACE.name());
		case END_USER:
			// Domain and user name are each selected twice to fit grouped's (id, name, child id,
			// child name) row shape, so node id and label are the same text; DISTINCT folds a
			// user's many mappings into one row.
			return grouped("SELECT DISTINCT domain, domain, username, username FROM enduser.user_mapping ORDER BY domain, username",
					"DOMAIN", ConfigurationType.END_USER.name());
		case PATTERN:
			// Clearing forces getValues to reload from the database, so the tree shows the
			// configuration at this call; the subnet and subnet-set branches do the same.
			PatternCache.getInstance().clearCache();
			for (Pattern pattern : PatternCache.getInstance().getValues()) {
				tree.add(new TreeNode(String.valueOf(pattern.getId()), pattern.getName(), type.name()));
			}
			return tree;
		case SUBNET:
			SubnetCache.getInstance().clearCache();
			for (Subnet subnet : SubnetCache.getInstance().getValues()) {
				tree.add(subnetNode(subnet));
			}
			return tree;
		case SUBNET_SET:
			SubnetSetCache.getInstance().clearCache();
			for (SubnetSet set : SubnetSetCache.getInstance().getValues()) {
				// The cache also lists child sets; only top-level sets are added here, and
				// children appear under their parents through setNode, so each set shows once.
				if (set.getParentId() == null) {
					tree.add(setNode(set));
				}
			}
			return tree;
		default:
			return tree;
		}
	}

	public Map<ConfigurationType, List<TreeNode>> getAllNetflowTreeStructure() {
		// EnumMap iterates in the enum's declaration order, not in the order of TREES.
		Map<ConfigurationType, List<TreeNode>> trees = new EnumMap<>(ConfigurationType.class);
		for (ConfigurationType type : TREES) {
			trees.put(type, getTreeStructure(type));
		}
		return trees;
	}

	private static TreeNode subnetNode(Subnet subnet) {
		return new TreeNode(String.valueOf(subnet.getId()), subnet.getName(), ConfigurationType.SUBNET.name());
	}

	/**
	 * Recurses through child sets, then adds member subnets, so child sets come before subnets
	 * under each node and the depth follows the parent links.
	 */
	private static TreeNode setNode(SubnetSet set) {
		TreeNode node = new TreeNode(String.valueOf(set.getId()), set.getName(), ConfigurationType.SUBNET_SET.name());
		for (SubnetSet child : set.getChildren()) {
			node.getChildren().add(setNode(child));
		}
		for (Subnet subnet : set.getSubnets()) {
			node.getChildren().add(subnetNode(subnet));
		}
		return node;
	}

	/**
	 * Two levels from rows (parent id, parent name, child id, child name); a parent without children
	 * has a row with null child columns.
	 */
	@SuppressWarnings("unchecked")
	private static List<TreeNode> grouped(String sql, String parentType, String childType) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			Map<String, TreeNode> parents = new LinkedHashMap<>();
			for (Object[] row : (List<Object[]>) em.createNativeQuery(sql).getResultList()) {
				TreeNode parent = parents.computeIfAbsent((String) row[0], id -> new TreeNode(id, (String) row[1], parentType));
				if (row[2] != null) {
					// String.valueOf turns the index column into text whatever type the driver
					// returns.
					parent.getChildren().add(new TreeNode(String.valueOf(row[2]), (String) row[3], childType));
				}
			}
			return new ArrayList<>(parents.values());
		} finally {
			em.close();
		}
	}
}
