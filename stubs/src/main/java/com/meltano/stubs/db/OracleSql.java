/*
 * Part of the Oracle stand-in driver (PartitionDriver): rewrites the Oracle forms that H2's Oracle
 * mode does not run into H2's equivalents, leaving text in quotes alone.
 * - Outer joins written "a.col(+) = b.col" in WHERE: the table of the (+) side is moved into a
 *   LEFT JOIN ... ON with its (+) conditions; the other conditions stay in WHERE.
 * - TRUNC(d, 'dd') is TRUNC(d); TRUNC(d, 'mm') is DATE_TRUNC('MONTH', d).
 * - LAST_DAY(x) keeps x's time of day, as in Oracle ("LAST_DAY(TRUNC(SYSDATE)+1-1/86400)" is the
 *   month's last day 23:59:59).
 * - TRUNC(a) - TRUNC(b) is Oracle's number of days between them (H2 gives an interval).
 * - An ORDER BY of a SELECT that holds only aggregates and no GROUP BY is left out (Oracle orders
 *   the one row it gives; H2 asks for the ordered column in a GROUP BY).
 * - Division is decimal as in Oracle ("/" becomes "/1.0/": H2 divides integers as integers).
 * - TO_DATE(text, 'yyyy-mm-dd hh24:mi:ss') reads text whose punctuation differs from the format's,
 *   is left out ('2016/05/08 235959') or stands where the format has none ('2026-12-16 12:00:00'
 *   for 'yyyymmddhh24miss'), as Oracle does: both lose their punctuation.
 * JDK only.
 */
package com.meltano.stubs.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OracleSql {

	private static final Pattern FROM = Pattern.compile("\\bfrom\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern WHERE = Pattern.compile("\\bwhere\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern WHERE_END = Pattern.compile("\\b(group\\s+by|order\\s+by|union|having|minus|intersect)\\b",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern AND = Pattern.compile("\\band\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern OUTER_SIDE = Pattern.compile("(\\w+)\\.\\w+\\s*\\(\\+\\)");
	private static final Pattern ALIAS = Pattern.compile("(\\w+)\\s*$");
	private static final Pattern TRUNC = Pattern.compile("\\btrunc\\s*\\(", Pattern.CASE_INSENSITIVE);
	private static final Pattern LAST_DAY = Pattern.compile("\\blast_day\\s*\\(", Pattern.CASE_INSENSITIVE);
	private static final Pattern TO_DATE = Pattern.compile("\\bto_date\\s*\\(", Pattern.CASE_INSENSITIVE);
	private static final Pattern NUMERIC_FORMAT = Pattern.compile("'(yyyy|yy|mm|dd|hh24|hh|mi|ss|[^a-z0-9'])+'", Pattern.CASE_INSENSITIVE);
	private static final Pattern AGGREGATES_ONLY = Pattern.compile(
			"\\s*select\\s+((sum|count|min|max|avg)\\s*\\(_*\\)(\\s+(as\\s+)?\\w+)?\\s*,\\s*)*(sum|count|min|max|avg)\\s*\\(_*\\)(\\s+(as\\s+)?\\w+)?\\s+from\\b.*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern GROUP_BY = Pattern.compile("\\bgroup\\s+by\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern ORDER_BY = Pattern.compile("\\border\\s+by\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern MINUS_TRUNC = Pattern.compile("\\s*-\\s*trunc\\s*\\(", Pattern.CASE_INSENSITIVE);

	private OracleSql() {
	}

	static String rewrite(String sql) {
		String s = LAST_DAY.matcher(sql).find() ? lastDays(sql) : sql;
		s = s.contains("(+)") ? outerJoins(s) : s;
		s = TRUNC.matcher(s).find() ? truncs(s) : s;
		s = TO_DATE.matcher(s).find() ? toDates(s) : s;
		return divisions(aggregatesOrdered(s));
	}

	/** s without its ORDER BY when its SELECT holds only aggregates and it has no GROUP BY. */
	private static String aggregatesOrdered(String s) {
		String m = mask(s);
		Matcher order = ORDER_BY.matcher(m);
		if (!AGGREGATES_ONLY.matcher(m).matches() || GROUP_BY.matcher(m).find() || !order.find()) {
			return s;
		}
		return s.substring(0, order.start());
	}

	/** s with the text in quotes and inside parentheses (not the parentheses) blanked out. */
	private static String mask(String s) {
		char[] m = s.toCharArray();
		int depth = 0;
		for (int i = 0; i < m.length; i++) {
			char c = s.charAt(i);
			if (c == '\'') {
				int end = endOfString(s, i);
				for (; i < end - 1; i++) {
					m[i] = '_';
				}
				m[i] = '_';
				continue;
			}
			if (c == ')') {
				depth--;
			}
			if (depth > 0) {
				m[i] = '_';
			}
			if (c == '(') {
				depth++;
			}
		}
		return new String(m);
	}

	/** The index after the quoted text starting at i ('' inside counts as a quote). */
	private static int endOfString(String s, int i) {
		int j = i + 1;
		while (j < s.length()) {
			if (s.charAt(j) == '\'') {
				if (j + 1 < s.length() && s.charAt(j + 1) == '\'') {
					j += 2;
					continue;
				}
				return j + 1;
			}
			j++;
		}
		return s.length();
	}

	/** The index of the parenthesis closing the one at i. */
	private static int closing(String s, int i) {
		String m = mask(s.substring(i));
		int depth = 0;
		for (int j = 0; j < m.length(); j++) {
			if (m.charAt(j) == '(') {
				depth++;
			} else if (m.charAt(j) == ')' && --depth == 0) {
				return i + j;
			}
		}
		return s.length() - 1;
	}

	private static String outerJoins(String sql) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < sql.length();) {
			char c = sql.charAt(i);
			if (c == '\'') {
				int end = endOfString(sql, i);
				out.append(sql, i, end);
				i = end;
			} else if (c == '(' && !sql.startsWith("(+)", i)) {
				int end = closing(sql, i);
				out.append('(').append(outerJoins(sql.substring(i + 1, end))).append(')');
				i = end + 1;
			} else {
				out.append(c);
				i++;
			}
		}
		String s = out.toString();
		String m = mask(s);
		Matcher from = FROM.matcher(m);
		Matcher where = WHERE.matcher(m);
		if (!outerAtTop(s, m) || !from.find() || !where.find(from.end())) {
			return s;
		}
		Matcher whereEnd = WHERE_END.matcher(m);
		int end = whereEnd.find(where.end()) ? whereEnd.start() : s.length();
		List<String> items = split(s, m, from.end(), where.start(), Pattern.compile(","));
		List<String> conditions = split(s, m, where.end(), end, AND);
		Map<String, List<String>> joins = new LinkedHashMap<String, List<String>>();
		List<String> rest = new ArrayList<String>();
		for (String condition : conditions) {
			Matcher side = OUTER_SIDE.matcher(condition);
			if (side.find()) {
				joins.computeIfAbsent(side.group(1).toLowerCase(), k -> new ArrayList<String>())
						.add(condition.replace("(+)", "").trim());
			} else {
				rest.add(condition.trim());
			}
		}
		StringBuilder fromList = new StringBuilder();
		StringBuilder joined = new StringBuilder();
		for (String item : items) {
			Matcher alias = ALIAS.matcher(item.trim());
			List<String> on = alias.find() ? joins.get(alias.group(1).toLowerCase()) : null;
			if (on == null) {
				fromList.append(fromList.length() == 0 ? " " : ", ").append(item.trim());
			} else {
				joined.append(" LEFT JOIN ").append(item.trim()).append(" ON ").append(String.join(" AND ", on));
			}
		}
		return s.substring(0, from.end()) + fromList + joined + (rest.isEmpty() ? " " : " WHERE " + String.join(" AND ", rest) + " ")
				+ s.substring(end);
	}

	private static boolean outerAtTop(String s, String m) {
		for (int i = s.indexOf("(+)"); i >= 0; i = s.indexOf("(+)", i + 1)) {
			if (m.charAt(i) == '(') {
				return true;
			}
		}
		return false;
	}

	/** s with the text in quotes blanked out. */
	private static String quotesMasked(String s) {
		char[] m = mask(s.replace('(', ' ').replace(')', ' ')).toCharArray();
		for (int i = 0; i < m.length; i++) {
			if (s.charAt(i) == '(' || s.charAt(i) == ')') {
				m[i] = s.charAt(i);
			}
		}
		return new String(m);
	}

	/** The parts of s between start and end, cut where the masked text matches the separator. */
	private static List<String> split(String s, String m, int start, int end, Pattern separator) {
		List<String> parts = new ArrayList<String>();
		Matcher sep = separator.matcher(m).region(start, end);
		int from = start;
		while (sep.find()) {
			parts.add(s.substring(from, sep.start()));
			from = sep.end();
		}
		parts.add(s.substring(from, end));
		return parts;
	}

	/**
	 * LAST_DAY(x) as Oracle gives it, with x's time of day (H2 gives the day at 00:00:00): x is
	 * read once, into the session variable @LAST_DAY, so its parameters stay as they are; the CAST
	 * gives the result the DATE type H2 can't know of a variable when it compiles the statement.
	 */
	private static String lastDays(String s) {
		StringBuilder out = new StringBuilder();
		Matcher lastDay = LAST_DAY.matcher(quotesMasked(s));
		int from = 0;
		while (lastDay.find(from)) {
			int close = closing(s, lastDay.end() - 1);
			out.append(s, from, lastDay.start()).append("DATEADD(DAY, DATEDIFF(DAY, SET(@LAST_DAY, ")
					.append(lastDays(s.substring(lastDay.end(), close))).append("), LAST_DAY(@LAST_DAY)), CAST(@LAST_DAY AS DATE))");
			from = close + 1;
		}
		return out.append(s.substring(from)).toString();
	}

	private static String truncs(String s) {
		StringBuilder out = new StringBuilder();
		String m = quotesMasked(s);
		Matcher trunc = TRUNC.matcher(m);
		int from = 0;
		while (trunc.find(from)) {
			int open = trunc.end() - 1;
			int close = closing(s, open);
			String call = truncCall(s.substring(open + 1, close));
			Matcher minus = MINUS_TRUNC.matcher(m).region(close + 1, m.length());
			out.append(s, from, trunc.start());
			if (minus.lookingAt()) {
				int close2 = closing(s, minus.end() - 1);
				out.append("DATEDIFF('DAY', ").append(truncCall(s.substring(minus.end(), close2))).append(", ").append(call).append(')');
				from = close2 + 1;
			} else {
				out.append(call);
				from = close + 1;
			}
		}
		return out.append(s.substring(from)).toString();
	}

	/** TRUNC of the argument text args (its own TRUNCs rewritten too). */
	private static String truncCall(String args) {
		List<String> parts = split(args, mask(args), 0, args.length(), Pattern.compile(","));
		String date = truncs(parts.get(0));
		String unit = parts.size() > 1 ? parts.get(1).trim().toLowerCase() : "";
		if (unit.equals("'mm'")) {
			return "DATE_TRUNC('MONTH', " + date + ")";
		}
		return "TRUNC(" + (unit.isEmpty() || unit.equals("'dd'") ? date : truncs(args)) + ")";
	}

	private static String toDates(String s) {
		StringBuilder out = new StringBuilder();
		Matcher toDate = TO_DATE.matcher(quotesMasked(s));
		int from = 0;
		while (toDate.find(from)) {
			int close = closing(s, toDate.end() - 1);
			String args = s.substring(toDate.end(), close);
			List<String> parts = split(args, mask(args), 0, args.length(), Pattern.compile(","));
			out.append(s, from, toDate.end());
			String format = parts.size() == 2 ? parts.get(1).trim() : "";
			if (NUMERIC_FORMAT.matcher(format).matches()) {
				out.append("REGEXP_REPLACE(").append(toDates(parts.get(0))).append(", '[^0-9]', ''), ")
						.append(format.replaceAll("[^A-Za-z0-9']", ""));
			} else {
				out.append(toDates(args));
			}
			out.append(')');
			from = close + 1;
		}
		return out.append(s.substring(from)).toString();
	}

	private static String divisions(String s) {
		if (s.indexOf('/') < 0) {
			return s;
		}
		String m = quotesMasked(s);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			boolean comment = i > 0 && m.charAt(i - 1) == '*' || i + 1 < m.length() && m.charAt(i + 1) == '*';
			out.append(m.charAt(i) == '/' && !comment ? "/1.0/" : String.valueOf(s.charAt(i)));
		}
		return out.toString();
	}
}
