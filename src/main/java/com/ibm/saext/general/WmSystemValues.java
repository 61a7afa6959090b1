/*
 * Reads every name/value row from the system values view into an in-memory Properties map once,
 * when the singleton is built at class load, and answers later lookups from that map. It uses
 * DBConnection's shared connection, so the first use of this class opens it if nothing else has. A
 * load failure is thrown from the constructor during static initialization and so surfaces as an
 * ExceptionInInitializerError.
 */
package com.ibm.saext.general;

import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class WmSystemValues {
	private static final Logger _logger = Logger.getLogger(WmSystemValues.class);

	private static WmSystemValues _instance = new WmSystemValues();
	private Properties _systemValues = new Properties();
	 
	private static final String SQL_LOAD = 
		"SELECT name, value \n"
		+ "  FROM wm_system_values_v ";

	protected WmSystemValues(){
		initialize();
	}


	public static WmSystemValues getInstance(){
		return _instance;
	}

	/**
	 * Missing names yield an empty string rather than null.
	 */
	public String getValue(String name){
		return getValue(name, "");
	}
	
	public String getValue(String name, String def){
		return _systemValues.getProperty(name, def);
	}
	
	private void initialize(){
		_logger.debug("initialize: ");
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		try {
			conn = DBConnection.getInstance().getSharedConnection();
			pst = conn.prepareStatement(SQL_LOAD);
			rs = pst.executeQuery();
			while(rs.next()){
				String name = rs.getString(1);
				String value = rs.getString(2);
				// Rows with a null name or value are skipped because Properties rejects nulls;
				// when a name repeats, the last row read wins.
				if(name != null && value != null)
					_systemValues.setProperty(name, value);
			}
		} catch (SQLException e) {
			_logger.error("initialize: " + SQL_LOAD);
			throw new ExternalSoftAlarmException("Unable to load system values: " + e.getMessage(),e);
		}finally{
			WmSqlUtil.close(pst, rs);
			DBConnection.getInstance().releaseSharedConnection(conn);
		}
		if(_logger.isDebugEnabled())
			_logger.debug("initialize: done");
	}
}
