/*
 * Produces a node-view PDF. The view, node type, unit and measure are resolved into a REST
 * endpoint path and query. SeleniumReportCreator draws the chart page. The matching table endpoint
 * is then fetched over HTTP, and its rows become a four-column table below the chart. exportReport
 * catches any Exception, logs it and keeps the outcome in fields that callers read afterwards.
 * Schedules get a sequence-drawn id inside one transaction in storeSchedule, which scheduleReport
 * calls after copying its arguments.
 */
package rs.zendenix.icmynet.flow.server.report;

import static net.sf.dynamicreports.report.builder.DynamicReports.col;
import static net.sf.dynamicreports.report.builder.DynamicReports.stl;
import static net.sf.dynamicreports.report.builder.DynamicReports.type;

import java.io.OutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.constant.HorizontalTextAlignment;
import net.sf.dynamicreports.report.datasource.DRDataSource;
import rs.zendenix.icmynet.common.util.UTF8Control;
import rs.zendenix.icmynet.elastic.TabPanelView;
import rs.zendenix.icmynet.flow.server.report.selenium.ScheduleDto;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;

/**
 * The PDF report of a node's view (its chart, drawn by the web client's chart view through SeleniumReportCreator, and
 * its table from the matching table endpoint), report schedules (table report.schedule) and their names.
 */
public class NetflowReportService {

	private static final Logger logger = LogManager.getLogger(NetflowReportService.class);
	/**
	 * Table keys of the numeric columns; sortIndex 1-3 picks COLUMNS[sortIndex - 1].
	 */
	private static final String[] COLUMNS = { "IN", "OUT", "TOTAL" };

	/**
	 * Written by exportReport: reportCreated once the PDF has been written, errorMessage and
	 * exception when any step throws.
	 */
	private boolean reportCreated;
	private String errorMessage;
	private Exception exception;

	/**
	 * Writes the report of the node's view for the window (epoch ms) into the stream. The display parameters go where
	 * they mean something: graphType, isStepped, isOthersDisabled, rowSelectedIndex and rowIsolatedIndex to the chart
	 * view; trafficType and tagName to the endpoints' queries; isOthersDisabled and sortIndex (0 the name column, 1-3
	 * in, out, total) to the table. patternsTab, isFinalSet, isTerminalSubnetNode and overviewSlider only steer the
	 * web client's navigation, so a report does not use them.
	 */
	public void exportReport(OutputStream outputStream, long fromTime, long toTime, String language, String nodeType,
			String view, String nodeFirstId, String nodeSecondId, String measure, String unit, Integer sortIndex,
			Integer rowSelectedIndex, Integer rowIsolatedIndex, Boolean isOthersDisabled, String graphType,
			String trafficType, String patternsTab, Boolean isFinalSet, Boolean isTerminalSubnetNode,
			Boolean overviewSlider, Boolean isStepped, String url, String tagName) {
		// Declared outside the try so the finally block can release the browser and the screenshot
		// even when a later step fails.
		SeleniumReportCreator creator = null;
		try {
			TabPanelView tabPanelView = tabPanelView(view);
			// Example: nodeType "exporter", view "overview", unit "Bits", measure "Volume" give
			// netflow/exporters/overview/bits/volume; an unknown unit or measure throws before any
			// browser starts.
			String endpoint = endpoint(nodeType, tabPanelView, nodeFirstId) + "/" + lower(unit, "bits|packets|flows", "unit") + "/"
					+ lower(measure, "throughput|volume", "measure");
			String query = query(nodeType, nodeFirstId, nodeSecondId, trafficType, tagName);
			ResourceBundle messages = ResourceBundle.getBundle("rs.zendenix.icmynet.flow.client.locale.FlowMessages",
					language == null ? Locale.ENGLISH : new Locale(language), new UTF8Control());
			Map<String, String> display = new HashMap<>();
			display.put("graphType", graphType);
			display.put("stepped", isStepped == null ? null : isStepped.toString());
			// others is sent only to hide the Others row; otherwise the value is null and
			// SeleniumReportCreator leaves the key out of the page URL.
			display.put("others", Boolean.TRUE.equals(isOthersDisabled) ? "false" : null);
			display.put("selected", rowSelectedIndex == null ? null : rowSelectedIndex.toString());
			display.put("isolated", rowIsolatedIndex == null ? null : rowIsolatedIndex.toString());
			// Example: EXPORTER, r1, no second id, view overview, bits throughput give "EXPORTER
			// r1: overview, bits throughput".
			String title = nodeType + " " + (nodeFirstId == null ? "" : nodeFirstId) + (nodeSecondId == null ? "" : " / " + nodeSecondId)
					+ ": " + view + ", " + unit + " " + measure;
			// The chart endpoint, with its own query, goes to the page as one URL-encoded
			// parameter.
			creator = new SeleniumReportCreator(url, endpoint + "/chart" + query, String.valueOf(fromTime),
					String.valueOf(toTime), title, display, messages);
			// call blocks until the chart is drawn and saved; the returned builder already holds
			// the title, window and image.
			JasperReportBuilder report = creator.call().getReport();

			// Same endpoint and query as the chart; the window is joined with ? when the query is
			// empty and with & otherwise.
			List<Map<String, Object>> rows = table((url.endsWith("/") ? url : url + "/") + "rest/" + endpoint + "/table" + query
					+ (query.isEmpty() ? "?" : "&") + "fromTime=" + fromTime + "&toTime=" + toTime);
			if (Boolean.TRUE.equals(isOthersDisabled)) {
				// Removed so the table matches the chart drawn with others=false.
				rows.removeIf(row -> "OTHERS".equals(row.get("DEFAULT_FIELD")));
			}
			// These field names must match the column expressions below.
			DRDataSource data = new DRDataSource("name", "in", "out", "total");
			// Rows are sorted after the Others row is removed; each row's name sits under the
			// view's enum name.
			sort(rows, tabPanelView.name(), sortIndex);
			for (Map<String, Object> row : rows) {
				// Missing numbers become 0; a missing name is printed as "null" through
				// String.valueOf.
				data.add(String.valueOf(row.get(tabPanelView.name())), number(row.get("IN")), number(row.get("OUT")), number(row.get("TOTAL")));
			}
			report.setColumnTitleStyle(stl.style().bold().setHorizontalTextAlignment(HorizontalTextAlignment.RIGHT)).columns(
					col.column(messages.getString("report.Name"), "name", type.stringType()).setFixedWidth(400)
							.setTitleStyle(stl.style().bold()),
					col.column(messages.getString("report.In"), "in", type.doubleType()).setPattern("#,##0.##"),
					col.column(messages.getString("report.Out"), "out", type.doubleType()).setPattern("#,##0.##"),
					col.column(messages.getString("report.Total"), "total", type.doubleType()).setPattern("#,##0.##"))
					.setDataSource(data);
			// toPdf is where the screenshot file is read, so it has to run before removeResources
			// in the finally block.
			report.toPdf(outputStream);
			reportCreated = true;
		} catch (Exception e) {
			logger.error("Report of " + nodeType + " " + view + " failed: " + e.getMessage());
			// Any failure ends up here, from an unknown view or node type to an HTTP error of the
			// table.
			errorMessage = e.getMessage();
			exception = e;
		} finally {
			if (creator != null) {
				creator.removeResources();
			}
		}
	}

	public boolean isReportCreated() {
		return reportCreated;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public boolean hasException() {
		return exception != null;
	}

	public Exception getException() {
		return exception;
	}

	/**
	 * Stores the schedule of a node's view report and fills scheduleDto with what was stored.
	 */
	public void scheduleReport(ScheduleDto scheduleDto, String language, String nodeType, String view,
			String nodeFirstId, String nodeSecondId, String measure, String unit, String patternsTab, Boolean compare,
			Boolean isStepped, Boolean isOthersDisabled, String graphType, String trafficType, String name,
			String period, String emailSubject, String emailBody, String recipients, String attachmentName) {
		// id and dashboardId are not touched, so storeSchedule stores whatever dashboardId the
		// caller left in the DTO.
		scheduleDto.setName(name);
		scheduleDto.setPeriod(period);
		scheduleDto.setEmailSubject(emailSubject);
		scheduleDto.setEmailBody(emailBody);
		scheduleDto.setRecipients(recipients);
		scheduleDto.setAttachmentName(attachmentName);
		scheduleDto.setLanguage(language);
		scheduleDto.setNodeType(nodeType);
		scheduleDto.setView(view);
		scheduleDto.setNodeFirstId(nodeFirstId);
		scheduleDto.setNodeSecondId(nodeSecondId);
		scheduleDto.setMeasure(measure);
		scheduleDto.setUnit(unit);
		scheduleDto.setPatternsTab(patternsTab);
		scheduleDto.setCompare(compare);
		scheduleDto.setIsStepped(isStepped);
		scheduleDto.setIsOthersDisabled(isOthersDisabled);
		scheduleDto.setGraphType(graphType);
		scheduleDto.setTrafficType(trafficType);
		// storeSchedule sets the new id on this same DTO, which is how the caller learns what was
		// stored.
		storeSchedule(scheduleDto);
	}

	/**
	 * The names of the stored schedules, in alphabetical order.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getReportNames() {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			// A duplicate name appears once per schedule, with duplicates in id order.
			return em.createNativeQuery("SELECT name FROM report.schedule ORDER BY name, id_schedule").getResultList();
		} finally {
			em.close();
		}
	}

	/**
	 * Stores a schedule (a dashboard's or a node view's) and sets its id.
	 */
	public static void storeSchedule(ScheduleDto s) {
		// This order must follow the INSERT's column list from name onward, because value i binds
		// to placeholder i + 2.
		Object[] values = { s.getName(), s.getPeriod(), s.getEmailSubject(), s.getEmailBody(), s.getRecipients(),
				s.getAttachmentName(), s.getDashboardId(), s.getLanguage(), s.getNodeType(), s.getView(),
				s.getNodeFirstId(), s.getNodeSecondId(), s.getMeasure(), s.getUnit(), s.getPatternsTab(), s.getCompare(),
				s.getIsStepped(), s.getIsOthersDisabled(), s.getGraphType(), s.getTrafficType() };
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			em.getTransaction().begin();
			// The id is drawn first so it can be bound as ?1 and handed back without reading the
			// row again.
			long id = ((Number) em.createNativeQuery("SELECT nextval('report.schedule_id_schedule_seq')").getSingleResult()).longValue();
			Query insert = em.createNativeQuery("INSERT INTO report.schedule (id_schedule, name, period, email_subject, email_body,"
					+ " recipients, attachment_name, id_dashboard, language, node_type, view, node_first_id, node_second_id, measure,"
					+ " unit, patterns_tab, compare, is_stepped, is_others_disabled, graph_type, traffic_type) VALUES (?1, ?2, ?3, ?4,"
					+ " ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17, ?18, ?19, ?20, ?21)").setParameter(1, id);
			for (int i = 0; i < values.length; i++) {
				insert.setParameter(i + 2, values[i]);
			}
			insert.executeUpdate();
			em.getTransaction().commit();
			// Set only after a successful commit; on failure the DTO keeps its old id.
			s.setId(id);
		} finally {
			// An active transaction here means a step between begin and commit threw; rolling it
			// back discards the insert.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
		}
	}

	private static TabPanelView tabPanelView(String view) {
		for (TabPanelView candidate : TabPanelView.values()) {
			// Matches by enum name or by the getTabPanelView text, ignoring case; the first
			// matching constant wins.
			if (candidate.name().equalsIgnoreCase(view) || candidate.getTabPanelView().equalsIgnoreCase(view)) {
				return candidate;
			}
		}
		throw new IllegalArgumentException("Unknown view: " + view);
	}

	/**
	 * The endpoint family of a node type and view, below rest/.
	 */
	private static String endpoint(String nodeType, TabPanelView view, String nodeFirstId) {
		// Example: OVERVIEW gives the family segment overview.
		String family = view.name().toLowerCase();
		switch (configurationType(nodeType)) {
		case EXPORTER:
			return "netflow/exporters/" + family;
		case INTERFACE:
			return "netflow/interfaces/" + family;
		case ALL_INTERFACES:
			// The family is not used here: the EXPORTER view maps to allExporters and any other
			// view to allInterfaces.
			return "netflow/allExportersAndInterfaces/" + (view == TabPanelView.EXPORTER ? "allExporters" : "allInterfaces");
		case END_USER:
			// Without a first id an END_USER report covers all users; with one, query passes it as
			// domain.
			return nodeFirstId == null ? "netflow/allUsers/allUsers" : "netflow/domain/userDomain";
		default:
			// SUBNET, SUBNET_SET and any other unlisted type use the patterns family.
			return "netflow/patterns/" + family;
		}
	}

	private static String query(String nodeType, String first, String second, String trafficType, String tagName) {
		Map<String, String> parameters = new HashMap<>();
		switch (configurationType(nodeType)) {
		case EXPORTER:
			parameters.put("exporter", first);
			break;
		case INTERFACE:
			parameters.put("exporter", first);
			parameters.put("interface", second);
			break;
		case ALL_INTERFACES:
			parameters.put("tagName", tagName);
			break;
		case END_USER:
			parameters.put("domain", first);
			break;
		case SUBNET:
			parameters.put("subnet", second);
			parameters.put("pattern", first);
			break;
		case SUBNET_SET:
			parameters.put("set", second);
			parameters.put("pattern", first);
			break;
		default:
			parameters.put("pattern", first);
		}
		parameters.put("trafficType", trafficType);
		StringBuilder query = new StringBuilder();
		// HashMap order decides the order of the parameters in the string; null values are
		// skipped. Example: EXPORTER, first r1, no trafficType gives ?exporter=r1.
		parameters.forEach((name, value) -> {
			if (value != null) {
				query.append(query.length() == 0 ? '?' : '&').append(name).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
			}
		});
		return query.toString();
	}

	private static ConfigurationType configurationType(String nodeType) {
		for (ConfigurationType candidate : ConfigurationType.values()) {
			if (candidate.name().equalsIgnoreCase(nodeType)) {
				return candidate;
			}
		}
		throw new IllegalArgumentException("Unknown node type: " + nodeType);
	}

	private static String lower(String value, String allowed, String what) {
		// matches needs the whole lower-cased value to fit allowed, so "Bits" passes as bits while
		// "bitsx" throws.
		if (value == null || !value.toLowerCase().matches(allowed)) {
			throw new IllegalArgumentException("Unknown " + what + ": " + value + " (one of " + allowed + ")");
		}
		return value.toLowerCase();
	}

	/**
	 * The rows of a table endpoint; a body that is no JSON list (the message of an empty window) gives no rows.
	 */
	private static List<Map<String, Object>> table(String url) throws Exception {
		HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
				HttpResponse.BodyHandlers.ofString());
		// A status of 300 or more fails the report, with the body in the message.
		if (response.statusCode() >= 300) {
			throw new IllegalStateException("The table " + url + " answered " + response.statusCode() + ": " + response.body());
		}
		// A body that does not start with [ after trimming gives no rows, so the PDF then holds
		// the chart and an empty table.
		if (!response.body().trim().startsWith("[")) {
			return new ArrayList<>();
		}
		return new ObjectMapper().readValue(response.body(), new TypeReference<List<Map<String, Object>>>() {
		});
	}

	/**
	 * Sorts the rows by column sortIndex (0 the name, ascending; 1-3 in, out, total, descending); the Others and
	 * Total rows stay at the end.
	 */
	private static void sort(List<Map<String, Object>> rows, String nameKey, Integer sortIndex) {
		// A missing index or one outside 0-3 leaves the endpoint's order.
		if (sortIndex == null || sortIndex < 0 || sortIndex > COLUMNS.length) {
			return;
		}
		Comparator<Map<String, Object>> byColumn = sortIndex == 0
				? Comparator.comparing(row -> String.valueOf(row.get(nameKey)))
				: Comparator.comparing((Map<String, Object> row) -> number(row.get(COLUMNS[sortIndex - 1]))).reversed();
		List<Map<String, Object>> defaults = new ArrayList<>();
		// add returns true, so each row with a DEFAULT_FIELD is removed and collected in its old
		// order. Example: [OTHERS, a=5, b=9] by total gives [b=9, a=5, OTHERS].
		rows.removeIf(row -> row.get("DEFAULT_FIELD") != null && defaults.add(row));
		rows.sort(byColumn);
		rows.addAll(defaults);
	}

	private static Double number(Object value) {
		// Parses the value's text, so JSON integers, decimals and numeric strings all become a
		// Double; non-numeric text throws NumberFormatException.
		return value == null ? 0 : Double.valueOf(value.toString());
	}
}
