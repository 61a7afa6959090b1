/*
 * Stand-in for the maker's common library (com.watchmark.common.util), which no registry serves:
 * only the SQL helpers this program calls. Each closes what it is given and accepts null; a
 * failing close is logged, not thrown, so it never replaces the error being handled.
 */
package com.watchmark.common.util;

import com.watchmark.common.util.sql.PreparedStatementWrapper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class WmSqlUtil {
	private static final Logger _logger = Logger.getLogger(WmSqlUtil.class);

	public static void closeConnection(Connection conn) {
		closeQuietly(conn);
	}

	public static void close(PreparedStatement pst, ResultSet rs) {
		closeQuietly(rs);
		closeQuietly(pst);
	}

	public static void close(CallableStatement cst) {
		closeQuietly(cst);
	}

	public static void close(PreparedStatementWrapper pstWrap) {
		close(pstWrap, null);
	}

	public static void close(PreparedStatementWrapper pstWrap, ResultSet rs) {
		closeQuietly(rs);
		closeQuietly(pstWrap);
	}

	private static void closeQuietly(AutoCloseable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (Exception e) {
			_logger.warn("close: " + e.getMessage());
		}
	}
}
