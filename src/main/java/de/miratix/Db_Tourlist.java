/*
 * Database helper for the tour list, on top of DbHelper. It upgrades an old schema by adding an
 * email column to anwender and a sort column to touren. It downgrades by rebuilding both tables
 * without those columns. Every onUpgrade and onDowngrade first runs the DbHelper version and logs
 * the change.
 */
package de.miratix;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Db_Tourlist extends DbHelper implements _defines_database.database.tourlist {
	private static final String TAG = Db_Tourlist.class.getSimpleName();

	public Db_Tourlist(Context ctx) {
		super(ctx, DB_NAME);
		Log.write(TAG + "(): ", Log.DEBUG);
	}
	/**
	 * This Constructor tries to open a file with default name 
	 */
	public Db_Tourlist() {
		super(DB_NAME);
	}
	/**
	 * Constructor for overwriting 
	 * @param db
	 * @param db_name
	 */
	protected Db_Tourlist(SQLiteDatabase db, String db_name) {
		super(db, db_name);
	}
	
	@Override
	public int getMinVersion() {
		return DATABASE_VERSION;
	}

	@SuppressLint("NewApi")
	@TargetApi(11)
	@Override 
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onUpgrade(db, oldVersion, newVersion);
		Log.write(TAG + "[ " + getDatabaseName() + " ].onUpgrade(" + oldVersion + " => " + newVersion + ")");
		// Both listed versions fall through to one block, so either of them gets the two new
		// columns. Any other old version changes nothing.
		switch (oldVersion) {
		case VERSION_CODES.tourlist.BEFORE_VERSIONS:
		case VERSION_CODES.tourlist.NO_NAME:
			doQuery (
				"ALTER TABLE anwender" + "\n" +
				"ADD COLUMN email_anw        TEXT;"                                                                                       ,				    
				"ALTER TABLE touren  " + "\n" +
				"ADD COLUMN sortierung_tp    INTEGER;"                                                                                    ,
				"UPDATE touren SET sortierung_tp = 0;"
			);
			break;
		}
	};
	@SuppressLint({"NewApi", "Override"})
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onDowngrade(db, oldVersion, newVersion);
		Log.write(TAG + "[ " + getDatabaseName() + " ].onDowngrade(" + oldVersion + " => " + newVersion + ")");
		long timeStamp = System.currentTimeMillis();
		// Only schemas at TOUR_SORTING or later have the added columns, so older ones are left as
		// they are.
		if (oldVersion >= VERSION_CODES.tourlist.TOUR_SORTING) {
			// The millisecond timestamp set above is appended to the name so the copy does not
			// reuse the name anwender.
			String temp_table = "anwender" + "_" + timeStamp;
			// The six copied columns leave out email_anw. The statements copy the rows into the
			// new table before anwender is dropped. The new table then takes over the name
			// anwender.
			doQuery(
				"CREATE TABLE " + temp_table + 
					"(  id_anw           INTEGER PRIMARY KEY ASC," +
					"  nachname_anw     TEXT," +
					"  vorname_anw      TEXT," +
					"  loginname_anw    TEXT," +
					"  passwort_anw     TEXT," +
					"  kuerzel_anw      TEXT);",
				"INSERT INTO " + temp_table + 
					"  SELECT id_anw, nachname_anw, vorname_anw, loginname_anw,  passwort_anw, kuerzel_anw" +
					"    FROM anwender;",
				"DROP TABLE anwender;",
				"ALTER TABLE " + temp_table + " RENAME TO anwender;"
				);
			
			// Rebuilds touren with five columns and passes the same five as the column list, which
			// leaves out sortierung_tp.
			recreateTable("touren", 
					"id_tp            INTEGER PRIMARY KEY ASC," +
					"anwender_tp      TEXT," +
					"name_tp          TEXT," +
					"beginn_tp        TEXT," +
					"ende_tp          TEXT",
					"id_tp, anwender_tp, name_tp, beginn_tp, ende_tp"
	    	);
		}
	}
}
