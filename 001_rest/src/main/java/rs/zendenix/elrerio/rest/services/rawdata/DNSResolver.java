/*
 * Turns raw string fields of a flow record into NamedObject entries with a value, a display value
 * and a tooltip. Each resolver first maps the placeholders "-", "" and "null" to an entry showing
 * "-" with an empty tooltip. Otherwise it parses the string and looks up names and descriptions in
 * shared caches: LocalAddressManager, ExporterInterfaceCache, ASCache, ServiceCache and
 * ProtocolCache. Whether AS, port and protocol names are shown depends on
 * ReverseDNSConfigurationProvider; for addresses it depends on the whois argument. A number that
 * fails to parse throws NumberFormatException to the caller.
 */
package rs.zendenix.elrerio.rest.services.rawdata;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.common.rawdata.NamedObject;
import rs.zendenix.icmynet.flow.server.settings.dns.ReverseDNSConfigurationProvider;
import rs.zendenix.icmynet.manager.mapping.cache.ASCache;
import rs.zendenix.icmynet.manager.mapping.cache.ProtocolCache;
import rs.zendenix.icmynet.manager.mapping.cache.ServiceCache;
import rs.zendenix.icmynet.manager.multilog.LocalAddressManager;
import rs.zendenix.icmynet.model.device.ExporterInterfaceCache;

public class DNSResolver {

    /**
     * The input must not be null, because equals is called on it directly. With whois false no
     * lookup happens, and the value, display value and tooltip are all the input string.
     */
    public static NamedObject resolveIP(String ipString, boolean whois) {
        if (ipString.equals("-") || ipString.equals("") || ipString.equals("null")) {
            NamedObject no = new NamedObject("-");
            no.setDisplayValue("-");
            no.setTooltip("");
            return no;
        }
        NamedObject no = new NamedObject(ipString);

        if (whois) {
            IPAddress ip = IPAddressFactory.createAddress(ipString);
            no.setDisplayValue(LocalAddressManager.get().getHostname(ip));
            no.setTooltip(no.getDisplayValue().equals(no.getValue()) ? no.getValue()
                    : no.getValue() + " " + no.getDisplayValue());
        } else {
            no.setDisplayValue(ipString);
            no.setTooltip(ipString);
        }
        return no;
    }

    public static NamedObject resolveExporter(String exporterString) {
        if (exporterString.equals("-") || exporterString.equals("") || exporterString.equals("null")) {
            NamedObject no = new NamedObject("-");
            no.setDisplayValue("-");
            no.setTooltip("");
            return no;
        }
        IPAddress exporter = IPAddressFactory.createAddress(exporterString);
        NamedObject no = new NamedObject(exporterString);
        no.setDisplayValue(ExporterInterfaceCache.get().getDeviceName(exporter));
        no.setTooltip(
                "Exporter - " + exporter.toString() + "; " + ExporterInterfaceCache.get().getDeviceDescription(exporter));
        return no;
    }

    /**
     * The name and description lookups use the parsed long, while the value and the tooltip show
     * the string from ASCache.toUnsignedString.
     */
    public static NamedObject resolveAS(String asString) {
        if (asString.equals("-") || asString.equals("") || asString.equals("null")) {
            NamedObject no = new NamedObject("-");
            no.setDisplayValue("-");
            no.setTooltip("");
            return no;
        }
        NamedObject no = new NamedObject();
        // TODO: instead of parsing, create as type from string when available
        Long as = Long.parseLong(asString);
        String convertedAsNumber = ASCache.toUnsignedString(as);

        no.setValue(convertedAsNumber);
        // The AS name is shown only when reverse lookup is enabled, but the description is looked
        // up either way for the tooltip.
        if (ReverseDNSConfigurationProvider.getInstance().shouldReverseDNSlookup()) {
            no.setDisplayValue(ASCache.getInstance().getName(as));
        } else {
            no.setDisplayValue(convertedAsNumber);
        }
        no.setTooltip("AS - " + convertedAsNumber + "; " + ASCache.getInstance().getDescription(as));
        return no;
    }

    /**
     * This uses constant-first equals, so a null exporter falls into the plain branch. For
     * example, interface "3" with exporter "-" gives value and display value "3" and no tooltip,
     * and a placeholder interface gives "-".
     */
    public static NamedObject resolveInterface(String intString, String exporterString) {
        if ("-".equals(intString) || "".equals(intString) || "null".equals(intString) || "-".equals(exporterString)
                || "".equals(exporterString) || "null".equals(exporterString) || exporterString == null) {
            // This object is kept only for the placeholder case; a real interface string replaces
            // it with one built from that string.
            NamedObject no = new NamedObject();
            if ("-".equals(intString) || "".equals(intString) || "null".equals(intString)) {
                no.setValue("-");
            } else {
                no = new NamedObject(intString);
            }
            no.setDisplayValue(no.getValue());
            no.setTooltip("");
            return no;
        }

        // A null interface with a real exporter reaches this parse and throws
        // NumberFormatException.
        Long number = Long.parseLong(intString);
        NamedObject no = new NamedObject();
        IPAddress exporter = IPAddressFactory.createAddress(exporterString);
        // The value is the parsed number written out again, so "007" is stored as "7". The name
        // and description are looked up by the exporter and number pair.
        no.setValue(number.toString());
        no.setDisplayValue(ExporterInterfaceCache.get().getInterfaceName(exporter, number));
        no.setTooltip("Interface - " + number + "; "
                + ExporterInterfaceCache.get().getInterfaceDescription(exporter, number));
        return no;
    }

    /**
     * The port is parsed as an int; as with interfaces, the stored value is the number written out
     * again rather than the input.
     */
    public static NamedObject resolvePort(String portString) {
        if (portString.equals("-") || portString.equals("") || portString.equals("null")) {
            NamedObject no = new NamedObject("-");
            no.setDisplayValue("-");
            no.setTooltip("");
            return no;
        }
        Integer port = Integer.parseInt(portString);
        NamedObject no = new NamedObject();
        no.setValue(port.toString());
        if (ReverseDNSConfigurationProvider.getInstance().shouldReverseDNSlookup()) {
            no.setDisplayValue(ServiceCache.getInstance().getService(port).toNameOrPortNumber());
        } else {
            no.setDisplayValue(port.toString());
        }
        String description = ServiceCache.getInstance().getDescription(port);
        // The tooltip is empty when the cache has no description for the port, whereas resolveAS
        // and resolveProtocol always build one.
        no.setTooltip(description != null ? "Port - " + port + "; " + description : "");
        return no;
    }

    public static NamedObject resolveProtocol(String protocolString) {
        if (protocolString.equals("-") || protocolString.equals("") || protocolString.equals("null")) {
            NamedObject no = new NamedObject("-");
            no.setDisplayValue("-");
            no.setTooltip("");
            return no;
        }
        Integer protocol = Integer.parseInt(protocolString);
        NamedObject no = new NamedObject();
        // Unlike resolvePort, the value keeps the input as given, so "06" stays "06" while both
        // lookups use 6.
        no.setValue(protocolString);
        if (ReverseDNSConfigurationProvider.getInstance().shouldReverseDNSlookup()) {
            no.setDisplayValue(ProtocolCache.getInstance().getProtocol(protocol).getNameOrNumber());
        } else {
            no.setDisplayValue(protocol.toString());
        }
        no.setTooltip("Protocol - " + protocol + "; " + ProtocolCache.getInstance().getDescription(protocol));
        return no;
    }

    public static NamedObject resolveTCPFlags(String flagsString) {
        if (flagsString.equals("-") || flagsString.equals("") || flagsString.equals("null")) {
            NamedObject no = new NamedObject("-");
            no.setDisplayValue("-");
            no.setTooltip("");
            return no;
        }
        // only the lowest byte carries the TCP flags
        int v = 0xFF & Integer.parseInt(flagsString);
        // Zero gives a separate "none" entry instead of an empty display value. 256 also ends up
        // here, because the mask leaves 0.
        if (v == 0) {
            NamedObject no = new NamedObject("none");
            no.setDisplayValue("none");
            no.setTooltip("");
            return no;
        }
        // Letters are added from bit 32 down to bit 1 in the fixed order U, A, P, R, S, F, and
        // bits 64 and 128 are ignored. For example, 18 = 16 + 2 gives "AS".
        StringBuffer flags = new StringBuffer("");
        if ((v & 32) != 0) {
            flags.append("U");
        }
        if ((v & 16) != 0) {
            flags.append("A");
        }
        if ((v & 8) != 0) {
            flags.append("P");
        }
        if ((v & 4) != 0) {
            flags.append("R");
        }
        if ((v & 2) != 0) {
            flags.append("S");
        }
        if ((v & 1) != 0) {
            flags.append("F");
        }
        NamedObject no = new NamedObject();
        // The value keeps the unmasked input, so "274" displays "AS" (274 & 0xFF = 18) but keeps
        // the value "274".
        no.setValue(flagsString);
        no.setDisplayValue(flags.toString());
        // This empty tooltip is replaced below by the detail text.
        no.setTooltip("");
        // The detail walks the same bits in the same order and follows each name with "; ", so 18
        // gives "Ackgnowledge; Synchronize; ".
        StringBuffer detail = new StringBuffer("");
        if ((v & 32) != 0) {
            detail.append("Urgent; ");
        }
        if ((v & 16) != 0) {
            detail.append("Ackgnowledge; ");
        }
        if ((v & 8) != 0) {
            detail.append("Push; ");
        }
        if ((v & 4) != 0) {
            detail.append("Reset; ");
        }
        if ((v & 2) != 0) {
            detail.append("Synchronize; ");
        }
        if ((v & 1) != 0) {
            detail.append("Finish; ");
        }

        no.setTooltip(detail.toString());
        return no;
    }

    /**
     * The input is the whole ToS byte, not the six-bit DSCP value; the value and display value
     * keep it as written out again.
     */
    public static NamedObject resolveDSCP(String dscp) {
        if (dscp.equals("-") || dscp.equals("") || dscp.equals("null")) {
            NamedObject no = new NamedObject("-");
            no.setDisplayValue("-");
            no.setTooltip("");
            return no;
        }
        NamedObject no = new NamedObject();
        Integer tos = Integer.parseInt(dscp); // ToS byte
        no.setValue(tos.toString());
        no.setDisplayValue(tos.toString());
        // extract DSCP from first 6 bits of ToS and/or extract precedence
        // from first 3 bits of ToS
        int dscpKey = tos >> 2; // shifted 6 bit values
        int precKey = tos >> 5; // shifted 3 bit values

        // For ToS 184, 184 >> 2 = 46 and 184 >> 5 = 5, so the tooltip shows [DSCP 46] and [IP
        // Precedence 5] on two lines. No mask is applied, so inputs above 255 yield larger keys.
        no.setTooltip("[DSCP " + dscpKey + "];\n[IP Precedence " + precKey + "]");
        return no;
    }

}
