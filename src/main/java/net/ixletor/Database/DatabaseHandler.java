package net.ixletor.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import net.ixletor.Common.Constants;

// One SQLiteDatabase for the whole app; the UI thread and the background threads share it.
// "begin", "commit" and "rollback" sent through executeSQL act on the calling thread's transaction
// ("commit" or "rollback" with none open is an error).
public class DatabaseHandler {
	private static final String TAG = "CadiSense.DatabaseHandler";
	
	private final String dbPath;
	private volatile SQLiteDatabase database = null;
	
	public DatabaseHandler(Context context) throws IOException {
		File dir = new File(Constants.DB_PATH);
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("Cannot create the database folder " + Constants.DB_PATH);
		
		dbPath = Constants.DB_PATH + Constants.DB_NAME;
	}
	
	public boolean isOpen() {
		SQLiteDatabase db = database;
		
		return db != null && db.isOpen();
	}
	
	// Opens the database file, creating it when it does not exist yet.
	public synchronized void openDatabase() {
		if (isOpen())
			return;
		
		database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
	}
	
	// Returns 0 on success, -1 on error.
	public int executeSQL(String sql) {
		try {
			database.execSQL(sql);
		} catch (SQLException | IllegalStateException e) {
			Log.e(TAG, "executeSQL failed: " + sql, e);
			return -1;
		}
		
		return 0;
	}
	
	// Returns the rows of the query, or null on error.
	public Cursor executeRawSQL(String sql) {
		try {
			return database.rawQuery(sql, null);
		} catch (SQLException e) {
			Log.e(TAG, "executeRawSQL failed: " + sql, e);
			return null;
		}
	}
}
