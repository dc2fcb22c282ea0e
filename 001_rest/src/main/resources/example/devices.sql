-- Exporters and interfaces of the example flows (raw_data_flows.ndjson). It can be applied again.
INSERT INTO device.device (id_device, name, address, description) VALUES
	(9001, 'edge-router', '10.0.0.1', 'Edge router, main office'),
	(9002, 'core-switch', '10.0.0.2', 'Core switch, main office'),
	(9003, 'branch-router', '10.0.0.3', 'Branch office router')
ON CONFLICT (id_device) DO UPDATE SET name = EXCLUDED.name, address = EXCLUDED.address, description = EXCLUDED.description;
INSERT INTO device.subdevice (id_subdevice, id_device, index, name, description) VALUES
	(90011, 9001, 1, 'Gi0/1', 'LAN uplink'),
	(90012, 9001, 2, 'Gi0/2', 'Internet (ISP A)'),
	(90013, 9001, 3, 'Gi0/3', 'DMZ'),
	(90021, 9002, 10, 'Vlan10', 'Users'),
	(90022, 9002, 20, 'Vlan20', 'Servers'),
	(90023, 9002, 30, 'Vlan30', 'Voice'),
	(90031, 9003, 1, 'Fa0/0', 'Branch LAN'),
	(90032, 9003, 2, 'Fa0/1', 'Internet (ISP B)'),
	(90033, 9003, 3, 'Tunnel0', 'VPN to main office')
ON CONFLICT (id_subdevice) DO UPDATE SET id_device = EXCLUDED.id_device, index = EXCLUDED.index, name = EXCLUDED.name, description = EXCLUDED.description;
-- Traffic patterns (one by address with an excluded host, one by service), two subnets, and a subnet set
-- holding the users' subnet plus a child set that holds the servers' subnet.
INSERT INTO netflow.pattern (id_pattern, name) VALUES (701, 'Office LAN'), (702, 'Web')
ON CONFLICT (id_pattern) DO UPDATE SET name = EXCLUDED.name;
INSERT INTO netflow.pattern_criteria (id_pattern_criteria, id_pattern, type, criteria) VALUES
	(7011, 701, 'ADDRESS', '192.168.10.0/24; 192.168.20.0/24; !192.168.20.6 # %'),
	(7021, 702, 'SERVICE', '%;443 # %;80')
ON CONFLICT (id_pattern_criteria) DO UPDATE SET id_pattern = EXCLUDED.id_pattern, type = EXCLUDED.type, criteria = EXCLUDED.criteria;
INSERT INTO netflow.subnet (id_subnet, name, address) VALUES (711, 'Users', '192.168.10.0/24'), (712, 'Servers', '192.168.20.0/24')
ON CONFLICT (id_subnet) DO UPDATE SET name = EXCLUDED.name, address = EXCLUDED.address;
INSERT INTO netflow.subnet_set (id_subnet_set, name, id_parent) VALUES (721, 'Main office', NULL), (722, 'Server farm', 721)
ON CONFLICT (id_subnet_set) DO UPDATE SET name = EXCLUDED.name, id_parent = EXCLUDED.id_parent;
INSERT INTO netflow.subnet_set_member (id_subnet_set, id_subnet) VALUES (721, 711), (722, 712) ON CONFLICT DO NOTHING;
-- End users of two domains; 192.168.10.12 passes from bob (office.example) to carol (branch.example)
-- at 2024-05-01 10:45 UTC.
DELETE FROM enduser.user_mapping WHERE domain IN ('office.example', 'branch.example');
INSERT INTO enduser.user_mapping (username, domain, address, valid_from, valid_to) VALUES
	('alice', 'office.example', '192.168.10.11', '2024-04-01 00:00:00+00', NULL),
	('bob', 'office.example', '192.168.10.12', '2024-04-01 00:00:00+00', '2024-05-01 10:45:00+00'),
	('carol', 'branch.example', '192.168.50.21', '2024-04-01 00:00:00+00', NULL),
	('carol', 'branch.example', '192.168.10.12', '2024-05-01 10:45:00+00', NULL);
-- Exporter tags.
INSERT INTO device.tag (id_device, tag) VALUES (9001, 'main-office'), (9002, 'main-office'), (9003, 'branch') ON CONFLICT DO NOTHING;
-- Alarms as the alarm engine (not in these sources) stores them, alarm_time in epoch milliseconds:
-- 10.0.0.1 (its protocol and host views, and its interface 2) and 10.0.0.2, 2024-05-01 10:00 to 11:00 UTC.
INSERT INTO event.alarm (id_alarm, alarm_time, node_type, node_first_id, interface_snmp, view, severity, message, value) VALUES
	(9101, 1714557600000, 'EXPORTER', '10.0.0.1', NULL, 'protocol', 'major', 'TCP volume above 1 MB in 5 minutes', 1250000),
	(9102, 1714558800000, 'INTERFACE', '10.0.0.1', 2, 'host', 'minor', 'Host 192.168.10.11 above 500 kB in 5 minutes', 610000),
	(9103, 1714560000000, 'EXPORTER', '10.0.0.1', NULL, 'host', 'critical', 'Host 192.168.10.12 above 1 MB in 5 minutes', 1800000),
	(9104, 1714561200000, 'EXPORTER', '10.0.0.2', NULL, 'protocol', 'major', 'UDP volume above 1 MB in 5 minutes', 1100000)
ON CONFLICT (id_alarm) DO NOTHING;
