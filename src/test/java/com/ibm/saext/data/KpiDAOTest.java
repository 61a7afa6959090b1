/*
 * Checks which instances KpiDAO.getAlarms returns for task 1 at the sample timestamp, first with
 * the definition's own aggregator and then with it switched.
 */
package com.ibm.saext.data;

import static com.ibm.saext.TestDb.sampleTstamp;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class KpiDAOTest {

	/**
	 * Gives e.g. "[102, 103]" in the list's own order, so the assertions also fix the order of the
	 * returned payloads.
	 */
	private static String instanceIds(List alarms) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Iterator it = alarms.iterator(); it.hasNext();)
			ids.add(((ExternalPayload) it.next()).getInstanceId());
		return ids.toString();
	}

	@Test
	public void hardFailValueReachesTheKpiProceduresForAggregator5Only() throws Exception {
		// Instance 103 of the sample task reaches its hard-fail tag but stays within the threshold.
		SADefinition def = SADefinitionDAO.getSoftAlarmInfo(1, sampleTstamp(), 300);
		assertEquals(SADefinition.STDDEVII_AGGREGATOR, def.getAggregatorId());
		assertEquals("[102, 103]", instanceIds(KpiDAO.getAlarms(def)));

		def.setAggregatorId(SADefinition.STDDEVI_AGGREGATOR);
		assertEquals("[102]", instanceIds(KpiDAO.getAlarms(def)));
	}
}
