package com.galritra.db;

import java.util.Map;

/**
 * Builds the schema statements of the tables.
 */
public class SqlHelper {

	/**
	 * "CREATE TABLE IF NOT EXISTS name (column type, ..., primaryKey)"; the primary key clause
	 * (e.g. "primary key(a,b)") is left out when empty.
	 */
	public static String formCreateTableSqlString(String tableName, Map<String, String> columnNameAndType,
			String primaryKey) {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sb.append(tableName).append(" (");
		boolean first = true;
		for (Map.Entry<String, String> column : columnNameAndType.entrySet()) {
			if (!first) {
				sb.append(", ");
			}
			sb.append(column.getKey()).append(' ').append(column.getValue());
			first = false;
		}
		if (primaryKey != null && primaryKey.trim().length() > 0) {
			sb.append(", ").append(primaryKey);
		}
		sb.append(')');
		return sb.toString();
	}

	/** "DROP TABLE IF EXISTS name" */
	public static String formDeleteTableSqlString(String tableName) {
		return "DROP TABLE IF EXISTS " + tableName;
	}
}
