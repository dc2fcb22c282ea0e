package rs.zendenix.icmynet.model.netflow.alarm;

import java.util.List;

/**
 * The alarms of a table and how many there are.
 */
public class AlarmsTableWrapperDTO {

	private List<AlarmsDTO> alarms;
	private int count;

	public AlarmsTableWrapperDTO(List<AlarmsDTO> alarms) {
		this.alarms = alarms;
		this.count = alarms.size();
	}

	public List<AlarmsDTO> getAlarms() {
		return alarms;
	}

	public int getCount() {
		return count;
	}
}
