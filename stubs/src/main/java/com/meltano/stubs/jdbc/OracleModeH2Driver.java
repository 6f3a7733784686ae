/*
 * Stand-in for the Oracle JDBC driver where H2's Oracle mode falls short. It opens the URL
 * jdbc:h2-oracle:<rest> as H2's jdbc:h2:<rest>, and mends two Oracle forms H2 reads otherwise in
 * the SQL the code prepares: it drops the partition clause ("TABLE PARTITION(name)", a column list
 * to H2), so such a statement reads the whole table, and writes AS before an alias MONTH that
 * follows a ")" (to H2, "expr MONTH" is a cast to an interval). poolman.xml names it as the driver
 * of the net3g pool.
 * JDK only: H2's own driver must be on the classpath.
 */
package com.meltano.stubs.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class OracleModeH2Driver implements Driver {

	private static final String PREFIX = "jdbc:h2-oracle:";

	private static final Pattern PARTITION = Pattern.compile("(?i)\\s+PARTITION\\s*\\(\\s*\\w+\\s*\\)");

	private static final Pattern MONTH_ALIAS = Pattern.compile("(?i)\\)\\s+MONTH\\b");

	static {
		try {
			DriverManager.registerDriver(new OracleModeH2Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Connection connection = DriverManager.getConnection("jdbc:h2:" + url.substring(PREFIX.length()), info);
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> {
					if (method.getName().startsWith("prepare") && args != null && args[0] instanceof String) {
						args[0] = MONTH_ALIAS.matcher(PARTITION.matcher((String) args[0]).replaceAll("")).replaceAll(") AS MONTH");
					}
					try {
						return method.invoke(connection, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
