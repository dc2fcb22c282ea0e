/*
 * Builds the page URL and the formatted window in the constructor. call then starts headless
 * Chrome through ChromeDriver, using paths from the report settings. It loads the page, waits for
 * the chart element to report a state and saves a PNG of that element. The browser is quit right
 * after, and the report page only refers to the image path. call and removeResources share the
 * driver and screenshot fields.
 */
package rs.zendenix.icmynet.flow.server.report;

import static net.sf.dynamicreports.report.builder.DynamicReports.cmp;
import static net.sf.dynamicreports.report.builder.DynamicReports.report;
import static net.sf.dynamicreports.report.builder.DynamicReports.stl;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.By;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.WebDriverWait;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.constant.ImageScale;
import net.sf.dynamicreports.report.constant.PageOrientation;
import net.sf.dynamicreports.report.constant.PageType;
import net.sf.dynamicreports.report.constant.WhenNoDataType;
import rs.zendenix.icmynet.flow.aggregator.common.Configuration;
import rs.zendenix.icmynet.manager.SystemUtils;

/**
 * Draws one chart through the web client's chart view (PAGE at the web root) in headless Chromium, takes a
 * screenshot of it and gives a report page with the chart's title, its window and that image. The screenshot stays
 * on disk until removeResources, because the report reads it only when it is written.
 */
public class SeleniumReportCreator implements Callable<ReportBuilder> {

	private static final Logger logger = LogManager.getLogger(SeleniumReportCreator.class);
	public static final String PAGE = "chart.html";
	/**
	 * Window times are shown in UTC; e.g. "0" gives 1970-01-01 00:00.
	 */
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneOffset.UTC);

	private final String pageUrl;
	private final String title;
	private final String window;
	private WebDriver driver;
	private File screenshot;

	/**
	 * @param webUrl   the web root (the REST base without "rest/")
	 * @param endpoint the chart's endpoint below rest/, with its query
	 * @param display  how the page draws it (graphType, stepped, others, selected, isolated); null values are left out
	 */
	public SeleniumReportCreator(String webUrl, String endpoint, String fromTime, String toTime, String title,
			Map<String, String> display, ResourceBundle messages) {
		// Every value is URL-encoded; display entries follow in the map's iteration order, and
		// null entries are skipped.
		StringBuilder url = new StringBuilder(webUrl.endsWith("/") ? webUrl : webUrl + "/").append(PAGE)
				.append("?endpoint=").append(encode(endpoint)).append("&fromTime=").append(encode(fromTime))
				.append("&toTime=").append(encode(toTime));
		if (display != null) {
			display.forEach((name, value) -> {
				if (value != null) {
					url.append('&').append(name).append('=').append(encode(value));
				}
			});
		}
		this.pageUrl = url.toString();
		this.title = title;
		// report.Window must be a MessageFormat pattern using {0} and {1}.
		this.window = MessageFormat.format(messages.getString("report.Window"), time(fromTime), time(toTime));
	}

	@Override
	public ReportBuilder call() throws Exception {
		Configuration configuration = Configuration.get();
		// A JVM-wide system property, set again on each call from the report.chromedriver setting.
		System.setProperty("webdriver.chrome.driver", configuration.getProperty("report.chromedriver"));
		ChromeOptions options = new ChromeOptions();
		options.setBinary(configuration.getProperty("report.browser"));
		options.addArguments("--headless=new", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage",
				"--no-first-run", "--disable-background-networking", "--disable-component-update", "--disable-sync",
				"--disable-quic", "--window-size=1000,700");
		logger.debug("Drawing " + pageUrl);
		// Creation and quit lock the same monitor, so a removeResources call on another thread
		// sees the driver field once it is assigned.
		synchronized (this) {
			driver = new ChromeDriver(options);
		}
		try {
			driver.get(pageUrl);
			WebElement chart = driver.findElement(By.id("chart"));
			// Waits up to 60 seconds for the page to set data-state on the chart; if it stays
			// unset, the wait throws a timeout exception and call fails.
			new WebDriverWait(driver, Duration.ofSeconds(60)).until(d -> chart.getDomAttribute("data-state") != null);
			if ("error".equals(chart.getDomAttribute("data-state"))) {
				throw new IllegalStateException("The chart '" + title + "' could not be drawn: " + chart.getText());
			}
			// A random name keeps concurrent reports from overwriting each other's image in the
			// temp folder.
			File file = new File(SystemUtils.getFolderInElreRioHome("flow", "temp") + "chart-" + UUID.randomUUID() + ".png");
			Files.write(file.toPath(), chart.getScreenshotAs(OutputType.BYTES));
			screenshot = file;
		} finally {
			// The browser is quit on success and on failure; the screenshot file is kept for the
			// report.
			quit();
		}
		// ALL_SECTIONS_NO_DETAIL keeps the title with the chart visible even when a caller adds no
		// data.
		JasperReportBuilder report = report().setPageFormat(PageType.A4, PageOrientation.LANDSCAPE)
				.setWhenNoDataType(WhenNoDataType.ALL_SECTIONS_NO_DETAIL)
				.title(cmp.text(title).setStyle(stl.style().bold().setFontSize(14)), cmp.text(window),
						cmp.verticalGap(8), cmp.image(screenshot.getPath()).setImageScale(ImageScale.RETAIN_SHAPE)
								.setFixedHeight(380),
						cmp.verticalGap(8));
		return new ReportBuilder(report);
	}

	/**
	 * Quits the browser, if it still runs, and deletes the screenshot.
	 */
	public void removeResources() {
		quit();
		// A failed delete is only logged; screenshot is cleared anyway, so a second call does
		// nothing.
		if (screenshot != null && !screenshot.delete()) {
			logger.warn("Could not delete " + screenshot);
		}
		screenshot = null;
	}

	private synchronized void quit() {
		if (driver != null) {
			try {
				// Errors while quitting are logged and swallowed, so removeResources still goes on
				// to delete the screenshot.
				driver.quit();
			} catch (Exception e) {
				logger.warn("Quitting the browser failed: " + e.getMessage());
			}
			driver = null;
		}
	}

	private static String encode(String value) {
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}

	private static String time(String millis) {
		try {
			return TIME.format(Instant.ofEpochMilli(Long.parseLong(millis)));
		} catch (NumberFormatException e) {
			// Text that is not a number, null included, is returned as given.
			return millis;
		}
	}
}
