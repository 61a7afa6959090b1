/*
 * Stand-in for the maker's common library (com.watchmark.common.util.sql), which no registry
 * serves: a PreparedStatement that remembers the values bound to it, so that toString shows them
 * when a call fails.
 */
package com.watchmark.common.util.sql;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;
import java.util.TreeMap;

public class PreparedStatementWrapper implements AutoCloseable {
	private final PreparedStatement _pst;
	private final Map<Integer, Object> _values = new TreeMap<Integer, Object>();

	public PreparedStatementWrapper(PreparedStatement pst) {
		_pst = pst;
	}

	public void setInt(int idx, int value) throws SQLException {
		_pst.setInt(idx, value);
		_values.put(idx, value);
	}

	public void setDouble(int idx, double value) throws SQLException {
		_pst.setDouble(idx, value);
		_values.put(idx, value);
	}

	public void setTimestamp(int idx, Timestamp value) throws SQLException {
		_pst.setTimestamp(idx, value);
		_values.put(idx, value);
	}

	public void setNull(int idx, int sqlType) throws SQLException {
		_pst.setNull(idx, sqlType);
		_values.put(idx, null);
	}

	public boolean execute() throws SQLException {
		return _pst.execute();
	}

	public CallableStatement asCallableStatement() {
		return (CallableStatement) _pst;
	}

	public void close() throws SQLException {
		_pst.close();
	}

	public String toString() {
		return "bound values " + _values;
	}
}
