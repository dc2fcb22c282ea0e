-- The configuration database. Apply with: psql -f schema.sql (it can be applied again).
CREATE SCHEMA IF NOT EXISTS device;

CREATE TABLE IF NOT EXISTS device.device (
	id_device bigserial PRIMARY KEY,
	name text NOT NULL,
	address text NOT NULL UNIQUE,
	description text
);

CREATE TABLE IF NOT EXISTS device.subdevice (
	id_subdevice bigserial PRIMARY KEY,
	id_device bigint NOT NULL REFERENCES device.device ON DELETE CASCADE,
	index bigint NOT NULL,
	name text NOT NULL,
	description text
);

CREATE SCHEMA IF NOT EXISTS system;

CREATE TABLE IF NOT EXISTS system.property (
	category text NOT NULL,
	name text NOT NULL,
	value text,
	PRIMARY KEY (category, name)
);

-- Which user of which domain had which address, from valid_from (included) to valid_to (excluded; NULL: still has it).
CREATE SCHEMA IF NOT EXISTS enduser;

CREATE TABLE IF NOT EXISTS enduser.user_mapping (
	username text NOT NULL,
	domain text NOT NULL,
	address text NOT NULL,
	valid_from timestamptz NOT NULL,
	valid_to timestamptz
);

-- The tags of an exporter.
CREATE TABLE IF NOT EXISTS device.tag (
	id_device bigint NOT NULL REFERENCES device.device ON DELETE CASCADE,
	tag text NOT NULL,
	PRIMARY KEY (id_device, tag)
);

-- Alarms raised by the alarm engine (not in these sources), per tree node. alarm_time is epoch milliseconds.
CREATE SCHEMA IF NOT EXISTS event;

CREATE TABLE IF NOT EXISTS event.alarm (
	id_alarm bigserial PRIMARY KEY,
	alarm_time bigint NOT NULL,
	node_type text NOT NULL,
	node_first_id text,
	node_second_id text,
	interface_snmp integer,
	view text,
	patterns_tab text,
	severity text,
	message text,
	value double precision
);

-- Traffic patterns with their criteria, subnets, subnet sets (tree of sets, each holding subnets).
CREATE SCHEMA IF NOT EXISTS netflow;

CREATE TABLE IF NOT EXISTS netflow.pattern (
	id_pattern bigserial PRIMARY KEY,
	name text NOT NULL
);

-- type: ADDRESS, EXPORTER, NEXT_HOP, SERVICE, AS, QOS or PROTOCOL; criteria: the criterion string of that type.
CREATE TABLE IF NOT EXISTS netflow.pattern_criteria (
	id_pattern_criteria bigserial PRIMARY KEY,
	id_pattern bigint NOT NULL REFERENCES netflow.pattern ON DELETE CASCADE,
	type text NOT NULL,
	criteria text NOT NULL
);

-- address: a.b.c.d/len
CREATE TABLE IF NOT EXISTS netflow.subnet (
	id_subnet bigserial PRIMARY KEY,
	name text NOT NULL,
	address text NOT NULL
);

CREATE TABLE IF NOT EXISTS netflow.subnet_set (
	id_subnet_set bigserial PRIMARY KEY,
	name text NOT NULL,
	id_parent bigint REFERENCES netflow.subnet_set ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS netflow.subnet_set_member (
	id_subnet_set bigint NOT NULL REFERENCES netflow.subnet_set ON DELETE CASCADE,
	id_subnet bigint NOT NULL REFERENCES netflow.subnet ON DELETE CASCADE,
	PRIMARY KEY (id_subnet_set, id_subnet)
);

-- Dashboards and their charts. endpoint: the report endpoint of this program (below rest/) that gives a
-- chart's data, with its query but without fromTime/toTime; position: its place on the dashboard.
CREATE SCHEMA IF NOT EXISTS dashboard;

CREATE TABLE IF NOT EXISTS dashboard.dashboard (
	id_dashboard bigint PRIMARY KEY,
	name text NOT NULL,
	is_default boolean NOT NULL DEFAULT false
);

CREATE TABLE IF NOT EXISTS dashboard.chart (
	id_dashboard bigint NOT NULL REFERENCES dashboard.dashboard ON DELETE CASCADE,
	position integer NOT NULL,
	title text NOT NULL,
	endpoint text NOT NULL,
	PRIMARY KEY (id_dashboard, position)
);

INSERT INTO dashboard.dashboard (id_dashboard, name, is_default) VALUES (1, 'Default', true) ON CONFLICT DO NOTHING;
INSERT INTO dashboard.chart (id_dashboard, position, title, endpoint) VALUES
	(1, 0, 'Throughput of all exporters (bits/s)', 'netflow/allExportersAndInterfaces/allExporters/bits/throughput/chart'),
	(1, 1, 'Volume per exporter (bits)', 'netflow/allExportersAndInterfaces/allExporters/bits/volume/chart')
ON CONFLICT DO NOTHING;

-- Report schedules, sent by e-mail each period by a scheduler outside these sources. A dashboard's
-- schedule names its dashboard; a netflow report's schedule holds the view parameters of its node.
CREATE SCHEMA IF NOT EXISTS report;

CREATE TABLE IF NOT EXISTS report.schedule (
	id_schedule bigserial PRIMARY KEY,
	name text NOT NULL,
	period text NOT NULL,
	email_subject text,
	email_body text,
	recipients text NOT NULL,
	attachment_name text,
	id_dashboard bigint REFERENCES dashboard.dashboard ON DELETE CASCADE,
	language text,
	node_type text,
	view text,
	node_first_id text,
	node_second_id text,
	measure text,
	unit text,
	patterns_tab text,
	compare boolean,
	is_stepped boolean,
	is_others_disabled boolean,
	graph_type text,
	traffic_type text
);

-- Shipped settings: the reverse-lookup switch and the raw data time window limits (unit, count).
INSERT INTO system.property (category, name, value) VALUES
	('netflow', 'REVERSE_DNS_LOOKUP', 'true'),
	('netflow', 'TIME_WINDOW_SUM_UNIT', 'DAY'),
	('netflow', 'MAXIMUM_TIME_WINDOW_SUM', '7'),
	('netflow', 'TIME_WINDOW_AGG_UNIT', 'DAY'),
	('netflow', 'MAXIMUM_TIME_WINDOW_AGG', '31')
ON CONFLICT DO NOTHING;
