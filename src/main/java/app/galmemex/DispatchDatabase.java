/*
 * Stores JSON documents in SQLite: the json table is keyed by a string, and the userjson table by
 * key plus cid and uid. Saving first loads the current row to decide between update and insert.
 * Loading user JSON falls back to reading the text column in substr chunks when the cursor throws
 * IllegalStateException. A job table is trimmed by age, and a schema version change drops and
 * rebuilds the tables.
 */
package app.galmemex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import json.JsonException;
import json.JsonObject2;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class DispatchDatabase {

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The key columns carry no unique constraint, so keeping one row per key depends on
			// the save methods' update-or-insert check. Creation errors are logged, not thrown.
			try {
				db.execSQL("CREATE TABLE job (id INTEGER NOT NULL PRIMARY KEY, jobid INTEGER NOT NULL, " + "json text NOT NULL DEFAULT '{}', dirty INTEGER NOT NULL DEFAULT 0, "
						+ "timestamp INTEGER NOT NULL);");
				db.execSQL("CREATE TABLE json (id INTEGER NOT NULL PRIMARY KEY, key varchar(64) NOT NULL, " + "json text NOT NULL DEFAULT '{}', dirty INTEGER NOT NULL DEFAULT 0, "
						+ "timestamp INTEGER NOT NULL);");

				db.execSQL("CREATE TABLE userjson (id INTEGER NOT NULL PRIMARY KEY, key varchar(64) NOT NULL, cid INTEGER NOT NULL DEFAULT 0, uid INTEGER NOT NULL DEFAULT 0, json text " + "NOT NULL DEFAULT '{}', timestamp INTEGER" +
						" NOT NULL);");

				db.execSQL("CREATE TABLE servernodejson (id INTEGER NOT NULL PRIMARY KEY, company varchar(64) NOT NULL, json text NOT NULL DEFAULT '{}');");
			} catch (SQLException e) {
				Log.w(TAG, e.getMessage());
			}
		}

		/**
		 * Any version change discards stored data, because the tables are dropped and rebuilt
		 * through onCreate.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try {
				Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
				db.execSQL("DROP TABLE IF EXISTS job");
				db.execSQL("DROP TABLE IF EXISTS json");
				db.execSQL("DROP TABLE IF EXISTS userjson");
			} catch (SQLException e) {
				Log.w(TAG, e.getMessage());
			}
			onCreate(db);
		}
	};

	private static final String TAG = "TaxiGalmeMex";
	protected static final int DB_VERSION = 5;

	public static final String DB_NAME = "cyridor.dispatch.db";
	private DatabaseHelper helper;

	public DispatchDatabase(Context context) {
		helper = new DatabaseHelper(context);
	}

	/**
	 * Uses the first matching row and returns -1 when no row matches. The cursor is closed on
	 * every path.
	 */
	private static int columnLength(SQLiteDatabase db, String tableName, String selectCol, String conditions) {
		Cursor lengthCursor = null;
		try {
			String query = String.format(Locale.ROOT, "SELECT length(%s) FROM %s WHERE %s", selectCol, tableName, conditions);
			lengthCursor = db.rawQuery(query, null);
			if (lengthCursor.moveToNext()) {
				return lengthCursor.getInt(0);
			}
			return -1;
		} finally {
			if (lengthCursor != null) {
				lengthCursor.close();
			}
		}
	}

	/**
	 * Measures the value first, then each pass asks for the next chunk starting where the builder
	 * ends. With a total of 2,500,000 and a chunk size of 1,000,000, it reads pieces of 1,000,000,
	 * 1,000,000 and 500,000 characters. It returns null if any chunk query finds no row.
	 */
	private static String readFullColumn(SQLiteDatabase db, String tableName, String selectCol, String conditions, int chunkSize) {
		int total = columnLength(db, tableName, selectCol, conditions);
		StringBuilder sb = new StringBuilder(total);
		while (sb.length() < total) {
			int pos = sb.length();
			String chunk = readColumnChunk(db, tableName, selectCol, conditions, chunkSize, total, pos);
			if (chunk == null) return null;
			sb.append(chunk);
		}
		return sb.toString();
	}

	private static String readColumnChunk(SQLiteDatabase db, String tableName, String selectCol, String conditions, int chunkSize, int total, int position) {
		Cursor lengthCursor = null;
		try {
			// SQLite substr counts from 1, so the zero-based builder length is shifted by one.
			int stringPos = position + 1;
			int wantedChars = Math.min(total - position, chunkSize);
			String query = String.format(Locale.ROOT, "SELECT substr(%s, %d, %d) FROM %s WHERE %s", selectCol, stringPos, wantedChars, tableName, conditions);
			lengthCursor = db.rawQuery(query, null);
			if (lengthCursor.moveToNext()) {
				return lengthCursor.getString(0);
			}
			return null;
		} finally {
			if (lengthCursor != null) {
				lengthCursor.close();
			}
		}
	}

	/**
	 * Reads the first json row whose key matches, with the key escaped as an SQL literal. Returns
	 * null when no row exists, the query fails, or the text does not parse.
	 */
	public JsonObject2 loadJson(String key, Long timestamp) {
		SQLiteDatabase db;
		Cursor cursor = null;
		JsonObject2 obj = null;
		try {
			db = getReadableDb();
			cursor = db.query("json", null, "key=" + DatabaseUtils.sqlEscapeString(key), null, null, null, null, null);
			if (cursor.moveToNext()) {
				String json = cursor.getString(cursor.getColumnIndex("json"));
				cursor.getLong(cursor.getColumnIndex("timestamp"));
				obj = new JsonObject2(json);
			}
		} catch (SQLException e) {
			Log.w(TAG, e.getMessage());
		} catch (JsonException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return obj;
	}

	SQLiteDatabase getReadableDb() {
		return helper.getReadableDatabase();
	}

	/**
	 * Matches on key, cid and uid and writes the row's timestamp into the caller's AtomicLong
	 * before parsing. The timestamp is left untouched when no row matches, and null is returned on
	 * a miss or a parse failure.
	 */
	public JsonObject2 loadUserJson(int cid, int uid, String key, AtomicLong timestamp) {
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDb();
		JsonObject2 obj = null;
		String conditions = "key=" + DatabaseUtils.sqlEscapeString(key);

		conditions += " AND cid='" + cid + "'";
		conditions += " AND uid='" + uid + "'";

		try {
			cursor = db.query("userjson", null, conditions, null, null, null, null, null);
			if (cursor.moveToNext()) {
				String json = cursor.getString(cursor.getColumnIndex("json"));
				timestamp.set(cursor.getLong(cursor.getColumnIndex("timestamp")));

				obj = new JsonObject2(json);
			}

		} catch (IllegalStateException e) {
			// Fall back to reading the column in chunks
			obj = null;
			// The JSON is reread in chunks of up to 1,000,000 characters. The timestamp is then
			// fetched alone, using bound arguments instead of the concatenated conditions.
			final String readJson = readFullColumn(db, "userjson", "json", conditions, 1000000);
			if (readJson == null) return null;
			try {
				obj = new JsonObject2(readJson);
				Cursor tsCursor = db.query("userjson", new String[] {"timestamp"}, "key=? AND cid=? AND uid=?", new String[] {key, Integer.toString(cid), Integer.toString(uid)}, null, null, null, null);
				try {
					if (tsCursor.moveToNext()) {
						timestamp.set(tsCursor.getLong(0));
					}
				} finally {
					tsCursor.close();
				}
			} catch (JsonException e1) {}
		} catch (SQLException e) {
			Log.w(TAG, e.getMessage());
		} catch (JsonException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return obj;
	}

	SQLiteDatabase getWritableDb() {
		return helper.getWritableDatabase();
	}

	public void purgeOldJobs() {
		SQLiteDatabase db;
		db = getWritableDb();
		try {
			// 7 * 24 * 3600 * 1000 is 604,800,000 ms, or seven days, which still fits in int. Rows
			// whose timestamp is older than that, measured against the current wall clock, are
			// deleted.
			db.delete("job", "timestamp < " + Long.toString(System.currentTimeMillis() - 7 * 24 * 3600 * 1000), null);
		} catch (SQLException e) {
			Log.w(TAG, e.getMessage());
		}
	}

	public void saveJson(String key, JsonObject2 obj, long timestamp) {
		// An existing row that parses is updated in place; otherwise a new row is inserted. A
		// failed insertOrThrow is caught and logged like any other SQL error.
		JsonObject2 old = loadJson(key, new Long(0));
		try {
			SQLiteDatabase db = getWritableDb();
			ContentValues values = new ContentValues();
			values.put("key", key);
			values.put("json", obj.toString());
			values.put("timestamp", timestamp);

			if (old != null) {
				db.update("json", values, "key=" + DatabaseUtils.sqlEscapeString(key), null);
			} else {
				db.insertOrThrow("json", null, values);
			}
		} catch (SQLException e) {
			Log.w(TAG, e.getMessage());
		}
	}

	public void saveUserJson(int cid, int uid, String key, JsonObject2 obj, long timestamp) {
		// Uses the same update-or-insert rule with key, cid and uid. Because the lookup goes
		// through loadUserJson, rows readable only through its chunked fallback still count as
		// existing.
		JsonObject2 old = loadUserJson(cid, uid, key, new AtomicLong(0));
		try {
			SQLiteDatabase db = getWritableDb();
			ContentValues values = new ContentValues();
			values.put("key", key);
			values.put("cid", cid);
			values.put("uid", uid);
			values.put("json", obj.toString());
			values.put("timestamp", timestamp);

			if (old != null) {
				String conditions = "key=" + DatabaseUtils.sqlEscapeString(key);
				conditions += " AND cid='" + cid + "'";
				conditions += " AND uid='" + uid + "'";
				db.update("userjson", values, conditions, null);
			} else {
				db.insertOrThrow("userjson", null, values);
			}
		} catch (SQLException e) {
			Log.w(TAG, e.getMessage());
		}
	}

}
