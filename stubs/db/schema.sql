-- Stand-in for the program's Oracle schema and its PL/SQL package saext, in PostgreSQL: what the
-- program's SQL names, and one sample task. stubs/db/start.sh loads it into a fresh database.

CREATE TABLE wm_system_values_v (name varchar(64) PRIMARY KEY, value varchar(256));

CREATE TABLE sa_definition (
  id integer PRIMARY KEY, task_id integer NOT NULL, time_range_value integer NOT NULL,
  message varchar(512), aggregator_id integer NOT NULL,
  threshold_value double precision NOT NULL, severity varchar(32), name varchar(128), ne_type varchar(32));

CREATE TABLE kpi_sample (
  definition_id integer NOT NULL, instance_id integer NOT NULL, tstamp timestamp NOT NULL,
  value double precision NOT NULL);

CREATE TABLE instance_location (
  instance_id integer PRIMARY KEY, location_area_code integer, cell_id integer,
  bsc_name varchar(64), sector_name varchar(64));

CREATE TABLE alarm_queue (
  name varchar(128), tech varchar(64), ne_type varchar(32), tstamp timestamp, bsc_name varchar(64),
  sector_name varchar(64), vendor varchar(64), location_area_code varchar(16), cell_id varchar(16),
  origin varchar(64), current_value double precision, historical_avg double precision,
  historical_samples double precision, alarm_delta double precision,
  data_period_min double precision, severity varchar(32), network_domain varchar(64));

CREATE TABLE saext_alarm (tstamp timestamp, task_id integer, instance_id integer);

CREATE SCHEMA saext;

-- The task's definition, columns in the order SADefinitionDAO reads them.
CREATE FUNCTION saext.info(p_task_id integer, OUT c refcursor) AS $$
BEGIN
  OPEN c FOR SELECT id, time_range_value, message, aggregator_id, threshold_value, severity, name, ne_type
    FROM sa_definition WHERE task_id = p_task_id ORDER BY id;
END $$ LANGUAGE plpgsql;

-- Deletes the definition's samples older than the time range (in days) before the timestamp.
CREATE FUNCTION saext.clean(p_task_id integer, p_tstamp timestamp, p_definition_id integer,
    p_time_range integer, p_threshold double precision, p_hard_fail double precision) RETURNS void AS $$
  DELETE FROM kpi_sample
   WHERE definition_id = p_definition_id AND tstamp < p_tstamp - make_interval(days => p_time_range);
$$ LANGUAGE sql;

-- Each instance's sample at the timestamp against its earlier samples within the time range: an
-- alarm when it lies more than threshold standard deviations from their average, or at or beyond
-- the hard-fail value where one is given. Columns in the order KpiDAO.buildAlarm reads them.
CREATE FUNCTION saext.alarm(OUT c refcursor, p_task_id integer, p_tstamp timestamp,
    p_definition_id integer, p_time_range integer, p_threshold double precision,
    p_hard_fail double precision) AS $$
BEGIN
  OPEN c FOR
    SELECT cur.instance_id, cur.definition_id, cur.value, cur.value - h.average, h.average, h.samples
      FROM kpi_sample cur
      CROSS JOIN LATERAL (
        SELECT avg(s.value) AS average, stddev_pop(s.value) AS deviation, count(*) AS samples
          FROM kpi_sample s
         WHERE s.definition_id = cur.definition_id AND s.instance_id = cur.instance_id
           AND s.tstamp < p_tstamp AND s.tstamp >= p_tstamp - make_interval(days => p_time_range)) h
     WHERE cur.definition_id = p_definition_id AND cur.tstamp = p_tstamp
       AND (abs(cur.value - h.average) > p_threshold * h.deviation OR cur.value >= p_hard_fail)
     ORDER BY cur.instance_id;
END $$ LANGUAGE plpgsql;

-- The location procedure that SAEXT_ENRICH names.
CREATE FUNCTION saext.locate(p_instance_id integer, OUT location_area_code integer,
    OUT cell_id integer, OUT bsc_name varchar, OUT sector_name varchar) AS $$
  SELECT location_area_code, cell_id, bsc_name, sector_name
    FROM instance_location WHERE instance_id = p_instance_id;
$$ LANGUAGE sql;

-- Parameters in the order of ExternalPayloadDAO.enqueueAlarms.
CREATE PROCEDURE saext.enqueue(p_name varchar, p_tech varchar, p_ne_type varchar,
    p_tstamp timestamp, p_bsc_name varchar, p_sector_name varchar, p_vendor varchar,
    p_location_area_code varchar, p_cell_id varchar, p_origin varchar,
    p_current_value double precision, p_historical_avg double precision,
    p_historical_samples double precision, p_alarm_delta double precision,
    p_data_period_min double precision, p_severity varchar, p_network_domain varchar) AS $$
  INSERT INTO alarm_queue VALUES (p_name, p_tech, p_ne_type, p_tstamp, p_bsc_name, p_sector_name,
    p_vendor, p_location_area_code, p_cell_id, p_origin, p_current_value, p_historical_avg,
    p_historical_samples, p_alarm_delta, p_data_period_min, p_severity, p_network_domain);
$$ LANGUAGE sql;

INSERT INTO wm_system_values_v VALUES
  ('SAEXT_TECH', 'GSM'), ('SAEXT_VENDOR', 'GENERIC'), ('SAEXT_ORIGIN', 'SAEXT'),
  ('SAEXT_ENRICH', 'saext.locate'), ('SAEXT_TAG_HARDFAIL', '100'),
  ('SAEXT_TAG_NETWORKDOMAIN', 'CORE');

-- Sample task 1 at 2026-12-01 12:00: instance 102 jumps far from its history and 103 reaches the
-- hard-fail value of its message's tag (aggregator 5), while 101 stays normal. Task 2 (aggregator
-- 4) raises no alarm.
INSERT INTO sa_definition VALUES
  (1, 1, 7, 'Drop rate above normal\nTAG_NETWORKDOMAIN:RAN tag_hardfail:90', 5, 3, 'MAJOR', 'DROP_RATE', 'CELL'),
  (2, 2, 7, 'Traffic', 4, 3, 'MINOR', 'TRAFFIC', 'CELL');

INSERT INTO instance_location VALUES
  (101, 3001, 11, 'BSC_NORTH', 'N1'), (102, 3001, 12, 'BSC_NORTH', 'N2'),
  (103, 3002, 21, 'BSC_SOUTH', 'S1'), (201, 3002, 22, 'BSC_SOUTH', 'S2');

INSERT INTO kpi_sample
SELECT d, i, timestamp '2026-12-01 12:00' - h * interval '1 hour', base + spread * (h % 2)
  FROM (VALUES (1, 101, 10, 1), (1, 102, 10, 1), (1, 103, 60, 40), (2, 201, 20, 1)) AS k(d, i, base, spread),
       generate_series(1, 24) AS h;

INSERT INTO kpi_sample VALUES
  (1, 101, '2026-12-01 12:00', 10.5), (1, 102, '2026-12-01 12:00', 50),
  (1, 103, '2026-12-01 12:00', 90), (2, 201, '2026-12-01 12:00', 20.5),
  (1, 101, '2026-10-01 12:00', 500);
