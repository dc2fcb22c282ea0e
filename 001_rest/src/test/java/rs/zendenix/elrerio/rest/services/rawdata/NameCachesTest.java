/*
 * These tests pin the lookup rules behind the raw data names. Autonomous system numbers are read
 * as unsigned 32-bit values, and ports without a service name keep their number and have no
 * description. An exporter address that first misses the exporter cache is found by name once the
 * device row exists and a little over a second has passed. Exporter interfaces can be resolved
 * from a device id and interface id, or from an address and an interface name or index. Unnamed
 * addresses fall back to their own text, and period names map to durations in milliseconds.
 */
package rs.zendenix.elrerio.rest.services.rawdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import rs.zendenix.elrerio.rest.ExampleFlows;
import rs.zendenix.elrerio.rest.RestTestBase;
import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.server.elastic.service.ElasticExporterService;
import rs.zendenix.icmynet.manager.mapping.cache.ASCache;
import rs.zendenix.icmynet.manager.mapping.cache.ServiceCache;
import rs.zendenix.icmynet.manager.multilog.LocalAddressManager;
import rs.zendenix.icmynet.model.device.ExporterInterfaceCache;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;
import rs.zendenix.icmynet.view.framework.client.FlowConfigurationPeriodType;

/**
 * The rules the name caches and lookups of the raw data resource rest on.
 */
public class NameCachesTest extends RestTestBase {

	@Test
	public void asNumbersAreUnsigned32Bit() {
		// An int of -1 read as unsigned 32-bit is 2^32 - 1, which is 4294967295.
		assertEquals("4294967295", ASCache.toUnsignedString(-1));
		// 4200000000 - 2^32 is -94967296, a negative long, so this name only comes back if getName
		// reads its argument as the unsigned value 4200000000.
		assertEquals("PRIVATE-AS4", ASCache.getInstance().getName(4200000000L - (1L << 32)));
		// An AS number with no name comes back as its own number in decimal.
		assertEquals("64499", ASCache.getInstance().getName(64499));
	}

	@Test
	public void unknownPortKeepsItsNumberAndHasNoDescription() {
		assertEquals("https", ServiceCache.getInstance().getService(443).toNameOrPortNumber());
		assertEquals("40001", ServiceCache.getInstance().getService(40001).toNameOrPortNumber());
		assertNull(ServiceCache.getInstance().getDescription(40001));
	}

	@Test
	public void exporterAddedAfterAMissIsFoundWithinASecond() throws Exception {
		ExampleFlows.load();
		IPAddress exporter = IPAddressFactory.createAddress("10.0.3.99");
		// The device row is deleted first so that the next lookup is sure to miss.
		sql("DELETE FROM device.device WHERE address = '10.0.3.99'");
		// On a miss, the device name falls back to the address text.
		assertEquals("10.0.3.99", ExporterInterfaceCache.get().getDeviceName(exporter));
		sql("INSERT INTO device.device (name, address) VALUES ('new-router', '10.0.3.99')");
		// A sleep of 1100 ms is just past the one second the test name allows before the new row
		// must be seen.
		Thread.sleep(1100);
		assertEquals("new-router [10.0.3.99]", ExporterInterfaceCache.get().getDevice(exporter).getDisplayText());
		assertEquals("7", ExporterInterfaceCache.get().getInterfaceName(exporter, 7));
		// The row is removed again so that other tests find no device at this address.
		sql("DELETE FROM device.device WHERE address = '10.0.3.99'");
	}

	@Test
	public void interfaceByIdIndexOrName() throws Exception {
		ExampleFlows.load();
		ElasticExporterService service = new ElasticExporterService();
		// Here the exporter is a device id and the interface an interface id.
		assertEquals("3", service.getExporterInterfaceIndex("9003", "90033"));
		assertEquals("3", service.getExporterInterfaceIndex("10.0.0.3", "Tunnel0"));
		// A numeric interface name is taken as the index itself.
		assertEquals("20", service.getExporterInterfaceIndex("10.0.0.2", "20"));
		// The lookup throws when the exporter has no interface of that name.
		assertThrows(NoDataGenericException.class, () -> service.getExporterInterfaceIndex("9001", "Vlan10"));
	}

	@Test
	public void addressWithoutNameStaysTheAddress() {
		assertEquals("192.0.2.1", LocalAddressManager.get().getHostname(IPAddressFactory.createAddress("192.0.2.1")));
		assertEquals("127.0.0.1", LocalAddressManager.get().getIPAddress("localhost").toString());
	}

	@Test
	public void periodUnitsInMilliseconds() {
		// 7 × 24 × 3600 × 1000 = 604,800,000 ms.
		assertEquals(604_800_000L, FlowConfigurationPeriodType.getByName("week").getDuration());
	}
}
