/*
 * String helpers for building SQLite text: they bracket or quote identifiers, strip wrapper
 * characters, escape single quotes, hex-encode bytes, split a script file into statements and turn
 * a TableInfo's flags into constraint text. constraintTokens and buildConstraints test the same
 * six flags in the same order; one returns tokens and the other returns a string in which each
 * part ends with a space.
 */
package obbetra.filexpert.sqloperation;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import obbetra.filexpert.sqloperation.model.TableInfo;

public class SqlStrings {

	public static String bracketIdentifier(String name) {
		return "[" + name + "]";
	}

	public static String stripQuotes(String value) {
		String result = value;
		if (!TextUtils.isEmpty(value)) {
			// The start class matches ', [, ", ( or |, and the end class matches ', ], ", ) or |.
			// Each pattern runs twice, so at most two characters go from each end; for example,
			// ('x') becomes x.
			result = result.replaceAll("^[\\'|\\[|\"|\\(]", "");
			result = result.replaceAll("^[\\'|\\[|\"|\\(]", "");
			result = result.replaceAll("[\\'|\\]|\"|\\)]$", "");
			result = result.replaceAll("[\\'|\\]|\"|\\)]$", "");
		}
		return result;
	}

	public static String escapeQuotes(String str) {
		String data = str;
		if (!TextUtils.isEmpty(str)) {
			// Doubles each single quote, so it's becomes it''s.
			data = data.replaceAll("[\\']", "''");
		}
		return data;
	}
	
	public static String bracketName(String name) {
		StringBuilder builder = new StringBuilder();
		builder.append("[").append(name).append("]");
		return builder.toString();
	}

	public static String toHex(byte[] data) {
		String hex = "";
		for (int i = 0; i < data.length; i++) {
			// Adding 256 always gives three hex digits, and the leading 1 is dropped to keep a
			// zero pad; byte 0x0A gives 10a, then 0a.
			String tmp = Integer.toString(256 + (0xFF & data[i]), 16);
			hex = hex + tmp.substring(1);
		}
		return hex;
	}

	public static List readStatements(String sqlPath) throws IOException {
		List list = new ArrayList();
		FileReader fileReader = new FileReader(sqlPath);
		BufferedReader buffer = new BufferedReader(fileReader);

		String buf = "";
		String line = "";
		while (true) {
			line = buffer.readLine();
			if (line == null) {
				break;
			}
			// Lines starting with -- are skipped. The other lines are joined with no separator
			// until the text ends with ;, which is removed, so "CREATE TABLE t" and "(a);" give
			// "CREATE TABLE t(a)". Text after the last ; is dropped.
			if (line.startsWith("--")) {
				continue;
			}
			buf += line;
			if (buf.endsWith(";")) {
				list.add(buf.substring(0, buf.length() - 1));
				buf = "";
				continue;
			}
		}
		buffer.close();
		fileReader.close();
		return list;
	}

	public static List constraintTokens(TableInfo info) {
		List list = new LinkedList();
		if (info.isHidden()) {
			list.add("PRIMARY");
			list.add("KEY");
		}
		if (info.isSelected()) {
			list.add("AUTOINCREMENT");
		}
		if (info.isReadOnly()) {
			list.add("NOT");
			list.add("NULL");
		}
		if (info.isSystem()) {
			list.add("UNIQUE");
		}
		if (info.isEditable()) {
			list.add("DEFAULT");
			list.add("('" + info.getTableSql() + "')");
		}
		if (info.isView()) {
			list.add("REFERENCES");
			list.add("'" + info.getAlias() + "'");
			list.add("('" + info.getComment() + "')");
		}
		return list;
	}

	public static String buildConstraints(TableInfo info) {
		String result = "";
		if (info.isHidden()) {
			result = result + "PRIMARY KEY ";
		}
		if (info.isSelected()) {
			result = result + "AUTOINCREMENT ";
		}
		if (info.isReadOnly()) {
			result = result + "NOT NULL ";
		}
		if (info.isSystem()) {
			result = result + "UNIQUE ";
		}
		if (info.isEditable()) {
			result = result + "DEFAULT ('" + info.getTableSql() + "') ";
		}
		if (info.isView()) {
			result = result + "REFERENCES '" + info.getAlias() + "' ('" + info.getComment() + "') ";
		}
		return result;
	}

	/**
	 * Builds the name in single quotes, then the type, an optional count, and the constraint text
	 * from buildConstraints.
	 */
	public static String buildColumnDefinition(TableInfo info) {
		StringBuilder builder = new StringBuilder();
		builder.append("'").append(info.getTableName()).append("' ");
		builder.append(info.getTableType()).append(" ");
		// A positive row count adds a part such as ( 10 ) after the type; zero or less adds only
		// spacing.
		builder.append((info.getRowCount() > 0L) ? (" ( " + info.getRowCount() + " ) ") : "").append(" ");
		builder.append(buildConstraints(info));
		return builder.toString();
	}
}
