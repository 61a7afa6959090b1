/*
 * Stand-in for Oracle's JDBC driver, which only talks to an Oracle database, and none can run
 * here. It takes jdbc:oracle:thin:@HOST:PORT:NAME and opens the PostgreSQL database NAME on
 * HOST:PORT through the PostgreSQL driver (stubs/db holds its schema). Its callable statements
 * answer getString on an out parameter of any type with the value's text, as Oracle's driver does.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class OracleDriver extends org.postgresql.Driver {
	private static final String URL_PREFIX = "jdbc:oracle:thin:@";

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(URL_PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String[] hostPortName = url.substring(URL_PREFIX.length()).split(":");
		String postgresUrl = "jdbc:postgresql://" + hostPortName[0] + ":" + hostPortName[1] + "/" + hostPortName[2];
		return (Connection) handOn(super.connect(postgresUrl, info), Connection.class);
	}

	private static Object handOn(final Object target, final Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (type == CallableStatement.class && method.getName().equals("getString") && args[0] instanceof Integer) {
				Object value = ((CallableStatement) target).getObject((Integer) args[0]);
				return value == null ? null : value.toString();
			}
			try {
				Object result = method.invoke(target, args);
				return method.getName().equals("prepareCall") ? handOn(result, CallableStatement.class) : result;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}
}
