/*
 * Replaces the display text and tooltip of the "initIP" and "respIP" NamedObjects in a row map
 * with hostnames from LocalAddressManager, changing those objects in place. It pairs with
 * DNSResolver.resolveIP, which leaves display values as raw addresses. The job can be handed to an
 * executor as a Callable or run at once through resolveDNS.
 */
package rs.zendenix.elrerio.rest;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.common.rawdata.NamedObject;
import rs.zendenix.icmynet.manager.multilog.LocalAddressManager;

public class DNSResolveJob implements Callable<Void>{
    private Logger logger = Logger.getLogger(DNSResolveJob.class);
    /**
     * The same map the caller passed; the NamedObjects in it are changed in place rather than
     * replaced.
     */
    private Map<String, Object> map;
    
    public DNSResolveJob(Map<String, Object> map) {
        this.map = map;
    }
    
    /**
     * Runs the lookup on the calling thread and returns only after both entries have been handled.
     */
    public static void resolveDNS(final Map<String, Object> map) throws IOException {
        new DNSResolveJob(map).call();
    }

    @Override
    public Void call() throws IOException {

        // One try covers both entries, so an exception on initIP (for example an address
        // IPAddressFactory cannot parse) also skips respIP; the exception is logged and the method
        // still returns null.
        try {
            NamedObject no;

            no = (NamedObject) map.get("initIP");
            // The placeholders "-", "" and "null" are left untouched, matching the "-" objects
            // DNSResolver builds for empty fields.
            if (no != null && !(no.getValue().equals("-") || no.getValue().equals("") || no.getValue().equals("null"))) {
                IPAddress initIP = IPAddressFactory.createAddress(no.getValue());
                no.setDisplayValue(LocalAddressManager.get().getHostname(initIP));
                no.setTooltip(no.getDisplayValue().equals(no.getValue()) ? no.getValue() : no.getValue() + " "
                        + no.getDisplayValue());
            }

            no = (NamedObject) map.get("respIP");
            if (no != null && !(no.getValue().equals("-") || no.getValue().equals("") || no.getValue().equals("null"))) {
                IPAddress respIP = IPAddressFactory.createAddress(no.getValue());
                no.setDisplayValue(LocalAddressManager.get().getHostname(respIP));
                no.setTooltip(no.getDisplayValue().equals(no.getValue()) ? no.getValue() : no.getValue() + " "
                        + no.getDisplayValue());
            }
        } catch (Exception e) {
            logger.error("Error " + e.getMessage(), e);
        }

        return null;
    }
    
}
