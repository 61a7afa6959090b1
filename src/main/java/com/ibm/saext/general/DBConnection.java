/*
 * Holds one lazily opened JDBC connection that the data classes share, built from db.* system
 * properties read once when the class loads. Callers get it with getSharedConnection and hand it
 * back with releaseSharedConnection, which does nothing. The program closes it once through
 * closeSharedConnection at the end. Auto-commit is off, so all work done through it stays in one
 * transaction until someone commits.
 */
package com.ibm.saext.general;

import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.jdbc.driver.OracleDriver;

import org.apache.log4j.Logger;

public class DBConnection {
	private static final Logger _logger = Logger.getLogger(DBConnection.class);

	private static String dbUser = System.getProperty("db.user");
	private static String dbPass = System.getProperty("db.pass");
	/**
	 * Host defaults to loopback and port to 1521 when unset; user, password and database name have
	 * no default.
	 */
	private static String dbHost = System.getProperty("db.host", "127.0.0.1");
	private static String dbName = System.getProperty("db.name");
	private static String dbListenerPort = System.getProperty("db.listener.port", "1521");
	
	private static DBConnection _instance = new DBConnection();
	private Connection _connection = null;
	private static boolean _registered = false;
	
	protected DBConnection(){}
	
	public static DBConnection getInstance(){
		return _instance;
	}
	
	
	/**
	 * Synchronized so concurrent callers cannot both open a connection; after the first success
	 * the same object is returned until closeSharedConnection clears it. On failure the field
	 * stays null, so the next call tries again.
	 */
	public synchronized Connection getSharedConnection(){
		if(_connection != null)
			return _connection;
		
		registerOracleDriver();
		// SID-style thin URL, e.g. host db1, port 1521 and name ORCL give
		// jdbc:oracle:thin:@db1:1521:ORCL.
		String connectUrl = "jdbc:oracle:thin:@"+dbHost+":"+dbListenerPort+":"+dbName;

		if(_logger.isDebugEnabled())
			_logger.debug("getSharedConnection: " + connectUrl);
		try{
			_connection = DriverManager.getConnection(connectUrl, dbUser, dbPass);
			_connection.setAutoCommit(false);
		}catch(SQLException e){
			_logger.error("getSharedConnection: Unable to connect to DB: " + connectUrl + "  user: " + dbUser);
			throw new ExternalSoftAlarmException("Unable to connect to DB: " + e.getMessage(),e);
		}
		
		if(_logger.isDebugEnabled())
			_logger.debug("getSharedConnection: done");
		
		return _connection;
	}

	/*  The shared connection stays open until closeSharedConnection is called.
	 * 
	 */
	public void releaseSharedConnection(Connection conn){
	}
		
	public void closeSharedConnection(){
		WmSqlUtil.closeConnection(_connection);
		// Clearing the field lets a later getSharedConnection open a fresh connection instead of
		// returning the closed one.
		_connection = null;
	}

	private void registerOracleDriver(){
		// The flag is set only after registration succeeds, so a failed attempt is retried on the
		// next connect.
		if(_registered == false){
			try {
				DriverManager.registerDriver(new OracleDriver());
				_registered = true;
			}catch (SQLException e) {
				throw new ExternalSoftAlarmException("Unable to register oracle driver: " + e.getMessage(),e);
			}
		}
	} 

	
}
