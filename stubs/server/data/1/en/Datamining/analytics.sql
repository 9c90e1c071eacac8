-- Schema of the template analytics.db beside it (built with: sqlite3 analytics.db < analytics.sql).
-- AnalyticsDatabase copies the template and writes each event to its own table plus one
-- AbstractEvent row (eventId = the event table's id, eventType 0 user, 1 generic, 2 location).
-- AUTOINCREMENT keeps ids from being reused, since rows are deleted by id once uploaded.
PRAGMA page_size = 512;
CREATE TABLE AbstractEvent (eventId INTEGER NOT NULL, eventType INTEGER NOT NULL, requestId INTEGER);
CREATE TABLE UserEvent (id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, guid TEXT, version TEXT,
	apiVersion TEXT, siteId INTEGER, applicationVersion INTEGER, language TEXT, platform TEXT, osVersion TEXT,
	resolution TEXT, carrier TEXT, network TEXT, deviceName TEXT, modelName TEXT);
CREATE TABLE GenericEvent (id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, guid TEXT, type TEXT,
	string1 TEXT, string2 TEXT, double1 REAL, double2 REAL, int1 INTEGER, int2 INTEGER);
CREATE TABLE Position (id INTEGER PRIMARY KEY AUTOINCREMENT, x REAL, y REAL, mapId INTEGER, genericEventId INTEGER);
CREATE TABLE LocationEvent (id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, guid TEXT, x REAL, y REAL,
	mapId INTEGER, accuracy REAL, azimuth REAL, flags INTEGER);
