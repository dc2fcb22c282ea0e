/*
 * Turns a Guava table of numeric values per row into a JSON array of string maps for a table view.
 * Each row is enriched according to the request's tab panel view: whois flag codes, a color, names
 * that depend on the reverse DNS setting, and device or interface IDs. Those IDs are looked up
 * with SQL through a JDBC connection unwrapped from a JPA entity manager. Rows whose key matches
 * OTHERS or TOTAL are tagged and moved to the end before serialization.
 */
package rs.zendenix.elrerio.rest.services.netflow.helpers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.elastic.TabPanelView;
import rs.zendenix.icmynet.elastic.TableDefaultRows;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.service.WhoisService;
import rs.zendenix.icmynet.flow.server.elastic.utils.ColorsUtil;
import rs.zendenix.icmynet.flow.server.settings.dns.ReverseDNSConfigurationProvider;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.multilog.LocalAddressManager;
import rs.zendenix.icmynet.model.device.ExporterInterfaceCache;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;

/**
 * Holds only static members; getStringPresentation is the single entry point.
 */
public class RestServiceTablePresenter {

	private static Logger logger = LogManager.getLogger(RestServiceTablePresenter.class);

	
	/**
	 * Keys written into each row map; DEFAULT_FIELD and IS_DEFAULT_FIELD also drive the final
	 * reordering of the OTHERS and TOTAL rows.
	 */
	private static final String COLOR = "COLOR";
	private static final String CONVERSATION_FIRST = "CONVERSATION_FIRST";
	private static final String CONVERSATION_SECOND = "CONVERSATION_SECOND";
	private static final String PROTOCOL = "PROTOCOL";
	private static final String PORT = "PORT";
	private static final String IS_DEFAULT_FIELD = "IS_DEFAULT_FIELD";
	private static final String SNMP_INDEX = "SNMP_INDEX";
	private static final String DEFAULT_FIELD = "DEFAULT_FIELD";

	/**
	 * Builds the JSON array sent to the table view: one map per row of the table, holding only
	 * string values, with the OTHERS and TOTAL rows moved to the end. Any exception thrown outside
	 * the inner catches is logged and makes the method return null; the entity manager is closed
	 * either way.
	 */
	public static String getStringPresentation (RestRequest request, Table<String, TableHeaders, Double> table) {
		EntityManager em = null;
		try {
			
			ObjectMapper mapper = new ObjectMapper();

			TabPanelView tabPanelView = request.getView();

			Map<String, Map<TableHeaders, Double>> rowMap = table.rowMap();

			List<Map<String,String>> result = new ArrayList<Map<String,String>>(); 

			// One entity manager per call, used only to unwrap a JDBC connection in the exporter
			// and interface cases.
			em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
			Connection connection = null;

			Map<TableHeaders, Double> values = null;
			
			HashMap<String, String> keys = request.getKeys();
			
			// Counts non-default rows seen so far. With three keys, only the first three
			// non-OTHERS/TOTAL rows get a KEY; later rows keep a null native key.
			int index = 0;
			String currentNativeKey = null;

			for (Entry<String, Map<TableHeaders, Double>> rowEntry : rowMap.entrySet()) { 	    	
				
				Map<String,String> row = new HashMap<String, String>();
				boolean isDefaultFieldMatched = false;
				currentNativeKey = null;

				// When keys is null or exhausted, currentNativeKey stays null, and that null is
				// still passed to ColorsUtil.getColor.
				if (keys != null && index < keys.size()) {
					currentNativeKey = keys.get(rowEntry.getKey());
					row.put("KEY", keys.get(rowEntry.getKey()));

					if (tabPanelView.name().equals(TabPanelView.CONVERSATION.name())) {

						String flagCodeFirst = "";
						String flagCodeSecond = "";

						try {

							String[] arrowSplit = currentNativeKey.split("<=>");
							String[] portSplit = arrowSplit[1].split(" : ");
							String source = arrowSplit[0].trim();
							String destination = portSplit[0].trim();
							String port = portSplit[1].trim();
							String protocol = portSplit[2].trim();

							WhoisService whoIsService = new WhoisService();
							// Each side's flag lookup falls back to an empty string on its own, so
							// one failed lookup does not drop the other side's data.
							try {
								flagCodeFirst = whoIsService.getFlagCode(source);
							} catch (Exception e) {
								flagCodeFirst = "";
							}
							try {
								flagCodeSecond = whoIsService.getFlagCode(destination);
							} catch (IllegalArgumentException e) {
								flagCodeSecond = "";
							} catch (Exception e) {
								flagCodeSecond = "";
							}

							row.put("flagCodeFirst", flagCodeFirst);
							row.put("flagCodeSecond", flagCodeSecond);
							row.put(CONVERSATION_FIRST, source);
							row.put(CONVERSATION_SECOND, destination);
							row.put(PORT, port);
							row.put(PROTOCOL, protocol);


						} catch (Exception e) {
							// On a parse failure, any conversation fields are removed so the row
							// carries none of them.
							row.remove("flagCodeFirst", flagCodeFirst);
							row.remove("flagCodeSecond", flagCodeSecond);
							row.remove(CONVERSATION_FIRST);
							row.remove(CONVERSATION_SECOND);
							row.remove(PORT);
							row.remove(PROTOCOL);
						}


					} else if (tabPanelView.name().equals(TabPanelView.HOST.name())) {

							try {
								// Resolves the key to an address. On any failure the raw key is
								// kept as ipHost with an empty flag code.
								IPAddress adr = LocalAddressManager.get().getIPAddress(currentNativeKey);
								String ipHost = adr.toString(); 

								WhoisService whoIsService = new WhoisService();
								String flagCode = whoIsService.getFlagCode(ipHost);

								row.put("ipHost", ipHost);
								row.put("flagCode", flagCode);

							} catch (Exception e) {
								row.put("ipHost", currentNativeKey);
								row.put("flagCode", "");
							}

					}

				}

				// Matched ignoring case. These rows are marked for the reordering at the end and
				// do not advance index.
				if (rowEntry.getKey().equalsIgnoreCase(TableDefaultRows.OTHERS.name())) {
					row.put(DEFAULT_FIELD, "OTHERS");
					row.put(IS_DEFAULT_FIELD, "true");
					isDefaultFieldMatched = true;
				} else if (rowEntry.getKey().equalsIgnoreCase(TableDefaultRows.TOTAL.name())) {
					row.put(DEFAULT_FIELD, "TOTAL");
					row.put(IS_DEFAULT_FIELD, "true");
					isDefaultFieldMatched = true;
				}

				String fullName = rowEntry.getKey();
				String[] splitArray = null;
				String databaseName = "";
				String query = "";
				String id = "";
				
				// Switches on the view's string id. The user_id, subnet, set, overview and host
				// labels share the host logic. When reverse DNS lookup is on, they fall through to
				// the default branch. The exporter and interface labels are reached directly even
				// though they come after default.
				switch (tabPanelView.getTabPanelView()) {

				case "user_id":
					
				case "subnet":

				case "set":

				case "overview":

				case "host":
					// check if the hosts are unresolved
					if (!ReverseDNSConfigurationProvider.getInstance().shouldReverseDNSlookup()) {
						// The raw key is used as ipHost here.
						row.put(tabPanelView.name(), rowEntry.getKey());
						row.put(COLOR, ColorsUtil.getColor(currentNativeKey, rowEntry.getKey(), request));
						row.put("ipHost", rowEntry.getKey());

						values = rowEntry.getValue();
						
						for (Entry<TableHeaders, Double> entry : values.entrySet()) {
							row.put(entry.getKey().name(), entry.getValue().toString());
						}
						result.add(row);
						// The flag code is put after the row was added to result; since the list
						// holds the same map, it still appears in the output.
						WhoisService whoIsService = new WhoisService();
						String flagCode = whoIsService.getFlagCode(rowEntry.getKey());
						row.put("flagCode", flagCode);
						break;
					}
				case "conversation":

				case "port":

				case "protocol":

				case "tos":

				case "as":

				default:

					// Every header value is stored as its Double string, e.g. 1234.0 becomes
					// "1234.0".
					row.put(tabPanelView.name(),rowEntry.getKey());
					row.put(COLOR, ColorsUtil.getColor(currentNativeKey, rowEntry.getKey(), request));
					values = rowEntry.getValue();
					
					for (Entry<TableHeaders, Double> entry : values.entrySet()) {
						row.put(entry.getKey().name(), entry.getValue().toString());
					}
					result.add(row);
					break;
				
					
				case "exporter": {
					fullName = rowEntry.getKey();
					// The exporter name is the trimmed text before the first "[".
					splitArray = fullName.split("\\[");
					databaseName = splitArray[0].trim();

					String queryExporterName = "";
					// This Others/Total check is exact and case-sensitive, unlike the one above.
					// With reverse DNS off, the name is parsed as an IP address and the cached
					// device's display text, up to its "[", becomes the name to query.
					if ( !(fullName.equals("Others") || fullName.equals("Total")) ) {
						if (!ReverseDNSConfigurationProvider.getInstance().shouldReverseDNSlookup()) {
							IPAddress expIp = IPAddressFactory.createAddress(databaseName);
							String[] split = ExporterInterfaceCache.get().getDevice(expIp).getDisplayText().split("\\[");
							queryExporterName = split[0].trim();
						}
					}
					
					String exporterName = "";
					if (ReverseDNSConfigurationProvider.getInstance().shouldReverseDNSlookup()) {
						exporterName = databaseName;
					} else {
						exporterName = queryExporterName;
					}
					// Looks up the device id by exporter name. If several rows match, the last one
					// wins; if none match, id stays empty.
					query = "SELECT id_device FROM device.device\n" +
							"WHERE name = ?;";

					try {
						connection = em.unwrap(Connection.class);

						PreparedStatement statement =  connection.prepareStatement(query);
						statement.setString(1, exporterName);
						ResultSet rs =  statement.executeQuery(); 

						while (rs.next()) {	
							id = String.valueOf(rs.getInt("id_device"));
						}					 
					} catch (Exception e){ 
						e.printStackTrace(); 
					} finally {
						// Closed after each lookup; the next row unwraps a connection again.
						connection.close();
					}

					row.put(tabPanelView.name(), rowEntry.getKey());
					row.put(COLOR, ColorsUtil.getColor(currentNativeKey, rowEntry.getKey(), request));
					// idParent holds the device id, or an empty string if no device was found.
					row.put("idParent", id);

					values = rowEntry.getValue();
					
					for (Entry<TableHeaders, Double> entry : values.entrySet()) {
						row.put(entry.getKey().name(), entry.getValue().toString());
					}
					result.add(row);
					break;
				}
					
				case "interface":

					String idExporter = "";
					String idInterface = "";
					String snmpIndex = "";
					String interfaceName = null;
					String displayName = rowEntry.getKey();
					
					if (fullName.contains(":")) {						
						splitArray = fullName.split(":");
						
						if ( fullName.indexOf("[") > -1 ) {
							String[] exporterSplit = splitArray[0].split("\\[");
							
							databaseName = exporterSplit[0].trim();
							interfaceName = splitArray[splitArray.length-1];
						} else {
							interfaceName = splitArray[splitArray.length-1];
							// Pattern.quote makes regex characters in an interface name match
							// literally.
							databaseName = fullName.split(Pattern.quote("::" + interfaceName))[0];
						}
						
						String queryExporter = "";
						
						String queryExporterName = "";
						if ( !(fullName.equals("Others") || fullName.equals("Total")) ) {
							if (!ReverseDNSConfigurationProvider.getInstance().shouldReverseDNSlookup()) {
								IPAddress expIp = IPAddressFactory.createAddress(databaseName);
								String[] split = ExporterInterfaceCache.get().getDevice(expIp).getDisplayText().split("\\[");
								queryExporterName = split[0].trim();
							}
						}
						
						String exporterName = "";
						if (ReverseDNSConfigurationProvider.getInstance().shouldReverseDNSlookup()) {
							exporterName = databaseName;
						} else {
							exporterName = queryExporterName;
						}
						
						queryExporter = "SELECT id_device FROM device.device\n" +
								"WHERE name = ?;";
						
						// Finds the interface by name within the device of the given name. If
						// several rows match, the last row supplies both idInterface and
						// snmpIndex.
						query = "SELECT id_subdevice, index FROM device.subdevice\n" + 
								"WHERE name = ? AND id_device =\n" + 
								"	   (SELECT id_device\n" + 
								"		FROM device.device\n" + 
								"		WHERE name = ?\n" + 
								"		);"; 
						

						try {
							connection = em.unwrap(Connection.class);

							PreparedStatement exporterStatement =  connection.prepareStatement(queryExporter);
							exporterStatement.setString(1, exporterName);
							ResultSet rs =  exporterStatement.executeQuery(); 

							while (rs.next()) {	
								idExporter = String.valueOf(rs.getInt("id_device"));
							}

							PreparedStatement interfaceStatement =  connection.prepareStatement(query);
							interfaceStatement.setString(1, interfaceName);
							interfaceStatement.setString(2, exporterName);
							rs =  interfaceStatement.executeQuery(); 

							while (rs.next()) {	
								idInterface = String.valueOf(rs.getInt("id_subdevice"));
								snmpIndex = String.valueOf(rs.getLong("index"));
							}

						}catch (Exception e){ 
							e.printStackTrace(); 
						} finally {
							connection.close();
						}	
						
					} 
					
					// For an Exporter configuration, the request's first id is an exporter address
					// and the whole row key is used as the interface name. Earlier ids are
					// overwritten only when this query returns rows.
					if (request.getConfigurationType().toString().equals("Exporter")) {
						IPAddress expIp = IPAddressFactory.createAddress(request.getFirstId());
						String expName = ExporterInterfaceCache.get().getDevice(expIp).getDisplayText().split("\\[")[0].trim();
					
						String queryExporter = "SELECT id_device FROM device.device\n" +
								"WHERE name = ?;";
							
						query = "SELECT id_subdevice, index FROM device.subdevice\n" + 
								"WHERE name = ? AND id_device =\n" + 
								"	   (SELECT id_device\n" + 
								"		FROM device.device\n" + 
								"		WHERE name = ?\n" + 
								"		);"; 
						
						try {
							connection = em.unwrap(Connection.class);

							PreparedStatement exporterStatement =  connection.prepareStatement(queryExporter);
							exporterStatement.setString(1, expName);
							ResultSet rs =  exporterStatement.executeQuery(); 

							while (rs.next()) {	
								idExporter = String.valueOf(rs.getInt("id_device"));
							}

							PreparedStatement interfaceStatement =  connection.prepareStatement(query);
							interfaceStatement.setString(1, fullName);
							interfaceStatement.setString(2, expName);
							rs =  interfaceStatement.executeQuery(); 

							while (rs.next()) {	
								idInterface = String.valueOf(rs.getInt("id_subdevice"));
								snmpIndex = String.valueOf(rs.getLong("index"));
							}

						}catch (Exception e){ 
							e.printStackTrace(); 
						} finally {
							connection.close();
						}
					}
							
					row.put(tabPanelView.name(),displayName);
					row.put(COLOR, ColorsUtil.getColor(currentNativeKey, rowEntry.getKey(), request));
					// idParent and idChild are set only when one of the lookups above ran;
					// otherwise they are absent rather than empty.
					if (fullName.contains(":") || request.getConfigurationType().toString().equals("Exporter")) {
						row.put("idParent", idExporter);
						row.put("idChild", idInterface);
					}
					
					// The SNMP index is exposed only for Exporter or ALL_INTERFACES
					// configurations.
					if (request.getConfigurationType().toString().equals("Exporter") || request.getConfigurationType().equals(ConfigurationType.ALL_INTERFACES)) {						
						row.put(SNMP_INDEX, snmpIndex);
					}
					
					values = rowEntry.getValue();
					
					for (Entry<TableHeaders, Double> entry : values.entrySet()) {
						row.put(entry.getKey().name(), entry.getValue().toString());
					}
					result.add(row);
					break;
				}

				// Only non-default rows advance index, so OTHERS and TOTAL do not use up entries
				// from keys.
				if (!isDefaultFieldMatched) {
					index++;
				}

			}
			// Closed here on success; the finally block below covers exceptions.
			em.close();

			// reordering the others and total rows to the end
			Map<String, String> toDeleteOthers = null;
			Map<String, String> toDeleteTotal = null;
			int toDeleteOthersIndex = -1;
			int toDeleteTotalIndex = -1;
			
			// Records the position of the last OTHERS row and the last TOTAL row in result.
			int i = 0;
			for (Map<String, String> row : result) { 
				
				String isDefaultField = row.get(IS_DEFAULT_FIELD);
				String whichField = row.get(DEFAULT_FIELD);
				
				if (isDefaultField != null && whichField != null) {
					if (isDefaultField.equals("true") && whichField.equals("OTHERS")) {
						toDeleteOthers = result.get(i);
						toDeleteOthersIndex = i;
					}
					if (isDefaultField.equals("true") && whichField.equals("TOTAL")) {
						toDeleteTotal = result.get(i);
						toDeleteTotalIndex = i;
					}	
				}
				
				i++;
			}
			
			if (toDeleteOthers != null) {
				result.remove(toDeleteOthersIndex);
				// Removing OTHERS first shifts a later TOTAL one place left. For example, with
				// OTHERS at 2 and TOTAL at 5, TOTAL sits at 4 after the first removal.
				if (toDeleteOthersIndex < toDeleteTotalIndex) {
					toDeleteTotalIndex--;
				}
				
			}
			
			if (toDeleteTotal != null) {
				result.remove(toDeleteTotalIndex);
			}
			// OTHERS is appended before TOTAL, so TOTAL always ends up last.
			if (toDeleteOthers != null) {
				result.add(toDeleteOthers);
			}
			if (toDeleteTotal != null) {
				result.add(toDeleteTotal);
			}
	
			// Serializes the list of maps as a JSON array of objects.
			return mapper.writer().writeValueAsString(result);

		} catch (Exception e) {
			// Any exception not handled by an inner catch lands here, and the method then returns
			// null.
			logger.fatal("ERROR in table presenter");
			e.printStackTrace();
		} finally {
			if (em != null && em.isOpen()) {
				em.close();
			}
		}

		return null;

	}

}
