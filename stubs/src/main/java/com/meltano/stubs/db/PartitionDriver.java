/*
 * Stand-in for Oracle's partition-extended table names ("FROM T PARTITION(T_HASH_P01)",
 * "UPDATE T PARTITION(T_HASH_P01) A SET ...", the name bare or quoted), which H2 reads as an alias with a column list: a
 * JDBC driver (poolman.xml's <driver>) that hands each connection on to the driver of its URL
 * (H2) and takes the PARTITION(name) clause out of the SQL it is given. The stand-in database has
 * one partition: naming any partition reads and writes the whole table. It also gives the bare
 * parameters of a MERGE's source row, "USING (SELECT ? cpid, ? spid FROM dual)", the type H2 must
 * know when it compiles the statement (Oracle needs none): each becomes CAST(? AS VARCHAR2(4000)).
 * An alias MONTH right after a ")" ("TO_CHAR(MONTH) MONTH"), which H2 reads as a cast to an
 * interval, gets an AS.
 * Oracle's date arithmetic in numbers of days: "(SYSDATE - x)", which H2 gives as an INTERVAL,
 * becomes TO_NUMBER(SYSDATE - x) (the schema's TO_NUMBER alias turns the interval into days), and
 * a bare parameter added to a date, "? + TRUNC(..)" or "? + TO_DATE(..)", becomes CAST(? AS NUMBER),
 * and a fraction of a day taken from SYSDATE, "SYSDATE - 1/24/6", which H2 divides as integers
 * (giving 0), is divided as Oracle does: SYSDATE - CAST(1 AS NUMBER)/24/6.
 * And as Oracle reads a date given without the separators of its format ("20261217101010" for
 * 'yyyy/mm/dd hh24:mi:ss'), which H2 rejects, TO_DATE(?, 'yyyy/mm/dd hh24:mi:ss') reads the digits of
 * the value as yyyymmddhh24miss. A bare parameter that is NVL's first argument, "NVL(?, '')"
 * ('' is NULL in Oracle mode), becomes CAST(? AS VARCHAR2(4000)). A MERGE's insert column list
 * qualified by the target's alias, "INSERT (p1.nub, p1.time)", which H2 rejects, loses the
 * qualifiers.
 * The other Oracle forms H2 does
 * not run (outer joins with (+), TRUNC to a day or month, days between two TRUNCs, TO_DATE of text
 * whose separators differ from the format's, the ORDER BY of a SELECT of aggregates alone, LAST_DAY
 * keeping the time of day, decimal division) are rewritten by OracleSql.
 * The result sets of the statements it hands on report a BIGINT column (H2's type of COUNT, RANK and
 * a SUM of integers) as NUMERIC, Oracle's NUMBER, so that a NULL of it reads as null (a BIGINT is
 * read with getLong, which gives 0). JDK only.
 */
package com.meltano.stubs.db;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PartitionDriver implements Driver {

	private static final List<Class<?>> WRAPPED = Arrays.asList(Statement.class, PreparedStatement.class, ResultSet.class, ResultSetMetaData.class);

	private static final Pattern PARTITION = Pattern.compile("\\s+PARTITION\\s*\\(\\s*\"?\\w+\"?\\s*\\)", Pattern.CASE_INSENSITIVE);

	private static final Pattern USING_SELECT = Pattern.compile("(USING\\s*\\(\\s*SELECT\\s)(.*?)(\\sFROM\\s+DUAL\\s*\\))",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final Pattern NVL_PARAM = Pattern.compile("(NVL\\s*\\(\\s*)\\?(\\s*,)", Pattern.CASE_INSENSITIVE);

	private static final Pattern MONTH_ALIAS = Pattern.compile("\\)\\s+MONTH\\b", Pattern.CASE_INSENSITIVE);

	private static final Pattern DATE_DIFF = Pattern.compile("\\(\\s*(SYSDATE\\s*-\\s*(?:TO_DATE\\([^)]*\\)|[A-Za-z_]\\w*))\\s*\\)", Pattern.CASE_INSENSITIVE);

	private static final Pattern DAYS_PLUS_DATE = Pattern.compile("\\?(\\s*\\+\\s*(?:TRUNC|TO_DATE)\\s*\\()", Pattern.CASE_INSENSITIVE);

	private static final Pattern SYSDATE_MINUS_FRACTION = Pattern.compile("(SYSDATE\\s*-\\s*)(\\d+)(\\s*/\\s*\\d)", Pattern.CASE_INSENSITIVE);

	private static final Pattern MERGE_INSERT_COLUMNS = Pattern.compile("(NOT\\s+MATCHED\\s+THEN\\s+INSERT\\s*\\()([^)]*)", Pattern.CASE_INSENSITIVE);

	private static final Pattern SEPARATED_TO_DATE = Pattern.compile("TO_DATE\\(\\s*\\?\\s*,\\s*'yyyy/mm/dd hh24:mi:ss'\\s*\\)",
			Pattern.CASE_INSENSITIVE);

	static String rewrite(String sql) {
		if (sql == null) {
			return null;
		}
		sql = SEPARATED_TO_DATE.matcher(sql).replaceAll("TO_DATE(REGEXP_REPLACE(?, '[^0-9]', ''), 'yyyymmddhh24miss')");
		sql = NVL_PARAM.matcher(sql).replaceAll("$1CAST(? AS VARCHAR2(4000))$2");
		sql = DATE_DIFF.matcher(sql).replaceAll("TO_NUMBER($1)");
		sql = DAYS_PLUS_DATE.matcher(sql).replaceAll("CAST(? AS NUMBER)$1");
		sql = SYSDATE_MINUS_FRACTION.matcher(sql).replaceAll("$1CAST($2 AS NUMBER)$3");
		Matcher columns = MERGE_INSERT_COLUMNS.matcher(sql);
		if (columns.find()) {
			sql = sql.substring(0, columns.start(2)) + columns.group(2).replaceAll("\\w+\\.", "") + sql.substring(columns.end(2));
		}
		Matcher m = USING_SELECT.matcher(MONTH_ALIAS.matcher(PARTITION.matcher(sql).replaceAll(" ")).replaceAll(") AS MONTH"));
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(out, Matcher.quoteReplacement(m.group(1) + m.group(2).replace("?", "CAST(? AS VARCHAR2(4000))") + m.group(3)));
		}
		return OracleSql.rewrite(m.appendTail(out).toString());
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		Connection connection = DriverManager.getDriver(url).connect(url, info);
		return connection == null ? null : (Connection) wrap(Connection.class, connection);
	}

	/**
	 * A proxy of the connection or statement whose methods get the rewritten SQL; the statements
	 * a connection creates, their result sets and the result sets' metadata are wrapped the same
	 * way, the metadata giving NUMERIC for BIGINT.
	 */
	private static Object wrap(Class<?> type, Object target) {
		return Proxy.newProxyInstance(PartitionDriver.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (!(target instanceof ResultSet) && args != null && args.length > 0 && args[0] instanceof String && method.getParameterTypes()[0] == String.class) {
				args[0] = rewrite((String) args[0]);
			}
			try {
				Object result = method.invoke(target, args);
				if (target instanceof ResultSetMetaData && method.getName().equals("getColumnType") && (Integer) result == Types.BIGINT) {
					return Types.NUMERIC;
				}
				return result != null && WRAPPED.contains(method.getReturnType()) ? wrap(method.getReturnType(), result) : result;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	@Override
	public boolean acceptsURL(String url) throws SQLException {
		return DriverManager.getDriver(url) != null;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return DriverManager.getDriver(url).getPropertyInfo(url, info);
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
