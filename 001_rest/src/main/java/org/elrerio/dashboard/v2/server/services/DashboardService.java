package org.elrerio.dashboard.v2.server.services;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.elrerio.dashboard.v2.client.ui.ChartDto;
import org.elrerio.dashboard.v2.client.ui.DashboardReportDto;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import rs.zendenix.icmynet.common.util.UTF8Control;
import rs.zendenix.icmynet.flow.server.report.NetflowReportService;
import rs.zendenix.icmynet.flow.server.report.ReportBuilder;
import rs.zendenix.icmynet.flow.server.report.SeleniumReportCreator;
import rs.zendenix.icmynet.flow.server.report.selenium.ScheduleDto;
import rs.zendenix.icmynet.jobs.server.concurrent.ExecutorFactory;
import rs.zendenix.icmynet.manager.EntityManagerProvider;

/**
 * Dashboards (tables dashboard.dashboard and dashboard.chart), their PDF report and its schedule. One instance serves
 * one request; a report's pages and browser tasks stay on it until the report is written.
 */
public class DashboardService {

	private static final Logger logger = LogManager.getLogger(DashboardService.class);
	private static final int MAX_BROWSERS = 4;

	private List<Callable<ReportBuilder>> callableTasks;
	private final List<JasperReportBuilder> allBuilders = new ArrayList<>();
	private boolean cancelExport;

	/**
	 * The charts of the default dashboard, in their order.
	 */
	public List<ChartDto> getDefaultDashboardCharts() {
		return charts("SELECT c.title, c.endpoint, c.position FROM dashboard.chart c JOIN dashboard.dashboard d"
				+ " ON d.id_dashboard = c.id_dashboard WHERE d.is_default ORDER BY c.position", null);
	}

	/**
	 * Replaces the charts of dashboard id (made if it does not exist) and answers them as stored.
	 */
	public List<ChartDto> saveCharts(long id, List<ChartDto> charts) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			em.getTransaction().begin();
			em.createNativeQuery("INSERT INTO dashboard.dashboard (id_dashboard, name) VALUES (?1, ?2) ON CONFLICT DO NOTHING")
					.setParameter(1, id).setParameter(2, "Dashboard " + id).executeUpdate();
			em.createNativeQuery("DELETE FROM dashboard.chart WHERE id_dashboard = ?1").setParameter(1, id).executeUpdate();
			for (ChartDto chart : charts == null ? new ArrayList<ChartDto>() : charts) {
				em.createNativeQuery("INSERT INTO dashboard.chart (id_dashboard, position, title, endpoint) VALUES (?1, ?2, ?3, ?4)")
						.setParameter(1, id).setParameter(2, chart.getPosition()).setParameter(3, chart.getTitle())
						.setParameter(4, chart.getEndpoint()).executeUpdate();
			}
			em.getTransaction().commit();
		} finally {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
		}
		return charts("SELECT title, endpoint, position FROM dashboard.chart WHERE id_dashboard = ?1 ORDER BY position", id);
	}

	/**
	 * Draws every chart of dashboard id for the window, one browser per chart (at most MAX_BROWSERS at a time), and
	 * keeps a report page per chart that was drawn. A dashboard without charts only sets shouldCancelExport; when no
	 * chart could be drawn, the first failure is thrown.
	 *
	 * @param unused not used
	 * @param url    the web root, where the chart view is
	 */
	public void createDashboardReport(long id, String fromTime, String toTime, String language, Object unused, String url)
			throws Exception {
		List<ChartDto> charts = charts("SELECT title, endpoint, position FROM dashboard.chart WHERE id_dashboard = ?1 ORDER BY position", id);
		if (charts.isEmpty()) {
			cancelExport = true;
			return;
		}
		ResourceBundle messages = ResourceBundle.getBundle("rs.zendenix.icmynet.flow.client.locale.FlowMessages",
				language == null ? Locale.ENGLISH : new Locale(language), new UTF8Control());
		callableTasks = new ArrayList<>();
		for (ChartDto chart : charts) {
			callableTasks.add(new SeleniumReportCreator(url, chart.getEndpoint(), fromTime, toTime, chart.getTitle(), null, messages));
		}
		Exception failure = null;
		ExecutorService pool = ExecutorFactory.getFixedThreadPoolExecutor(Math.min(charts.size(), MAX_BROWSERS));
		try {
			for (Future<ReportBuilder> page : pool.invokeAll(callableTasks)) {
				try {
					allBuilders.add(page.get().getReport());
				} catch (ExecutionException e) {
					logger.error("A chart of dashboard " + id + " was not drawn: " + e.getCause().getMessage());
					failure = failure == null ? (Exception) e.getCause() : failure;
				}
			}
		} finally {
			pool.shutdown();
		}
		if (allBuilders.isEmpty()) {
			callableTasks.forEach(task -> ((SeleniumReportCreator) task).removeResources());
			throw failure;
		}
	}

	public boolean shouldCancelExport() {
		return cancelExport;
	}

	public boolean isExported() {
		return !allBuilders.isEmpty();
	}

	public List<JasperReportBuilder> getAllBuilders() {
		return allBuilders;
	}

	public List<Callable<ReportBuilder>> getCallableTasks() {
		return callableTasks;
	}

	/**
	 * Stores a report schedule of dashboard id.
	 */
	public ScheduleDto saveDashboardReport(long id, DashboardReportDto report) {
		ScheduleDto schedule = new ScheduleDto();
		schedule.setDashboardId(id);
		schedule.setName(report.getName());
		schedule.setPeriod(report.getPeriod());
		schedule.setEmailSubject(report.getEmailSubject());
		schedule.setEmailBody(report.getEmailBody());
		schedule.setRecipients(report.getRecipients());
		schedule.setAttachmentName(report.getAttachmentName());
		NetflowReportService.storeSchedule(schedule);
		return schedule;
	}

	private static List<ChartDto> charts(String query, Long id) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			Query select = em.createNativeQuery(query);
			if (id != null) {
				select.setParameter(1, id);
			}
			List<ChartDto> charts = new ArrayList<>();
			for (Object row : select.getResultList()) {
				Object[] columns = (Object[]) row;
				ChartDto chart = new ChartDto();
				chart.setTitle((String) columns[0]);
				chart.setEndpoint((String) columns[1]);
				chart.setPosition(((Number) columns[2]).intValue());
				charts.add(chart);
			}
			return charts;
		} finally {
			em.close();
		}
	}
}
