/*
 * Runs ExternalSoftAlarmer as a separate java process and checks its exit code, its output and
 * log, and the rows it leaves in alarm_queue and saext_alarm. run stores the child's merged output
 * in _output, which the assertions pass as their failure message. The child uses its own
 * connection, so tests commit setup and compare only what the child committed.
 */
package com.ibm.saext.main;

import static com.ibm.saext.TestDb.SAMPLE_TSTAMP;
import static com.ibm.saext.TestDb.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.saext.general.DBConnection;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs main in a child JVM, since it ends in System.exit, with the -D settings surefire gives
 * this one.
 */
public class ExternalSoftAlarmerTest {
	/**
	 * Handed to the child as -Dlog.dir unless a test passes another directory.
	 */
	private static final String LOG_DIR = System.getProperty("log.dir");
	/**
	 * One space-joined line per queued alarm, ordered by cell_id so the ";"-joined result is
	 * stable.
	 */
	private static final String QUEUE_ROWS = "SELECT concat_ws(' ', tech, vendor, origin, location_area_code, cell_id,"
			+ " bsc_name, sector_name, severity, network_domain, current_value) FROM alarm_queue ORDER BY cell_id";
	private static final String SAVED_ROWS = "SELECT task_id || ' ' || instance_id FROM saext_alarm ORDER BY instance_id";

	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();
	private String _output;

	/**
	 * Returns the child's exit code; its output is read to the end before waitFor, so the child
	 * never stalls on a full pipe.
	 */
	private int run(String logDir, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "-Dlog.dir=" + logDir));
		// Copies this JVM's database and conf.dir settings so the child reaches the same database.
		for (String name : new String[] { "db.user", "db.pass", "db.host", "db.name", "db.listener.port", "conf.dir" })
			cmd.add("-D" + name + "=" + System.getProperty(name));
		cmd.add(ExternalSoftAlarmer.class.getName());
		cmd.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// The \A delimiter makes next() return the whole stream up to end of input.
		_output = new Scanner(process.getInputStream()).useDelimiter("\\A").next();
		return process.waitFor();
	}

	@Test
	public void alarmRunCommitsEachAlarmWithItsLocationAndANormalTaskNone() throws Exception {
		Connection conn = DBConnection.getInstance().getSharedConnection();
		// Committed so the child process sees empty tables.
		conn.createStatement().executeUpdate("DELETE FROM alarm_queue; DELETE FROM saext_alarm");
		conn.commit();

		assertEquals(_output, 0, run(LOG_DIR, "-taskid", "1", "-tstamp", SAMPLE_TSTAMP, "-dataPeriodSecs", "300"));
		assertEquals("GSM GENERIC SAEXT 3001 12 BSC_NORTH N2 MAJOR RAN 50;GSM GENERIC SAEXT 3002 21 BSC_SOUTH S1 MAJOR RAN 90",
				rows(QUEUE_ROWS));
		assertEquals("1 102;1 103", rows(SAVED_ROWS));
		assertEquals("0", rows("SELECT count(*) FROM kpi_sample WHERE definition_id = 1 AND tstamp < '2026-11-24'"));

		// A second task at the same timestamp must leave the saved rows unchanged and the queue at
		// two rows.
		assertEquals(_output, 0, run(LOG_DIR, "-taskid", "2", "-tstamp", SAMPLE_TSTAMP, "-dataPeriodSecs", "300"));
		assertEquals("1 102;1 103", rows(SAVED_ROWS));
		assertEquals(2, rows(QUEUE_ROWS).split(";").length);
	}

	@Test
	public void missingOptionPrintsUsageAndExits1() throws Exception {
		assertEquals(1, run(LOG_DIR, "-taskid", "1", "-dataPeriodSecs", "300"));
		assertTrue(_output, _output.contains("usage: ExternalSoftAlarmer"));
	}

	@Test
	public void runLogsToTodaysFileAndUnwritableLogDirExits5() throws Exception {
		File logDir = _tmp.newFolder();
		run(logDir.getPath(), "-taskid", "1");
		File log = new File(logDir, "sa.log." + new SimpleDateFormat("yyyy.MM.dd").format(new Date()));
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Missing required options: tstamp, dataPeriodSecs"));

		// A path under a plain file cannot become a directory, which gives exit code 5.
		assertEquals(5, run(_tmp.newFile().getPath() + "/logs", "-taskid", "1"));
	}

	@Test
	public void taskWithoutDefinitionExits1AndCommitsNothing() throws Exception {
		// Snapshot of both tables, compared after the run to show nothing was committed.
		String before = rows(SAVED_ROWS) + rows(QUEUE_ROWS);
		assertEquals(1, run(LOG_DIR, "-taskid", "99", "-tstamp", SAMPLE_TSTAMP, "-dataPeriodSecs", "300"));
		assertEquals(before, rows(SAVED_ROWS) + rows(QUEUE_ROWS));
	}
}
