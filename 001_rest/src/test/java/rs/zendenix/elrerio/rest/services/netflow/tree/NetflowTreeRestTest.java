/*
 * Writes a small device, user mapping, pattern, subnet and subnet set configuration with sql once
 * for the class, then reads the netflow/tree/structure trees. node finds a node by id in one array
 * level, and children lists each child as type:id in answer order, so tests can assert both
 * membership and ordering.
 */
package rs.zendenix.elrerio.rest.services.netflow.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.ws.rs.client.Invocation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rs.zendenix.elrerio.rest.RestTestBase;

class NetflowTreeRestTest extends RestTestBase {

	@BeforeAll
	static void configuration() throws Exception {
		// Deleting before inserting lets the class rerun against the same database.
		sql("DELETE FROM device.device WHERE id_device IN (10010, 10011)");
		sql("INSERT INTO device.device (id_device, name, address) VALUES (10010, 'tree-a', '10.255.10.1'), (10011, 'tree-b', '10.255.10.2')");
		// eth2 is inserted before eth1, yet the interfaces test expects INTERFACE:1 then
		// INTERFACE:2, so children come back ordered by index rather than by insert order.
		sql("INSERT INTO device.subdevice (id_device, index, name) VALUES (10010, 2, 'eth2'), (10010, 1, 'eth1')");
		sql("DELETE FROM enduser.user_mapping WHERE domain = 'tree-domain'");
		// tree-alice has two addresses but is expected once among the domain's children, listed
		// before tree-bob although inserted after him.
		sql("INSERT INTO enduser.user_mapping (username, domain, address, valid_from) VALUES ('tree-bob', 'tree-domain', '10.255.10.9', now()),"
				+ " ('tree-alice', 'tree-domain', '10.255.10.7', now()), ('tree-alice', 'tree-domain', '10.255.10.8', now())");
		sql("DELETE FROM netflow.pattern WHERE id_pattern = 10010");
		sql("INSERT INTO netflow.pattern (id_pattern, name) VALUES (10010, 'tree-web')");
		sql("DELETE FROM netflow.subnet_set WHERE id_subnet_set IN (10010, 10011)");
		sql("DELETE FROM netflow.subnet WHERE id_subnet IN (10010, 10011)");
		sql("INSERT INTO netflow.subnet (id_subnet, name, address) VALUES (10010, 'tree-lan', '10.255.10.0/24'), (10011, 'tree-dmz', '10.255.11.0/24')");
		sql("INSERT INTO netflow.subnet_set (id_subnet_set, name, id_parent) VALUES (10010, 'tree-office', NULL), (10011, 'tree-floor', 10010)");
		// The column order is set, then subnet: set 10011 holds subnet 10010 and set 10010 holds
		// subnet 10011, which the subnet set test reads back.
		sql("INSERT INTO netflow.subnet_set_member VALUES (10011, 10010), (10010, 10011)");
	}

	private JSONArray tree(String path) {
		return new JSONArray(target("netflow/tree/structure" + path).request().get(String.class));
	}

	private Invocation.Builder type(String type) {
		return target("netflow/tree/structure").queryParam("type", type).request();
	}

	/** The node with that id, or null. */
	private static JSONObject node(JSONArray nodes, String id) {
		for (int i = 0; i < nodes.length(); i++) {
			// getString throws if a node has no id, so every node in the answer must carry one.
			if (nodes.getJSONObject(i).getString("id").equals(id)) {
				return nodes.getJSONObject(i);
			}
		}
		return null;
	}

	/** type:id of each child. */
	private static List<String> children(JSONObject node) {
		List<String> children = new ArrayList<>();
		JSONArray nodes = node.getJSONArray("children");
		for (int i = 0; i < nodes.length(); i++) {
			children.add(nodes.getJSONObject(i).getString("type") + ":" + nodes.getJSONObject(i).getString("id"));
		}
		return children;
	}

	@Test
	void interfacesAreTheExportersWithTheirInterfaces() {
		JSONArray tree = tree("/all/interfaces");
		assertEquals("tree-a", node(tree, "10.255.10.1").getString("name"));
		assertEquals(List.of("INTERFACE:1", "INTERFACE:2"), children(node(tree, "10.255.10.1")));
		assertEquals(List.of(), children(node(tree, "10.255.10.2")));
	}

	@Test
	void usersAreTheDomainsWithTheirUsers() {
		assertEquals(List.of("END_USER:tree-alice", "END_USER:tree-bob"), children(node(tree("/all/users"), "tree-domain")));
	}

	@Test
	void patternsAndSubnetsAreFlatLists() {
		assertEquals("tree-web", node(tree("/all/patterns"), "10010").getString("name"));
		assertEquals("tree-dmz", node(tree("/all/subnets"), "10011").getString("name"));
	}

	@Test
	void subnetSetsHoldTheirChildSetsAndSubnets() {
		JSONArray tree = tree("/all/subnetsets");
		// Set 10011 has a parent, so it appears only under 10010 and not at the top level.
		assertEquals(null, node(tree, "10011"));
		JSONObject office = node(tree, "10010");
		// Within a set, child sets are listed before subnets.
		assertEquals(List.of("SUBNET_SET:10011", "SUBNET:10011"), children(office));
		assertEquals(List.of("SUBNET:10010"), children(node(office.getJSONArray("children"), "10011")));
	}

	@Test
	void allHoldsTheFiveTreesAndTypeNamesOneOrNone() {
		JSONObject all = new JSONObject(target("netflow/tree/structure/all").request().get(String.class));
		// The all answer is one object keyed by the five type names, each holding that type's
		// tree.
		assertEquals(Set.of("INTERFACE", "END_USER", "PATTERN", "SUBNET", "SUBNET_SET"), all.keySet());
		assertEquals("tree-web", node(all.getJSONArray("PATTERN"), "10010").getString("name"));
		assertEquals("tree-web", node(new JSONArray(type("PATTERN").get(String.class)), "10010").getString("name"));
		// EXPORTER is not one of the five tree types, and like a request without type it answers
		// an empty array.
		assertEquals("[]", type("EXPORTER").get(String.class));
		assertEquals("[]", target("netflow/tree/structure").request().get(String.class));
		// not a constant name: Jersey's 404 for the parameter, which the Throwable mapper keeps
		assertEquals(404, type("pattern").get().getStatus());
	}
}
