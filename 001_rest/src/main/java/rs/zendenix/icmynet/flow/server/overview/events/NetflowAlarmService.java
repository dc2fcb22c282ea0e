/*
 * Builds native SQL over event.alarm and maps each result row to an AlarmsDTO. getAllAlarms and
 * getTableAlarms share getAlarms, which adds one numbered placeholder per given filter through
 * where. query then binds those numbers and copies the columns by position. getAllDashboardAlarms
 * uses a PostgreSQL DISTINCT ON subquery. Each query opens its own EntityManager and closes it
 * before returning.
 */
package rs.zendenix.icmynet.flow.server.overview.events;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.model.netflow.alarm.AlarmsDTO;
import rs.zendenix.icmynet.model.netflow.alarm.AlarmsTableWrapperDTO;

/**
 * Reads the alarms that the alarm engine keeps in table event.alarm. Every filter that is given (not
 * null or blank) narrows the result, one that is left out does not; the time frame is epoch
 * milliseconds as text, both ends included. Newest alarms come first.
 */
public class NetflowAlarmService {

	/**
	 * This order fixes the array positions read in query: id_alarm is columns[0] and value is
	 * columns[10], so both must change together.
	 */
	private static final String COLUMNS = "id_alarm, alarm_time, node_type, node_first_id, node_second_id, interface_snmp, view, patterns_tab, severity, message, value";
	/**
	 * id_alarm DESC breaks ties between alarms with the same alarm_time, so the order stays
	 * stable.
	 */
	private static final String NEWEST_FIRST = " ORDER BY alarm_time DESC, id_alarm DESC";
	private static final String NODE = "node_type, node_first_id, node_second_id, interface_snmp";

	public List<AlarmsDTO> getAllAlarms(String nodeFirstId, String nodeSecondId, String nodeType, String timeframeStart,
			String timeframeEnd, String interfaceSNMP) {
		// view and patternsTab go in as null, so where skips them and alarms of every view and tab
		// come back.
		return getAlarms(nodeFirstId, nodeSecondId, nodeType, null, timeframeStart, timeframeEnd, interfaceSNMP, null);
	}

	public AlarmsTableWrapperDTO getTableAlarms(String nodeFirstId, String nodeSecondId, String nodeType, String view,
			String timeframeStart, String timeframeEnd, String interfaceSNMP, String patternsTab) {
		return new AlarmsTableWrapperDTO(getAlarms(nodeFirstId, nodeSecondId, nodeType, view, timeframeStart, timeframeEnd,
				interfaceSNMP, patternsTab));
	}

	/**
	 * The latest alarm of every node.
	 */
	public List<AlarmsDTO> getAllDashboardAlarms() {
		// DISTINCT ON keeps the first row of each node, and the inner ORDER BY must begin with the
		// same NODE columns; sorting the rest by time and id descending makes that first row the
		// newest one.
		return query("SELECT * FROM (SELECT DISTINCT ON (" + NODE + ") " + COLUMNS + " FROM event.alarm ORDER BY " + NODE
				+ ", alarm_time DESC, id_alarm DESC) latest" + NEWEST_FIRST, new ArrayList<>());
	}

	private List<AlarmsDTO> getAlarms(String nodeFirstId, String nodeSecondId, String nodeType, String view,
			String timeframeStart, String timeframeEnd, String interfaceSNMP, String patternsTab) {
		// WHERE TRUE lets every condition that where adds start with AND, whichever filters are
		// present.
		StringBuilder sql = new StringBuilder("SELECT " + COLUMNS + " FROM event.alarm WHERE TRUE");
		List<Object> parameters = new ArrayList<>();
		where(sql, parameters, "node_type =", nodeType);
		where(sql, parameters, "node_first_id =", nodeFirstId);
		where(sql, parameters, "node_second_id =", nodeSecondId);
		where(sql, parameters, "interface_snmp =", isBlank(interfaceSNMP) ? null : Integer.valueOf(interfaceSNMP.trim()));
		where(sql, parameters, "view =", view);
		where(sql, parameters, "patterns_tab =", patternsTab);
		where(sql, parameters, "alarm_time >=", isBlank(timeframeStart) ? null : Long.valueOf(timeframeStart.trim()));
		where(sql, parameters, "alarm_time <=", isBlank(timeframeEnd) ? null : Long.valueOf(timeframeEnd.trim()));
		// Example: only nodeType EXPORTER and timeframeStart "1000" give WHERE TRUE AND node_type
		// = ?1 AND alarm_time >= ?2 with parameters [EXPORTER, 1000L]; non-numeric interfaceSNMP
		// or time text throws NumberFormatException first.
		return query(sql.append(NEWEST_FIRST).toString(), parameters);
	}

	private static void where(StringBuilder sql, List<Object> parameters, String condition, Object value) {
		if (value != null && !(value instanceof String && isBlank((String) value))) {
			parameters.add(value);
			// The placeholder number is the list size right after the add, so ?n names the n-th
			// value that query binds from 1.
			sql.append(" AND ").append(condition).append(" ?").append(parameters.size());
		}
	}

	private static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	private List<AlarmsDTO> query(String sql, List<Object> parameters) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			Query query = em.createNativeQuery(sql);
			for (int i = 0; i < parameters.size(); i++) {
				query.setParameter(i + 1, parameters.get(i));
			}
			List<AlarmsDTO> alarms = new ArrayList<>();
			for (Object row : query.getResultList()) {
				Object[] columns = (Object[]) row;
				AlarmsDTO alarm = new AlarmsDTO();
				alarm.setId(((Number) columns[0]).longValue());
				alarm.setTime(((Number) columns[1]).longValue());
				alarm.setNodeType((String) columns[2]);
				alarm.setNodeFirstId((String) columns[3]);
				alarm.setNodeSecondId((String) columns[4]);
				// interface_snmp and value may be NULL in the table; they stay null in the DTO
				// instead of failing the cast.
				alarm.setInterfaceSNMP(columns[5] == null ? null : ((Number) columns[5]).intValue());
				alarm.setView((String) columns[6]);
				alarm.setPatternsTab((String) columns[7]);
				alarm.setSeverity((String) columns[8]);
				alarm.setMessage((String) columns[9]);
				alarm.setValue(columns[10] == null ? null : ((Number) columns[10]).doubleValue());
				alarms.add(alarm);
			}
			return alarms;
		} finally {
			em.close();
		}
	}
}
