/*
 * The stub backend's state (part of the stand-in for the app's backend, see Backend): tables of rows read from
 * stubs/server/seed.txt and changed by the calls. A table starts with a line "[name] column|column|..." and each
 * following line is a row of values separated by "|"; lines starting with "#" are comments.
 * The tables are plain JDK maps and lists, so that copies of this class in Robolectric's sandboxes (one class loader
 * each) share the one state of the JVM's stub; each change or lookup holds the tables' lock.
 */
package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Data {

	final Map<String, List<Map<String, String>>> tables;
	final Map<String, String[]> columns;
	/** The last number each table gave a row: a removed row's number is never given again. */
	final Map<String, Integer> numbers;

	Data(Map<String, List<Map<String, String>>> tables, Map<String, String[]> columns, Map<String, Integer> numbers) {
		this.tables = tables;
		this.columns = columns;
		this.numbers = numbers;
	}

	static Data load(File file) throws IOException {
		Data data = new Data(new LinkedHashMap<String, List<Map<String, String>>>(), new LinkedHashMap<String, String[]>(),
				new LinkedHashMap<String, Integer>());
		String table = null;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[")) {
				table = line.substring(1, line.indexOf(']'));
				data.columns.put(table, line.substring(line.indexOf(']') + 1).trim().split("\\|"));
				data.tables.put(table, new ArrayList<Map<String, String>>());
				continue;
			}
			String[] names = data.columns.get(table);
			String[] values = line.split("\\|", -1);
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < names.length; i++) {
				row.put(names[i], i < values.length ? values[i] : "");
			}
			data.tables.get(table).add(row);
		}
		return data;
	}

	public List<Map<String, String>> rows(String table) {
		synchronized (tables) {
			return tables.get(table);
		}
	}

	/** The rows whose column holds the value. */
	public List<Map<String, String>> where(String table, String column, String value) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		synchronized (tables) {
			for (Map<String, String> row : rows(table)) {
				if (value.equals(row.get(column))) {
					found.add(row);
				}
			}
		}
		return found;
	}

	/** The first row whose column holds the value, or null. */
	public Map<String, String> one(String table, String column, String value) {
		List<Map<String, String>> found = where(table, column, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Adds a row; its first column, when not given, gets the next number, one that no row had before. */
	public Map<String, String> insert(String table, Map<String, String> values) {
		String[] names = columns.get(table);
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (String name : names) {
			row.put(name, values.containsKey(name) ? values.get(name) : "");
		}
		synchronized (tables) {
			if (row.get(names[0]).isEmpty()) {
				int next = numbers.containsKey(table) ? numbers.get(table) + 1 : 1;
				for (Map<String, String> other : rows(table)) {
					next = Math.max(next, Integer.parseInt(other.get(names[0])) + 1);
				}
				numbers.put(table, next);
				row.put(names[0], String.valueOf(next));
			}
			rows(table).add(row);
		}
		return row;
	}

	public void delete(String table, Map<String, String> row) {
		synchronized (tables) {
			rows(table).remove(row);
		}
	}

	/** A row built from pairs of column name and value, for insert. */
	public static Map<String, String> row(String... pairs) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put(pairs[i], pairs[i + 1]);
		}
		return row;
	}
}
