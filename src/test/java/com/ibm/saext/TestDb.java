package com.ibm.saext;

import com.ibm.saext.general.DBConnection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads the stand-in database through the program's shared connection; the sample task's data
 * comes from stubs/db/schema.sql.
 */
public class TestDb {
	public static final String SAMPLE_TSTAMP = "202612011200";

	public static Date sampleTstamp() throws ParseException {
		return new SimpleDateFormat("yyyyMMddHHmm").parse(SAMPLE_TSTAMP);
	}

	/** The first column of every row, joined by ";". */
	public static String rows(String sql) throws SQLException {
		StringBuffer sb = new StringBuffer();
		try (Statement st = DBConnection.getInstance().getSharedConnection().createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			while (rs.next())
				sb.append(sb.length() == 0 ? "" : ";").append(rs.getString(1));
		}
		return sb.toString();
	}
}
