package com.ibm.saext.data;

import com.ibm.saext.general.DBConnection;
import com.ibm.saext.general.ExternalSoftAlarmException;
import com.watchmark.common.util.WmSqlUtil;
import com.watchmark.common.util.sql.PreparedStatementWrapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * <p>KPI DAO evaluates and cleans the KPI data of a soft-alarm definition,
 *    taking its AggregatorID into account.
 * </p>
 */
public class KpiDAO {

	/** logger object */
	private static Logger _logger = Logger.getLogger(KpiDAO.class);
	
	/**
	 * CLEAN_SQL takes six inputs. ALARM_SQL takes the same six after an out cursor in position 1,
	 * so every index there is shifted by one.
	 */
	private static final String CLEAN_SQL = "{ call saext.clean(?, ?, ?, ?, ?, ?) }";
	private static final String ALARM_SQL = "{ call saext.alarm(?, ?, ?, ?, ?, ?, ?) }";
	
	/**
	 * Clears the historical kpi data based on the various AggregatorIDs
	 * @param def a {@see SADefinition} object
	 * @throws ExternalSoftAlarmException
	 */
	public static void cleanHistoricalKpiData(SADefinition def) {
		
		_logger.debug("cleanHistoricalKpiData: ");

		PreparedStatementWrapper stmt = null;
		Connection conn = null;
		
		try {
			conn = DBConnection.getInstance().getSharedConnection();
			stmt = new PreparedStatementWrapper(conn.prepareCall(CLEAN_SQL));
			
			int idx = 1;
			
		    // The hard-fail value is only passed for the STDDEVII aggregator.
			stmt.setInt(idx++, def.getTaskId());
			stmt.setTimestamp(idx++, def.getTimestamp());
		    stmt.setInt(idx++, def.getId());
		    stmt.setInt(idx++, def.getTimeRangeValue());
		    stmt.setDouble(idx++, def.getThresholdValue());
		    if (def.getAggregatorId() == SADefinition.STDDEVII_AGGREGATOR) {
			    stmt.setDouble(idx++, def.getHardFail());
		    } else {
		    	stmt.setNull(idx++, java.sql.Types.DOUBLE);
		    }
		    
			stmt.execute();

		} catch (SQLException se) {
			_logger.error(new StringBuffer().append("cleanHistoricalKpiData: ").append(CLEAN_SQL).append(" ").append(stmt).toString());
      		throw new ExternalSoftAlarmException(("Unable to clean historical kpi data: " + se.getMessage()), se);
		} finally {
			WmSqlUtil.close(stmt);
			DBConnection.getInstance().releaseSharedConnection(conn);
		}
		
	}
	
	/**
	 * Get the payload information for the soft-alarms.
	 * 
	 * @param def a {@see SADefinition} object
 	 * @throws ExternalSoftAlarmException
	 * @return List of {@see ExternalPayload}
	 */
	public static List getAlarms(SADefinition def) {
		
		_logger.debug("getAlarms: ");

		List payloads = new ArrayList();
		
		PreparedStatementWrapper stmt = null;
		Connection conn = null;
		ResultSet rs = null;

		try {
			conn = DBConnection.getInstance().getSharedConnection();
			stmt = new PreparedStatementWrapper(conn.prepareCall(ALARM_SQL));
		
			int idx = 1;
		    
			// Prepare and procedure for execution and handle the return value(s)
		    stmt.asCallableStatement().registerOutParameter(idx++, oracle.jdbc.OracleTypes.CURSOR);
			stmt.setInt(idx++, def.getTaskId());
			stmt.setTimestamp(idx++, def.getTimestamp());
		    stmt.setInt(idx++, def.getId());
		    stmt.setInt(idx++, def.getTimeRangeValue());
		    stmt.setDouble(idx++, def.getThresholdValue());
		    if (def.getAggregatorId() == SADefinition.STDDEVII_AGGREGATOR) {
			    stmt.setDouble(idx++, def.getHardFail());
		    } else {
		    	stmt.setNull(idx++, java.sql.Types.DOUBLE);
		    }
		    
			stmt.execute();
			
			// Each cursor row becomes one payload. An empty cursor yields an empty list, never
			// null.
			rs = (ResultSet) stmt.asCallableStatement().getObject(1);
			while (rs.next()) {
				// build the alarm accordingly
				ExternalPayload ap = buildAlarm(rs, def);
				payloads.add(ap);
			}
		} catch (SQLException se) {
			_logger.error(new StringBuffer().append("getAlarms: ").append(ALARM_SQL).append(" ").append(stmt).toString());
      		throw new ExternalSoftAlarmException(("External soft alarm evaluation failed: " + se.getMessage()), se);
		} finally {
			// The cursor's result set is closed together with the statement before the connection
			// is released.
			WmSqlUtil.close(stmt, rs);
			DBConnection.getInstance().releaseSharedConnection(conn);
		}
		
		return payloads;
	}

	
	/**
	 * Extract the alarm data. 
	 * 
	 * @param rs a {@see java.sql.ResultSet} that contains the alarm info
	 * @param def a {@see SADefinition} object
	 * @return {@see ExternalPayload}
	 * @throws SQLException
	 */
	private static ExternalPayload buildAlarm(ResultSet rs, SADefinition def) throws SQLException 
	{		
		// Expected cursor columns are 1 instance id, 3 current value, 4 alarm delta, 5 historical
		// average and 6 historical sample count. Only these fields are set; the location fields
		// wait for loadDataForAlarms.
		ExternalPayload ap = new ExternalPayload();
		
		int idx = 1;
		ap.setInstanceId(rs.getInt(idx++));
		
		// the second column is not used
		idx++;

		ap.setCurrentValue(rs.getDouble(idx++));
		ap.setAlarmDelta(rs.getDouble(idx++));
		ap.setHistoricalAverage(rs.getDouble(idx++));
		ap.setHistoricalSamples(rs.getInt(idx++));
		
		return ap;
	}
}
