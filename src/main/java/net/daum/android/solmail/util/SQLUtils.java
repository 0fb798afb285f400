package net.daum.android.solmail.util;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang.StringUtils;

public class SQLUtils {

	/**
	 * Read SQL file using 'InputStream' and execute all SQLs using 'SQLiteDatabase.execSQL'
	 * 
	 * @param db
	 * @param is
	 * SQL file
	 * @throws SQLException
	 * @throws IOException
	 */
	public static void execSQLs(SQLiteDatabase db, InputStream is)
			throws SQLException, IOException {
		// Trimmed lines are appended with a single space between them. A statement runs once a line ends in ';'.
		// For example, "CREATE TABLE t (" then "a INTEGER);" runs "CREATE TABLE t ( a INTEGER);".
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		String line = null;
		String temp = new String();

		while ((line = in.readLine()) != null) {
			line = StringUtils.trim(line);
			// Blank lines are skipped.
			if (null != line && line.length() != 0) {
				temp += (temp.length() > 0 ? " " : "") + line;
				if (line.charAt(line.length() - 1) == ';') {
					db.execSQL(temp);
					temp = new String();
				}
			}
		}

		// Trailing text that never ended in ';' is still executed as the last statement.
		if (temp.length() > 0) {
			db.execSQL(temp);
		}
		in.close();
	}
}
