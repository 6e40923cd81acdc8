-- Schema of the mmicalc database (PostgreSQL with PostGIS).
CREATE EXTENSION IF NOT EXISTS postgis;

-- Grid latitudes are stored positive (degrees south), longitudes positive east. latitude,
-- longitude and mmi are double precision because the queries bind doubles and compare them
-- for equality.
-- The increment matches the mapping's default allocation size of 50.
CREATE SEQUENCE RETURN_PERIOD_SEQ INCREMENT BY 50;
CREATE TABLE return_period (
    return_id integer PRIMARY KEY,
    latitude double precision NOT NULL,
    longitude double precision NOT NULL,
    mmi double precision NOT NULL,
    return_period real NOT NULL
);

-- Polygons in NZMG (SRID 27200).
CREATE TABLE soil_class (soil_class integer NOT NULL, the_geom geometry(Geometry, 27200));
CREATE TABLE liquefaction_potential (value integer NOT NULL, the_geom geometry(Geometry, 27200));
CREATE TABLE landslide_potential (value integer NOT NULL, the_geom geometry(Geometry, 27200));
