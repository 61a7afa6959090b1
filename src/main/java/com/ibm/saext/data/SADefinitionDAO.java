/*
 * Loads one soft alarm definition for a task by calling a stored procedure that returns a cursor,
 * and fills an SADefinition from the cursor's first row plus the run's timestamp, task id and data
 * period. It borrows DBConnection's shared connection and hands it back in the finally block. SQL
 * errors are rethrown as the unchecked ExternalSoftAlarmException.
 */
package com.ibm.saext.data;

import com.ibm.saext.general.DBConnection;
import com.ibm.saext.general.ExternalSoftAlarmException;
import com.watchmark.common.util.WmSqlUtil;
import com.watchmark.common.util.sql.PreparedStatementWrapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import oracle.jdbc.OracleTypes;

import org.apache.log4j.Logger;

public class SADefinitionDAO  {
	private static Logger _logger = Logger.getLogger(SADefinitionDAO.class);

	private static final String SA_INFO_SQL =
		"{ call saext.info(?, ?) }";

	/**
	 * Returns null when the cursor has no rows; only the first row is read and any further rows
	 * are ignored.
	 */
	public static SADefinition getSoftAlarmInfo(int taskId, Date tstamp, int dataPeriodSecs) {
		_logger.debug("getSoftAlarmInfo: ");
		Connection conn = null;
		PreparedStatementWrapper pstWrap = null;
		ResultSet rs = null;
		SADefinition sa = null;
		
		try {
			conn = DBConnection.getInstance().getSharedConnection();
			pstWrap = new PreparedStatementWrapper(conn.prepareCall(SA_INFO_SQL));
			pstWrap.setInt(1, taskId);
			// Parameter 2 is an OUT ref cursor: it must be registered before execute and is read
			// back as a ResultSet afterwards.
			pstWrap.asCallableStatement().registerOutParameter(2, OracleTypes.CURSOR);
			pstWrap.execute();
			rs = (ResultSet) pstWrap.asCallableStatement().getObject(2); 
			if(rs.next()) {
				// Columns are read by position, so the procedure's cursor column order must match
				// the order of these setters.
				int i = 1;
				sa = new SADefinition();
				sa.setId(rs.getInt(i++));
				sa.setTimeRangeValue(rs.getInt(i++));
				sa.setMessage(rs.getString(i++));
				sa.setAggregatorId(rs.getInt(i++));
				sa.setThresholdValue(rs.getDouble(i++));
				sa.setSeverity(rs.getString(i++));
				sa.setName(rs.getString(i++));
				sa.setNeType(rs.getString(i++));
				sa.setTimestamp(new Timestamp(tstamp.getTime()));
				sa.setTaskId(taskId);
				// Integer division truncates: 900 seconds gives 15, 90 gives 1, and anything under
				// 60 gives 0.
				sa.setDataPeriodMin(dataPeriodSecs/60);
				sa.parseMessage();
			}
		} catch (SQLException e) {
			_logger.error("getSoftAlarmInfo: " + SA_INFO_SQL + " " + pstWrap);
			throw new ExternalSoftAlarmException("Unable to load soft alarm definition: " + e.getMessage(),e);
		}finally{
			// Releasing does nothing, so the shared connection stays open for later callers and
			// the final commit.
			WmSqlUtil.close(pstWrap, rs);
			DBConnection.getInstance().releaseSharedConnection(conn);
		}
		
		return sa;
	}

	
}
