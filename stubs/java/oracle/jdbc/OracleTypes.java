/*
 * Stand-in for Oracle's JDBC driver (see oracle.jdbc.driver.OracleDriver): the one type code the
 * program names. A ref cursor is PostgreSQL's refcursor here, which its driver returns from
 * getObject as a ResultSet.
 */
package oracle.jdbc;

public class OracleTypes {
	public static final int CURSOR = java.sql.Types.REF_CURSOR;
}
