package rs.zendenix.icmynet.manager.netflow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;

/**
 * Reads the user mappings (enduser.user_mapping): which user of which domain had which address from
 * valid_from (included) to valid_to (excluded; an open end when valid_to is null).
 */
public class UserMappingManager {

	private EntityManager em;

	public void setEm(EntityManager em) {
		this.em = em;
	}

	/**
	 * The addresses mapped to the user at some time between start and end, each once.
	 */
	public List<IPAddress> getActiveIpAddresses(String username, String domain, Date start, Date end) {
		List<?> rows = em.createNativeQuery("SELECT DISTINCT address FROM enduser.user_mapping WHERE username = ?1 AND domain = ?2"
				+ " AND valid_from <= ?3 AND (valid_to IS NULL OR valid_to > ?4) ORDER BY address")
				.setParameter(1, username).setParameter(2, domain).setParameter(3, end).setParameter(4, start).getResultList();
		List<IPAddress> addresses = new ArrayList<>();
		for (Object row : rows) {
			addresses.add(IPAddressFactory.createAddress((String) row));
		}
		return addresses;
	}

	public List<String> getAllDomains() {
		return strings(em.createNativeQuery("SELECT DISTINCT domain FROM enduser.user_mapping ORDER BY domain").getResultList());
	}

	public List<String> getAllUsernamesForDomain(String domain) {
		return strings(em.createNativeQuery("SELECT DISTINCT username FROM enduser.user_mapping WHERE domain = ?1 ORDER BY username")
				.setParameter(1, domain).getResultList());
	}

	/**
	 * Every mapping of the domain (of all domains when it is null), ordered by domain and user name.
	 */
	public List<Mapping> getMappings(String domain) {
		Query query = em.createNativeQuery("SELECT username, domain, address, valid_from, valid_to FROM enduser.user_mapping"
				+ (domain == null ? "" : " WHERE domain = ?1") + " ORDER BY domain, username, valid_from");
		List<?> rows = (domain == null ? query : query.setParameter(1, domain)).getResultList();
		List<Mapping> mappings = new ArrayList<>();
		for (Object row : rows) {
			Object[] values = (Object[]) row;
			mappings.add(new Mapping((String) values[0], (String) values[1], (String) values[2], (Date) values[3], (Date) values[4]));
		}
		return mappings;
	}

	/** One row of enduser.user_mapping; validTo is null while the user still has the address. */
	public static class Mapping {
		public final String username;
		public final String domain;
		public final String address;
		public final Date validFrom;
		public final Date validTo;

		Mapping(String username, String domain, String address, Date validFrom, Date validTo) {
			this.username = username;
			this.domain = domain;
			this.address = address;
			this.validFrom = validFrom;
			this.validTo = validTo;
		}
	}

	private static List<String> strings(List<?> rows) {
		List<String> result = new ArrayList<>();
		for (Object row : rows) {
			result.add((String) row);
		}
		return result;
	}
}
