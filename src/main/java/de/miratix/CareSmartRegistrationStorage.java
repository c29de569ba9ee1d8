/*
 * Keeps the registration code in a small SQLite database of its own, as one row whose key setCode
 * always sets to 1, so writing a new code overwrites the old one. SQLiteOpenHelper calls onCreate
 * for a new database, and onUpgrade or onDowngrade when the stored version differs from
 * database_version. Both of those paths read the current code, drop and recreate the table, then
 * write the code back, so a schema change keeps the registration. The protected setCode and
 * getCode each open the database, delegate to the private overload that takes a SQLiteDatabase,
 * and close it again.
 */
package de.miratix;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CareSmartRegistrationStorage extends SQLiteOpenHelper implements _defines.conf_registration {
	private static final String TAG				= "RegistrationStorage";
	private static final String COL_ID			= "_id";
	private static final String COL_LAST_UPDATE = "last_update";

	public CareSmartRegistrationStorage(Context context) {
		super(context, database, null, database_version);
		Log.write("RegistrationStorage()", Log.DEBUG);
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		Log.write("RegistrationStorage.onOpen() - DB Version: " + db.getVersion(), Log.DEBUG);
		super.onOpen(db);
	}

	@Override
	/*--------------------------------------------------------------------------
    * Creates Table "registration" to store temporary RegistrationCode.
    *--------------------------------------------------------------------------*/
	public void onCreate(SQLiteDatabase db) {
		Log.write("RegistrationStorage.onCreate()", Log.DEBUG);
		// The existence check makes this a no-op on a database that already has the table.
		if (!RS_DbHelper.TableExists(db, table)) {
			db.execSQL("CREATE TABLE " + table + " (" +
					COL_ID           + " integer PRIMARY KEY, " + 
					data_col         + " TEXT, " +
					COL_LAST_UPDATE  + " DATETIME DEFAULT CURRENT_TIMESTAMP" +
			");");
		}
	}
	
	@Override
	/*--------------------------------------------------------------------------
    * Updates Table "registration".
    *--------------------------------------------------------------------------*/
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.write("RegistrationStorage.onUpgrade(" + oldVersion + " => " + newVersion + ")", Log.DEBUG);
		// Starts from regCode_invalid, so a missing or empty table leaves nothing to carry over.
		String regCode = regCode_invalid;
		// The code must be read before the drop below. getCode wraps every failure in
		// MiraTixNotRegisteredException, which is ignored here so the upgrade continues without a
		// code.
		try { regCode = getCode(db); }	
		catch (MiraTixNotRegisteredException ee) { /* do nothing */ }
		
	    if (RS_DbHelper.TableExists(db, table)) db.execSQL("DROP TABLE " + table);
	    // Rebuilds the table with the current column layout before the saved code is written back.
	    this.onCreate(db);
	    
	    if (regCode!=regCode_invalid) {
	    	// setCode returns -1 when the replace failed. That is only logged, and the upgrade
	    	// itself still completes.
	    	if (setCode(regCode,db)==-1) Log.write("RegistrationStorage.onUpgrade(): vorhandener regCode \"" + regCode + "\" konnte nicht in neue Version uebertragen werden", Log.WARN);
	    	else Log.write("RegistrationStorage.onUpgrade(): vorhandener regCode \"" + regCode + "\" wurde erfolgreich in neue Version uebertragen", Log.INFO);
	    }
	}

	@SuppressLint("Override")
	@Override
	/*--------------------------------------------------------------------------
    * Downgrades Table "registration" the same way as an upgrade.
    *--------------------------------------------------------------------------*/
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.write("RegistrationStorage.onDowngrade(" + oldVersion + " => " + newVersion + ")", Log.DEBUG);		
		// A version drop is handled exactly like an upgrade: keep the code, recreate the table,
		// restore the code.
		onUpgrade(db, oldVersion, newVersion);
	}

	/*--------------------------------------------------------------------------
    * Replaces registration code in database.
    *--------------------------------------------------------------------------*/
	protected long setCode(String newRegCode) {
		// The database is closed in finally even when the write throws, so each call opens and
		// closes its own connection.
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			return setCode(newRegCode, db);
		} finally {
			db.close(); 
		}
	}
	
	private long setCode(String newRegCode,SQLiteDatabase db) {
		Log.write("RegistrationStorage.setCode(" + newRegCode + ",db)", Log.DEBUG);
		ContentValues values = new ContentValues();
		// A fixed id of 1 makes replace overwrite the single row instead of adding rows. Because
		// replace deletes and reinserts a conflicting row, last_update takes the current timestamp
		// again on each save.
		values.put(COL_ID, 1
				);
		values.put(data_col, newRegCode
				);
		// replace returns the row id of the written row, here 1, or -1 on failure.
		long id = db.replace(table, null, values);
		if (id == -1) {
			Log.write("RegistrationStorage.setCode(): could not replace registration", Log.WARN);
		}
		else {
			Log.write("RegistrationStorage.setCode(): Registration saved(v." + db.getVersion() + "): id=" + id, Log.ASSERT);
		}
		return id;
	}

	/*--------------------------------------------------------------------------
    * Reads registration code saved in extra database (registrationStorage).
    *--------------------------------------------------------------------------*/
	protected String getCode() throws MiraTixNotRegisteredException {
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			// Closed in finally, so the connection is released even when getCode throws
			// MiraTixNotRegisteredException.
			return getCode(db);
		} finally {
			db.close(); 
		}
	}
	
	/**
	 * Returns "" when the table has no row. Any error, such as a missing table, is rethrown as
	 * MiraTixNotRegisteredException.
	 */
	private String getCode(SQLiteDatabase db) throws MiraTixNotRegisteredException {
		Cursor cursor = null;
		String regCode = regCode_invalid;
		try {
			cursor = db.rawQuery("SELECT * FROM " + table, null);
			// Only the first row is read. With no rows, the starting value is returned unchanged.
			if (cursor.moveToFirst()) {
				 regCode = cursor.getString(cursor.getColumnIndex(data_col));
				 Log.write(TAG + ": load saved registration from cache " +
						 "(" +  regCode + ", " +
						 "last_modified=" + cursor.getString(cursor.getColumnIndex(COL_LAST_UPDATE)) + ")");
			}
		} catch (Exception ex) {
			// Any failure, including a missing table or column, becomes
			// MiraTixNotRegisteredException, so callers deal with a single exception type.
			throw new MiraTixNotRegisteredException(ex);
		} finally {
			// The cursor is closed whether the query succeeded or threw.
			if (cursor != null) cursor.close();
		}
		return regCode;
	}
}
