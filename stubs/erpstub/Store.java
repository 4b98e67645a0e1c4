/*
 * Stand-in for the ERP server (not available here): the stand-in's own data, seeded from
 * seed.json. See ErpServer.
 */
package erpstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Tables of rows (JSONObject per row) by table name, and files by name. Tables named like the
 * client's local tables (t_*, goodsstocks) carry exactly the client's columns; srv_* tables are
 * the server's own. The seed file is one JSON object: each member is a table (an array of row
 * objects); members whose name starts with "_" are comments.
 * <p>
 * All methods are synchronized on the store and hand out copies, so a row changes only through
 * insert/update. A handler that reads or changes several tables as one step synchronizes on the
 * store itself. A row that has an "updatetag" gets a new, highest updatetag whenever it is
 * inserted or updated, so that GetDiffData sends it again.
 */
public class Store {

	private final Map<String, List<JSONObject>> tables = new LinkedHashMap<String, List<JSONObject>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int maxUpdateTag;

	public Store(String seedPath) throws IOException {
		try {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)),
					StandardCharsets.UTF_8));
			Iterator<String> names = seed.keys();
			while (names.hasNext()) {
				String name = names.next();
				if (name.startsWith("_"))
					continue;
				JSONArray rows = seed.getJSONArray(name);
				List<JSONObject> table = new ArrayList<JSONObject>();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					maxUpdateTag = Math.max(maxUpdateTag, row.optInt("updatetag", 0));
					table.add(row);
				}
				tables.put(name, table);
			}
		} catch (JSONException e) {
			throw new IOException("bad seed file " + seedPath, e);
		}
	}

	/** Copies of the rows of a table that match (all rows when where is null), in table order. */
	public synchronized List<JSONObject> query(String table, Predicate<JSONObject> where) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		List<JSONObject> rows = tables.get(table);
		if (rows != null)
			for (JSONObject row : rows)
				if (where == null || where.test(row))
					result.add(copy(row));
		return result;
	}

	/** A copy of the first row whose column has this value (compared as text), or null. */
	public synchronized JSONObject first(String table, String column, String value) {
		List<JSONObject> rows = query(table, row -> value.equals(row.optString(column)));
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The highest value of an integer column in a table, 0 when no row holds more (a new number is this + 1). */
	public synchronized int max(String table, String column) {
		int max = 0;
		List<JSONObject> rows = tables.get(table);
		if (rows != null)
			for (JSONObject row : rows)
				max = Math.max(max, row.optInt(column));
		return max;
	}

	/** Appends a copy of the row; a new table name makes a new table. */
	public synchronized void insert(String table, JSONObject row) {
		List<JSONObject> rows = tables.get(table);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(table, rows);
		}
		JSONObject stored = copy(row);
		touch(stored);
		rows.add(stored);
	}

	/** Puts the members of changes into every matching row; returns how many rows changed. */
	public synchronized int update(String table, Predicate<JSONObject> where, JSONObject changes) {
		int count = 0;
		List<JSONObject> rows = tables.get(table);
		if (rows == null)
			return 0;
		for (JSONObject row : rows) {
			if (!where.test(row))
				continue;
			try {
				Iterator<String> names = changes.keys();
				while (names.hasNext()) {
					String name = names.next();
					row.put(name, changes.get(name));
				}
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			touch(row);
			count++;
		}
		return count;
	}

	public synchronized byte[] getFile(String name) {
		return files.get(name);
	}

	public synchronized void putFile(String name, byte[] data) {
		files.put(name, data);
	}

	private void touch(JSONObject row) {
		if (row.has("updatetag")) {
			try {
				row.put("updatetag", ++maxUpdateTag);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static JSONObject copy(JSONObject row) {
		try {
			return new JSONObject(row.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
