/*
 * Static helpers turn one raw flow-field string into a NamedObject that carries the stored value,
 * a display value and a tooltip. Every method first maps the placeholders "-", "" and "null" to a
 * "-" object with an empty tooltip. Otherwise it parses the string and asks a cache singleton for
 * names and descriptions. Port, protocol and AS names replace numbers only when
 * ReverseDNSConfigurationProvider allows reverse lookup, and IP addresses keep their raw text
 * until DNSResolveJob rewrites them. A null argument throws NullPointerException at the first
 * equals, and a non-numeric value for a numeric field throws NumberFormatException to the caller.
 */
package rs.zendenix.elrerio.rest;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.common.rawdata.NamedObject;
import rs.zendenix.icmynet.flow.server.settings.dns.ReverseDNSConfigurationProvider;
import rs.zendenix.icmynet.manager.mapping.cache.ASCache;
import rs.zendenix.icmynet.manager.mapping.cache.ProtocolCache;
import rs.zendenix.icmynet.manager.mapping.cache.ServiceCache;
import rs.zendenix.icmynet.model.device.ExporterInterfaceCache;

public class DNSResolver {

    public static NamedObject resolveIP(String ipString, boolean whois) {

        if (ipString.equals("-") || ipString.equals("") || ipString.equals("null")) {
            NamedObject no = new NamedObject("-");
            no.setDisplayValue("-");
            no.setTooltip("");
            return no;
        } else {

            // Value, display and tooltip all start as the same raw address text.
            NamedObject no = new NamedObject(ipString);
            no.setDisplayValue(ipString); // DNS resolutions in new thread servlet
                                          // DNSResolveJob
            no.setTooltip(ipString);
            return no;
        }

    }


    public static NamedObject resolveExporter(String exporterString) {

        if (exporterString.equals("-") || exporterString.equals("") || exporterString.equals("null")) {
            NamedObject no = new NamedObject("-");
            no.setDisplayValue("-");
            no.setTooltip("");
            return no;
        } else {

            // The value keeps the caller's string, while the display and tooltip come from
            // ExporterInterfaceCache keyed by the parsed address; the tooltip reads "Exporter -
            // <address>; <description>".
            IPAddress exporter = IPAddressFactory.createAddress(exporterString);
            NamedObject no = new NamedObject(exporterString);
            no.setDisplayValue(ExporterInterfaceCache.get().getDeviceName(exporter));
            no.setTooltip("Exporter - " + exporter.toString() + "; "
                    + ExporterInterfaceCache.get().getDeviceDescription(exporter));

            return no;
        }
    }

    public static NamedObject resolveAS(String asString) {

        if (asString.equals("-") || asString.equals("") || asString.equals("null")) {
            NamedObject no = new NamedObject("-");
            no.setDisplayValue("-");
            no.setTooltip("");
            return no;
        } else {

            // The AS string is parsed as a long, and ASCache.toUnsignedString produces the stored
            // value. The tooltip always uses that converted number and the cached description,
            // whatever the lookup setting.
            NamedObject no = new NamedObject();
            Long as = Long.parseLong(asString);
            String convertedAsNumber = ASCache.toUnsignedString(as);
            no.setValue(convertedAsNumber);
            if(ReverseDNSConfigurationProvider.getInstance().shouldReverseDNSlookup())
                no.setDisplayValue(ASCache.getInstance().getName(as));
            else
                no.setDisplayValue(convertedAsNumber);
            no.setTooltip("AS - " + convertedAsNumber + "; " + ASCache.getInstance().getDescription(as));
            return no;
        }
    }

    public static NamedObject resolveInterface(String intString,String exporterString) {
        
        // Both strings are needed because interface names are looked up per exporter; a
        // placeholder in either one gives the "-" object.
        if (intString.equals("-") || intString.equals("") || intString.equals("null") ||
            exporterString.equals("-") || exporterString.equals("") || exporterString.equals("null")) 
        {
            NamedObject no = new NamedObject("-");
            no.setDisplayValue("-");
            no.setTooltip("");
            return no;
        } else {
            // Going through Long normalizes the value, so "007" is stored as "7".
            Long number = Long.parseLong(intString);
            NamedObject no = new NamedObject();
            IPAddress exporter = IPAddressFactory.createAddress(exporterString);
            no.setValue(number.toString());
            no.setDisplayValue(ExporterInterfaceCache.get()
                            .getInterfaceName(exporter, number));
            no.setTooltip("Interface - " + number + "; " + ExporterInterfaceCache.get().getInterfaceDescription(exporter, number));
            return no;
        }
    }

    public static NamedObject resolvePort(String portString) {

        if (portString.equals("-") || portString.equals("") || portString.equals("null")) {
            NamedObject no = new NamedObject("-");
            no.setDisplayValue("-");
            no.setTooltip("");
            return no;
        } else {
            // The port is parsed to an int, so the value and the numeric display drop leading
            // zeros; the service name is shown only when reverse lookup is enabled.
            Integer port = Integer.parseInt(portString);
            NamedObject no = new NamedObject();
            no.setValue(port.toString());
            if(ReverseDNSConfigurationProvider.getInstance().shouldReverseDNSlookup())
                no.setDisplayValue(ServiceCache.getInstance().getService(port).toNameOrPortNumber());
            else
                no.setDisplayValue(port.toString());
            String description = ServiceCache.getInstance().getDescription(port);
            // Without a ServiceCache description the tooltip is empty rather than "Port - 80;
            // null".
            no.setTooltip(description != null ? "Port - " + port + "; " + description : "");

            return no;
        }
    }

    public static NamedObject resolveProtocol(String protocolString) {

        if (protocolString.equals("-") || protocolString.equals("") || protocolString.equals("null")) {
            NamedObject no = new NamedObject("-");
            no.setDisplayValue("-");
            no.setTooltip("");
            return no;
        } else {
            Integer protocol = Integer.parseInt(protocolString);
            NamedObject no = new NamedObject();
            // Unlike the port, the value keeps the original string, so "06" stays "06" while the
            // display becomes "6" when lookup is off.
            no.setValue(protocolString);
            if (ReverseDNSConfigurationProvider.getInstance().shouldReverseDNSlookup())
                no.setDisplayValue(ProtocolCache.getInstance().getProtocol(protocol).getNameOrNumber());
            else
                no.setDisplayValue(protocol.toString());
            no.setTooltip("Protocol - " + protocol + "; " + ProtocolCache.getInstance().getDescription(protocol));

            return no;
        }
    }

    public static NamedObject resolveTCPFlags(String flagsString) {

        if (flagsString.equals("-") || flagsString.equals("") || flagsString.equals("null")) {
            NamedObject no = new NamedObject("-");
            no.setDisplayValue("-");
            no.setTooltip("");
            return no;
        } else
            {

            // Only the low 8 bits count: "274" (0x112) becomes 0x12. A zero result returns the
            // "none" object.
            int v = 0x000000FF & Integer.parseInt(flagsString);

            if (v == 0) {
                NamedObject no = new NamedObject("none");
                no.setDisplayValue("none");
                no.setTooltip("");
                return no;

            } else {
                // Each set bit adds one letter in the fixed order U A P R S F, so 0x12 (18) yields
                // "AS".
                StringBuffer flags = new StringBuffer("");
                if ((v & 0x20) != 0)
                    flags.append("U");
                if ((v & 0x10) != 0)
                    flags.append("A");
                if ((v & 0x08) != 0)
                    flags.append("P");
                if ((v & 0x04) != 0)
                    flags.append("R");
                if ((v & 0x02) != 0)
                    flags.append("S");
                if ((v & 0x01) != 0)
                    flags.append("F");

                NamedObject no = new NamedObject();
                no.setValue(flagsString);
                no.setDisplayValue(flags.toString());

                // The tooltip lists the same bits in the same order, each as a word followed by ";
                // ", so 18 gives the acknowledge entry and then the synchronize entry.
                StringBuffer detail = new StringBuffer("");
                no.setTooltip("");
                if ((v & 0x20) != 0)
                    detail.append("Urgent; ");
                if ((v & 0x10) != 0)
                    detail.append("Ackgnowledge; ");
                if ((v & 0x08) != 0)
                    detail.append("Push; ");
                if ((v & 0x04) != 0)
                    detail.append("Reset; ");
                if ((v & 0x02) != 0)
                    detail.append("Synchronize; ");
                if ((v & 0x01) != 0)
                    detail.append("Finish; ");

                no.setTooltip(detail.toString());
                return no;
            }
        }
    }

    public static NamedObject resolveDSCP(String dscp) {

        if (dscp.equals("-") || dscp.equals("") || dscp.equals("null")) {
            NamedObject no = new NamedObject("-");
            no.setDisplayValue("-");
            no.setTooltip("");
            return no;
        } else {
            NamedObject no = new NamedObject();
            Integer tos = Integer.parseInt(dscp);
            // Value and display stay the plain TOS number; only the tooltip splits it into fields.
            no.setValue(tos.toString());
            no.setDisplayValue(tos.toString());
            // The shifts drop the low bits: 184 >> 2 gives DSCP 46 and 184 >> 5 gives IP
            // precedence 5, so the tooltip is "[DSCP 46];", a newline, then "[IP Precedence 5]".
            int dscpKey = tos >> 2;
            int precKey = tos >> 5;
            no.setTooltip("[DSCP " + dscpKey + "];\n[IP Precedence " + precKey + "]");
            return no;
        }
    }

}
