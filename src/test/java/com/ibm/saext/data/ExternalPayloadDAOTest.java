/*
 * Checks that enqueueing and then saving 51 payloads for task 1's definition writes one
 * alarm_queue row and one saext_alarm row per payload, with the shared connection rolled back
 * after each test.
 */
package com.ibm.saext.data;

import static com.ibm.saext.TestDb.rows;
import static com.ibm.saext.TestDb.sampleTstamp;
import static org.junit.Assert.assertEquals;

import com.ibm.saext.general.DBConnection;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class ExternalPayloadDAOTest {

	/**
	 * Runs after every test, so rows the DAO calls left uncommitted on the shared connection are
	 * discarded.
	 */
	@After
	public void rollback() throws SQLException {
		DBConnection.getInstance().getSharedConnection().rollback();
	}

	@Test
	public void enqueueAndSaveSendFullBatchesAndTheLeftover() throws Exception {
		SADefinition def = SADefinitionDAO.getSoftAlarmInfo(1, sampleTstamp(), 300);
		// A timestamp apart from the runs' rows.
		def.setTimestamp(new Timestamp(0));
		List alarms = new ArrayList();
		for (int i = 0; i < 51; i++) {
			ExternalPayload alarm = new ExternalPayload();
			alarm.setInstanceId(i);
			alarms.add(alarm);
		}
		ExternalPayloadDAO.enqueueAlarms(alarms, def);
		ExternalPayloadDAO.saveAlarms(alarms, def);
		// The epoch timestamp set above is the only one before 2000, so these counts see just this
		// test's rows and must equal the 51 payloads.
		assertEquals("51", rows("SELECT count(*) FROM alarm_queue WHERE tstamp < '2000-01-01'"));
		assertEquals("51", rows("SELECT count(*) FROM saext_alarm WHERE tstamp < '2000-01-01'"));
	}
}
