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
