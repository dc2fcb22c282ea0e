package rs.zendenix.icmynet.flow.server.elastic.utils;

import rs.zendenix.icmynet.elastic.TabPanelView;
import rs.zendenix.icmynet.elastic.TableDefaultRows;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.utility.Colors;

/**
 * The colour of a traffic row, the same in its table row and its chart series: grey for Others and
 * Total, the overview colour for an overview, otherwise a colour picked by the row's native key
 * (the row key when there is none).
 */
public class ColorsUtil {

	public static final String DEFAULT_ROW_COLOR = "#a0a0a0";

	public static String getColor(String nativeKey, String rowKey, RestRequest request) {
		if (TableDefaultRows.OTHERS.name().equalsIgnoreCase(rowKey) || TableDefaultRows.TOTAL.name().equalsIgnoreCase(rowKey)) {
			return DEFAULT_ROW_COLOR;
		}
		if (request != null && request.getView() == TabPanelView.OVERVIEW) {
			return Colors.getInstance().getOverviewPositiveColor();
		}
		String key = nativeKey != null ? nativeKey : rowKey;
		return Colors.getInstance().get(Math.abs(key.hashCode()));
	}
}
