/*
 * Writes and enriches ExternalPayload objects through the shared connection from DBConnection.
 * loadDataForAlarms calls a configured stored procedure once per payload and copies four location
 * fields back into it. enqueueAlarms sends each payload, together with fields from the
 * SADefinition, to saext.enqueue. saveAlarms inserts one saext_alarm row per payload.
 * enqueueAlarms reads the location fields that loadDataForAlarms sets, so payloads that were never
 * loaded are sent with nulls there. Every method returns at once on an empty list, releases the
 * connection in finally, and rethrows SQLException wrapped in ExternalSoftAlarmException.
 */
package com.ibm.saext.data;

import com.ibm.saext.general.DBConnection;
import com.ibm.saext.general.ExternalSoftAlarmException;
import com.ibm.saext.general.WmSystemValues;
import com.watchmark.common.util.WmSqlUtil;
import com.watchmark.common.util.sql.PreparedStatementWrapper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * This is the DAO class for the ExternalPayload class.
 * 
 */
public class ExternalPayloadDAO {
	
	/** logger object */
	private static Logger _logger = Logger.getLogger(ExternalPayloadDAO.class);
	
	/**
	 * The seventeen placeholders are bound positionally in enqueueAlarms, so any change to the
	 * procedure's parameter list must be matched by the order of the set calls there.
	 */
	private static final String ENQUEUE_ALARM_SQL = " call saext.enqueue(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
	private static final String SAVE_ALARM_SQL = "insert into saext_alarm(tstamp, task_id, instance_id) values(?,?,?)";
	
	
	/**
	 * Loads the external payload data for the provided list of payloads
	 * 
	 * @param payloads
	 * @throws ExternalSoftAlarmException
	 */
	public static void loadDataForAlarms(List payloads) {

        // nothing to do if no payload to process!
        if (payloads.isEmpty()) {
            // Returning here, before the system value is read, means a missing SAEXT_ENRICH only
            // fails when there is work to do; the list itself must not be null.
            return;
        }
        
		_logger.debug("loadDataForAlarm: ");

		WmSystemValues sysVal = WmSystemValues.getInstance();
		
		// The procedure name comes from system values and is spliced into the call text rather
		// than bound as a parameter.
		String enrichSP = sysVal.getValue("SAEXT_ENRICH");
		if (StringUtils.isBlank(enrichSP)) {
			throw new ExternalSoftAlarmException("SAEXT_ENRICH is not defined properly");				
		}

        StringBuffer sb = new StringBuffer();
        // With SAEXT_ENRICH set to p.enrich, the text becomes "{ call p.enrich(?, ?, ?, ?, ?) }":
        // one input instance id, then four outputs.
        sb.append("{ call ").append(enrichSP).append("(?, ?, ?, ?, ?) }");
		
		Connection conn = null;
		PreparedStatementWrapper stmt = null;
		
		try {
			conn = DBConnection.getInstance().getSharedConnection();

			// One statement serves every payload, and each pass overwrites the input and
			// re-registers the outputs before executing.
			stmt = new PreparedStatementWrapper(conn.prepareCall(sb.toString()));
			
			Iterator it = payloads.iterator();
			while(it.hasNext()) {
				ExternalPayload p = (ExternalPayload) it.next();

				int idx = 1;
				
			    // Prepare and procedure for execution and handle the return value(s)
				stmt.setInt(idx++, p.getInstanceId());
				stmt.asCallableStatement().registerOutParameter(idx++, java.sql.Types.INTEGER);
				stmt.asCallableStatement().registerOutParameter(idx++, java.sql.Types.INTEGER);
				stmt.asCallableStatement().registerOutParameter(idx++, java.sql.Types.VARCHAR);
			    stmt.asCallableStatement().registerOutParameter(idx++, java.sql.Types.VARCHAR);
				stmt.execute();
				
			    // Outputs start at index 2 because index 1 is the input. They are read in
			    // registration order into location area code, cell id, BSC name and sector name;
			    // the first two were registered as INTEGER but are read as strings.
			    idx = 2;

				p.setLocationAreaCode(stmt.asCallableStatement().getString(idx++));
				p.setCellId(stmt.asCallableStatement().getString(idx++));
				p.setBscName(stmt.asCallableStatement().getString(idx++));
				p.setSectorName(stmt.asCallableStatement().getString(idx++));
				
				// for debugging
		        if (_logger.isDebugEnabled()) {
		        	_logger.debug(p);
		        }
			}
		} catch (SQLException se) {
			// The call text and the statement's string form are logged before the wrapped
			// exception is thrown.
			_logger.error(new StringBuffer().append("loadDataForAlarm: ").append(sb.toString()).append(" ").append(stmt).toString());
      		throw new ExternalSoftAlarmException(("Unable to load external payload: " + se.getMessage()), se);
		} finally {
			WmSqlUtil.close(stmt);
			// This runs on success and on failure, closing the statement before handing the
			// connection back.
			DBConnection.getInstance().releaseSharedConnection(conn);
		}		
	}
	
	/**
	 * Enqueue the soft-alarm list.
	 * 
	 * @param payloads
	 * @param def
	 */
    public static void enqueueAlarms(List payloads, SADefinition def) {
      
        // nothing to do if no payload to process!
        if (payloads.isEmpty()) {
            return;
        }
      
        _logger.debug("enqueueAlarms: ");
        
        Connection con = null;
        CallableStatement stmt = null;
      
        try {
            con = DBConnection.getInstance().getSharedConnection();
            stmt = con.prepareCall(ENQUEUE_ALARM_SQL);
          
            // Counts the rows added since the last executeBatch.
            int batchCnt = 0;
            Iterator it = payloads.iterator();
            while(it.hasNext()) {
                ExternalPayload payload = (ExternalPayload) it.next();
              
              int idx = 1;
              
              stmt.setString (idx++, def.getName());
              stmt.setString (idx++, payload.getTech());
              stmt.setString (idx++, def.getNeType());
              // All rows in one call share the definition's name, type, timestamp, period,
              // severity and domain; only the payload fields vary.
              stmt.setTimestamp (idx++, def.getTimestamp());	      
              stmt.setString (idx++, payload.getBscName());
              stmt.setString (idx++, payload.getSectorName());
              stmt.setString (idx++, payload.getVendor());
              stmt.setString (idx++, payload.getLocationAreaCode());
              stmt.setString (idx++, payload.getCellId());
              stmt.setString (idx++, payload.getOrigin());	      
              stmt.setDouble (idx++, payload.getCurrentValue());
              stmt.setDouble (idx++, payload.getHistoricalAverage());
              // The int sample count is widened to double by setDouble.
              stmt.setDouble (idx++, payload.getHistoricalSamples());
              stmt.setDouble (idx++, payload.getAlarmDelta());
              stmt.setDouble (idx++, def.getDataPeriodMin());	      
              stmt.setString (idx++, def.getSeverity());	      
              stmt.setString (idx++, def.getNetworkDomain());
              
              stmt.addBatch();
              
              batchCnt++;
              // Batches are flushed every 50 rows; for 120 payloads this gives 50, 50, and a
              // leftover 20 that is sent after the loop.
              if (batchCnt == 50) {
                  stmt.executeBatch();
                  batchCnt = 0;
              }
            }
            
            // any leftover batch to process?
            if (batchCnt > 0) {
              stmt.executeBatch();
            }
          
        } catch(SQLException se) {
            _logger.error("enqueueAlarms: " + ENQUEUE_ALARM_SQL);
            // A failure in a later batch is thrown after the earlier batches have already been
            // executed.
            throw new ExternalSoftAlarmException(("Unable to enqueue alarm: " + se.getMessage()), se);
        } finally {
            WmSqlUtil.close(stmt);
            DBConnection.getInstance().releaseSharedConnection(con);
        }
    }
    
    
    
    /**
     * Save the soft-generated alarms.
     * 
     * @param payloads
     * @param def
     */
    public static void saveAlarms(List payloads, SADefinition def) {
        
        // nothing to do if no payload to process!
        if (payloads.isEmpty()) {
            return;
        }
      
        _logger.debug("saveAlarms: ");
      
        Connection con = null;
        CallableStatement stmt = null;
      
        try {
            con = DBConnection.getInstance().getSharedConnection();
            // The three placeholders are bound below as timestamp, task id and instance id,
            // matching the column order in SAVE_ALARM_SQL.
            stmt = con.prepareCall(SAVE_ALARM_SQL);

            int batchCnt = 0;
            Iterator it = payloads.iterator();
            while(it.hasNext()) {
                ExternalPayload payload = (ExternalPayload) it.next();
              
                int idx = 1;
                
                stmt.setTimestamp (idx++, def.getTimestamp());
                stmt.setInt (idx++, def.getTaskId());
                stmt.setInt (idx++, payload.getInstanceId());
                
                stmt.addBatch();
                batchCnt++;
                // Flushes every 50 rows, the same way as enqueueAlarms.
                if (batchCnt == 50) {
                    stmt.executeBatch();
                    batchCnt = 0;
                }
              }

              // any leftover batch to process?
              if (batchCnt > 0) {
                stmt.executeBatch();
              }
          
        } catch(SQLException se) {
            _logger.error("saveAlarms: " + SAVE_ALARM_SQL);
            throw new ExternalSoftAlarmException(("Unable to enqueue alarm: " + se.getMessage()), se);
        } finally {
            WmSqlUtil.close(stmt);
            DBConnection.getInstance().releaseSharedConnection(con);
        }
    }    
}
