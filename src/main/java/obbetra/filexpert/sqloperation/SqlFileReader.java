/*
 * Reads a comma-separated text file in two ways. readHeaderColumns takes the first non-empty line
 * as column names, with wrapper characters stripped from each. readInsertStatements turns the data
 * lines into INSERT statements for a named table, and the column list it receives fixes both the
 * key order and the number of values in each statement. Both methods close the buffered reader,
 * the stream reader and the file stream in a finally block; errors from closing are printed, while
 * errors from opening or reading propagate as IOException.
 */
package obbetra.filexpert.sqloperation;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SqlFileReader {

	public static List readHeaderColumns(String sqlPath) throws IOException {
		InputStream inputStream = null;
		InputStreamReader streamReader = null;
		BufferedReader buffer = null;
		List columns = new ArrayList();
		try {
			inputStream = new FileInputStream(sqlPath);
			streamReader = new InputStreamReader(inputStream);
			buffer = new BufferedReader(streamReader);

			String line = "";
			while (true) {
				line = buffer.readLine();
				if (line == null) {
					// A file that is empty or holds only blank lines yields an empty list.
					return columns;
				}
				if (!TextUtils.isEmpty(line)) {
					break;
				}
			}	
			// The header is split on every comma, unlike data rows, which go through splitCsvLine,
			// so a quoted name containing a comma becomes two columns.
			String[] array = line.split(",");
			for (String name : array) {
				String cleanName = SqlStrings.stripQuotes(name);
				columns.add(cleanName);
			}
		} finally {
			if (buffer != null) {
				try {
					buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (streamReader != null) {
				try {
					streamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
		return columns;
	}

	public static List readInsertStatements(String name, String sqlPath, List columns, boolean hasHeader) throws IOException {
		InputStream inputStream = null;
		InputStreamReader streamReader = null;
		BufferedReader buffer = null;
		List list = new ArrayList();
		try {           
			inputStream = new FileInputStream(sqlPath);
			streamReader = new InputStreamReader(inputStream);
			buffer = new BufferedReader(streamReader);
			String line = "";

			int lineCount = 0;
			while (true) {

				// skip up to five empty lines before giving up
				int tryCount = 0;
				// Up to five reads are tried in order to reach a non-empty line; if all five come
				// back null or empty, line stays empty and reading ends at the check below, even
				// when data follows.
				while (tryCount < 5) {
					tryCount++;
					line = buffer.readLine();
					if (TextUtils.isEmpty(line)) {
						continue;
					}
					break;
				}
				// lineCount counts the non-empty lines read, so with hasHeader set only the first
				// non-empty line is skipped.
				lineCount++;
				if (TextUtils.isEmpty(line)) {
					break;
				}
				if (!hasHeader || lineCount != 1) {
					String[] array = splitCsvLine(line);
					String values = "";
					String keys = "";
					for (int i = 0; i < columns.size(); i++) {
						if (TextUtils.isEmpty(keys)) {
							keys = quoteIdentifier((String) columns.get(i));
						} else {
							keys = keys + ", " + quoteIdentifier((String) columns.get(i));
						}
						// Index 0 is read without a length check; splitCsvLine always returns at
						// least one field.
						if (i == 0) {
							values = "'" + SqlStrings.escapeQuotes(SqlStrings.stripQuotes(array[i])) + "'";
						} else if (i < array.length) {
							values = values + ", '" + SqlStrings.escapeQuotes(SqlStrings.stripQuotes(array[i])) + "'";
						} else {
							values = values + ", ''";
						}
					}
					String statement = "INSERT INTO " + quoteIdentifier(name) + " (" + keys + ") VALUES (" + values + ")";
					list.add(statement);
				}
			}
		} finally {
			if (buffer != null) {
				try {
					buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
            if (streamReader != null) {
                try {
                	streamReader.close();
                } catch (IOException e) {
                	e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
		}

		return list;
	}

	private static String quoteIdentifier(String identifier) {
		String value = identifier == null ? "" : identifier;
		// Wraps the name in double quotes and doubles any inner ones, so my"col becomes "my""col";
		// null gives two quote characters.
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Splits on commas outside double quotes; quotes are kept in the returned fields.
	 */
	private static String[] splitCsvLine(String line) {
		List<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean inQuotes = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"') {
				// The quote is still appended below, so stripQuotes must remove it later; a
				// doubled "" toggles the state twice and both characters are kept.
				inQuotes = !inQuotes;
			} else if (c == ',' && !inQuotes) {
				fields.add(field.toString());
				field.setLength(0);
				continue;
			}
			field.append(c);
		}
		// The last field is always added, so "a," gives two fields and an empty line gives one
		// empty field.
		fields.add(field.toString());
		return fields.toArray(new String[0]);
	}
	
}
