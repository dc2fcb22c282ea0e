/*
 * Loads the named subnets, ordered by id, as one Subnet per row of netflow.subnet.
 */
package rs.zendenix.icmynet.manager.mapping.cache;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.netflow.structure.Subnet;

/**
 * The named subnets.
 */
public class SubnetCache extends ConfigurationCache<Subnet> {

	private static final SubnetCache instance = new SubnetCache();

	public static SubnetCache getInstance() {
		return instance;
	}

	@Override
	protected List<Subnet> load(EntityManager em) {
		List<Subnet> subnets = new ArrayList<>();
		// Each row is (id, name, address); the id goes through id() because drivers differ in the
		// numeric type they return.
		for (Object[] row : rows(em, "SELECT id_subnet, name, address FROM netflow.subnet ORDER BY id_subnet"))
			subnets.add(new Subnet(id(row[0]), (String) row[1], (String) row[2]));
		return subnets;
	}
}
