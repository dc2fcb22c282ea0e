/*
 * Loads all subnet sets, links each child set into its parent's children, then adds the member
 * subnets through the membership table.
 */
package rs.zendenix.icmynet.manager.mapping.cache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;

/**
 * All subnet sets (top-level and child sets alike), each with its member subnets and child sets.
 */
public class SubnetSetCache extends ConfigurationCache<SubnetSet> {

	private static final SubnetSetCache instance = new SubnetSetCache();

	public static SubnetSetCache getInstance() {
		return instance;
	}

	@Override
	protected List<SubnetSet> load(EntityManager em) {
		Map<Long, SubnetSet> sets = new LinkedHashMap<>();
		for (Object[] row : rows(em, "SELECT id_subnet_set, name, id_parent FROM netflow.subnet_set ORDER BY id_subnet_set"))
			sets.put(id(row[0]), new SubnetSet(id(row[0]), (String) row[1], row[2] == null ? null : id(row[2])));
		// The linking runs only after every set is in the map, so a parent is found even when its
		// id is higher than its child's.
		for (SubnetSet set : sets.values())
			if (set.getParentId() != null)
				sets.get(set.getParentId()).getChildren().add(set);
		// A subnet that belongs to several sets becomes a separate Subnet object in each one;
		// within a set, members follow subnet id order.
		for (Object[] row : rows(em, "SELECT m.id_subnet_set, s.id_subnet, s.name, s.address FROM netflow.subnet_set_member m"
				+ " JOIN netflow.subnet s ON s.id_subnet = m.id_subnet ORDER BY s.id_subnet"))
			sets.get(id(row[0])).getSubnets().add(new Subnet(id(row[1]), (String) row[2], (String) row[3]));
		// Returns top-level and child sets alike, in id order; callers select top-level sets by a
		// null parent id.
		return new ArrayList<>(sets.values());
	}
}
