/*
 * Keeps a local SQLite copy of the VOD catalogue and a log of catalogue changes. getInstance opens
 * or creates the database file in the configured SD card directory and creates the vods and
 * vod_stat tables if they are absent. db and isOpened are static, so every instance shares one
 * connection. needToUpdateVODs compares a server item count with the amount in the latest vod_stat
 * row. addVods then compares the incoming rows with the stored ids, inserts new ones, deletes
 * missing ones and logs a stat row when anything changed.
 */
package tv.obvonix.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import tv.obvonix.config.ApplicationConfiguration;
import tv.obvonix.entities.Vod;
import tv.obvonix.entities.Vod_Item;
import tv.obvonix.util.MyLog;

public class MySQLiteOpenHelper {
	private static final String DB_NAME = "Iptvapp.db";
	private static MySQLiteOpenHelper mInstance = null;
	private static SQLiteDatabase db = null;
	private static String TAG = "MySQLiteOpenHelper";
	/**
	 * True only after openOrCreateDB obtained a database. Every query method checks it and returns
	 * false, an empty set or 0 otherwise.
	 */
	private static boolean isOpened = false;
	
	/**
	 * The first call opens the database before creating the instance; later calls return the same
	 * object.
	 */
	public static MySQLiteOpenHelper getInstance() {
		if (mInstance == null) {
			openOrCreateDB();
			mInstance = new MySQLiteOpenHelper();
		}
		return mInstance;
	}

	/**
	 * Does nothing once the database is open. A failed mkdirs is only logged, and opening the file
	 * is still attempted.
	 */
	public static void openOrCreateDB() {
		if (!isOpened) {
			String dirStr = ApplicationConfiguration.getInstance()
					.getSDCardDir();
			File dir = new File(dirStr);
			if (!dir.exists()) {
				boolean res = dir.mkdirs();
				if (!res) {
					MyLog.e(TAG, "Can not create directory = " + dirStr);
				}
			}
			db = SQLiteDatabase.openOrCreateDatabase(dirStr + File.separator + DB_NAME,
					null);

			if (db != null) {

				// Holds one row per catalogue change: date is in milliseconds since the epoch, and
				// amount is the number of rows the server sent.
				String sql = "CREATE TABLE IF NOT EXISTS vod_stat (" +
						"id INTEGER primary key autoincrement, " +
						"date INTEGER, " +
						"amount INTEGER, " +
						"added INTEGER, " +
						"deleted INTEGER" +
						");";
				db.execSQL(sql);
				// id holds the server's item id and is not autoincremented, so addVods inserts
				// only ids that are not yet stored, to keep the primary key unique.
				sql = "CREATE TABLE IF NOT EXISTS vods (" +
						"id INTEGER primary key, " +
						"date INTEGER, " +
						"name TEXT, " +
						"name_orig TEXT, " +
						"country TEXT, " +
						"description TEXT," +
						"genre TEXT, " +
						"poster TEXT, " +
						"imdb TEXT, " +
						"kinopoisk TEXT, " +
						"mpaa TEXT, " +
						"year INTEGER" +
						");";
				
				db.execSQL(sql);
				
			}
		}
		isOpened = (db != null);
	}
	
	/**
	 * Example: with a latest stored amount of 250, a counter of 250 gives false and 251 gives
	 * true. An empty vod_stat gives true, and an unopened database gives false.
	 */
	public boolean needToUpdateVODs(int currentCounter) {
		boolean result = false;
		if (isOpened) {
			// Descending date order makes the first row the most recent update, the only one read.
			String query = "select date, amount from vod_stat order by date desc";
			Cursor c = db.rawQuery(query, null);
			if (c != null && c.moveToFirst()) {
				long d = c.getLong(0);
				MyLog.i(TAG, "Updates records: " + c.getCount() + " date to ms: " + d);
				Date currentDate = new Date(d);
				SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);
				int amount = c.getInt(1);
				MyLog.i(TAG, "Last update date = " + df.format(currentDate) + " counter = " + amount);
				result = (amount != currentCounter);
			} else {
				result = true;
			}
			if (c != null)
				c.close();
		}
		
		
		return result;
	}
	
	/**
	 * Returns every stored item id, or an empty set when the table is empty or the database is not
	 * open.
	 */
	public Set<Integer> getVodIds() {
		Set<Integer> res = new HashSet<Integer>();
		if (isOpened) {
			Cursor c = db.rawQuery("select id from vods", null);
			if (c != null && c.moveToFirst()) {
				for (int i = 0; i < c.getCount(); i++) {
					res.add(c.getInt(0));
					c.moveToNext();
				}
			}
			if (c != null)
				c.close();
		}
		return res;
	}
	
	/**
	 * "1999" gives 1999, while null, "" or "1999-2000" give 0, because parseInt throws and the
	 * catch returns 0.
	 */
	public Integer tryParse(String text) {
	    try {
	        return Integer.parseInt(text);
	    } catch (Exception e) {
	        return 0;
	    }
	}
	
	/**
	 * Returns only the number of inserted items; the deleted count goes to the log and to
	 * vod_stat. Items already stored keep their saved fields, since only unseen ids are inserted.
	 */
	public int addVods(Vod vods) {
		int added = 0;
		int deleted = 0;
		if (isOpened) {
			// Stored ids are read before the transaction starts, and the diff below is computed
			// against them.
			Set<Integer> oldVodIds = getVodIds();
			Set<Integer> newVodIds = new HashSet<Integer>();
			db.beginTransaction();
			try {
				String sql = "insert into vods values (?,?,?,?,?,?,?,?,?,?,?,?);";
				SQLiteStatement statement = db.compileStatement(sql);
				// One timestamp is shared by every row inserted in this call and by its vod_stat
				// row.
				long updateDate = new Date().getTime();
				for (Vod_Item vod : vods.getRows()) {
					newVodIds.add(vod.getId());
					if (!oldVodIds.contains(vod.getId())) {
						added++;
						// The compiled statement is reused for each row, so bindings are cleared
						// before the next item's values are bound.
						statement.clearBindings();
						statement.bindLong(1, vod.getId());
						statement.bindLong(2, updateDate);
						DatabaseUtils.bindObjectToProgram(statement, 3, vod.getName());
						DatabaseUtils.bindObjectToProgram(statement, 4, vod.getName_orig());
						DatabaseUtils.bindObjectToProgram(statement, 5, vod.getCountry());
						DatabaseUtils.bindObjectToProgram(statement, 6, vod.getDescription());
						DatabaseUtils.bindObjectToProgram(statement, 7, vod.getGenre_str());
						DatabaseUtils.bindObjectToProgram(statement, 8, vod.getPoster());
						DatabaseUtils.bindObjectToProgram(statement, 9, vod.getRate_imdb());
						DatabaseUtils.bindObjectToProgram(statement, 10, vod.getRate_kinopoisk());
						DatabaseUtils.bindObjectToProgram(statement, 11, vod.getRate_mpaa());
						statement.bindLong(12, tryParse(vod.getYear()));
						statement.execute();
					}
				}
				statement.close();
			
				//remove deleted vods
				Set<Integer> deletedIds = new HashSet<Integer>(oldVodIds);
				deletedIds.removeAll(newVodIds);
				deleted = deletedIds.size();
			
				if (deleted > 0) {
					// The ids are integers joined as "1, 5" and placed directly into the IN list.
					String args = TextUtils.join(", ", deletedIds.toArray());
					db.execSQL(String.format("DELETE FROM vods WHERE id IN (%s);", args));
				}
				//If any changes
				if (added != 0 || deleted != 0) {
				
					ContentValues values = new ContentValues();
					values.put("date", updateDate);
					// The incoming row count stored here is the amount that needToUpdateVODs later
					// compares with the server counter.
					values.put("amount", vods.getRows().size());
					values.put("added", added);
					values.put("deleted", deleted);
					db.insert("vod_stat", null, values);
				}
				Date currentDate = new Date(updateDate);
				SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);
				MyLog.i(TAG, "Date: " + df.format(currentDate) + " old amount = "
						+ oldVodIds.size() + " added = " + added + " deleted = "
						+ deleted + " new amount = " + newVodIds.size());

				// Marked successful only after every step above; an exception earlier makes
				// endTransaction roll back the inserts, the deletes and the stat row.
				db.setTransactionSuccessful();
			} finally {
				// Ended whatever happens, so a failed update leaves the database usable.
				db.endTransaction();
			}
		}
		return added;
		
	}
}
