/*
 * Resolves hostnames for up to four address entries of one raw-data row, the initIP, respIP,
 * initNextHop and respNextHop keys, changing their NamedObject display values and tooltips in
 * place. It can be handed to an executor as a Callable, or run on the calling thread through
 * resolveDNS. Any exception is logged, not thrown, and stops work on the keys not yet reached.
 */
package rs.zendenix.elrerio.rest.services.rawdata;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.common.rawdata.NamedObject;
import rs.zendenix.icmynet.manager.multilog.LocalAddressManager;

public class DNSResolveJob implements Callable<Void> {

    private static final Logger logger = LogManager.getLogger(DNSResolveJob.class);

    /**
     * This is the row being enriched; since its NamedObjects are changed in place, the caller
     * reads the hostnames from its own map once call returns.
     */
    private Map<String, Object> map;

    public DNSResolveJob(Map<String, Object> map) {
        this.map = map;
    }

    public static void resolveDNS(Map<String, Object> map) throws IOException {
        new DNSResolveJob(map).call();
    }

    @Override
    public Void call() throws IOException {
        // One try block covers all four keys, so a failure on an earlier key, such as an
        // unparsable address, leaves the later keys unresolved.
        try {
            // initIP
            NamedObject no = ((NamedObject) map.get("initIP"));
            // This skips absent keys and the placeholders "-", "" and "null". A NamedObject whose
            // value is null throws here and lands in the catch below.
            if (no != null && !no.getValue().equals("-") && !no.getValue().equals("") && !no.getValue().equals("null")) {
                IPAddress initIP = IPAddressFactory.createAddress(no.getValue());
                no.setDisplayValue(LocalAddressManager.get().getHostname(initIP));
                no.setTooltip(no.getDisplayValue().equals(no.getValue()) ? no.getValue()
                        : no.getValue() + " " + no.getDisplayValue());
            }

            // respIP
            no = ((NamedObject) map.get("respIP"));
            if (no != null && !no.getValue().equals("-") && !no.getValue().equals("") && !no.getValue().equals("null")) {
                IPAddress respIP = IPAddressFactory.createAddress(no.getValue());
                no.setDisplayValue(LocalAddressManager.get().getHostname(respIP));
                no.setTooltip(no.getDisplayValue().equals(no.getValue()) ? no.getValue()
                        : no.getValue() + " " + no.getDisplayValue());
            }

            // initNextHop
            no = ((NamedObject) map.get("initNextHop"));
            if (no != null && !no.getValue().equals("-") && !no.getValue().equals("") && !no.getValue().equals("null")) {
                IPAddress initNextHop = IPAddressFactory.createAddress(no.getValue());
                no.setDisplayValue(LocalAddressManager.get().getHostname(initNextHop));
                no.setTooltip(no.getDisplayValue().equals(no.getValue()) ? no.getValue()
                        : no.getValue() + " " + no.getDisplayValue());
            }

            // respNextHop
            no = ((NamedObject) map.get("respNextHop"));
            if (no != null && !no.getValue().equals("-") && !no.getValue().equals("") && !no.getValue().equals("null")) {
                IPAddress respNextHop = IPAddressFactory.createAddress(no.getValue());
                no.setDisplayValue(LocalAddressManager.get().getHostname(respNextHop));
                no.setTooltip(no.getDisplayValue().equals(no.getValue()) ? no.getValue()
                        : no.getValue() + " " + no.getDisplayValue());
            }

        } catch (Exception e) {
            logger.error("Error with DNS resolving for raw data ip addresses", e);
        }
        // Callable<Void> needs a null return; the real result is the changed map.
        return null;
    }

}
