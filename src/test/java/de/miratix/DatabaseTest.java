/*
 * Checks database handling on the Robolectric device: that opening a tour database left at an
 * older schema version upgrades it, and that the file-based helper still works after its
 * connection was closed.
 */
package de.miratix;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DatabaseTest extends AppTest {
	@Test
	public void tourDatabaseOfVersion5IsUpgraded() {
		// Builds a minimal version 5 tour file by hand, with one vehicle row that the tour plan
		// refers to, before the app ever opens it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(DbHelper.getDatabasePath(), "tour_00042.cs.sqlite3"), null);
		old.execSQL("CREATE TABLE patienten (id_pat INTEGER)");
		old.execSQL("CREATE TABLE tourenzeitraeume (id_tz INTEGER)");
		old.execSQL("CREATE TABLE fahrzeuge (id_fz INTEGER)");
		old.execSQL("CREATE TABLE tourenplan (ist_fahrzeug_tp INTEGER)");
		old.execSQL("INSERT INTO fahrzeuge VALUES (7)");
		old.execSQL("INSERT INTO tourenplan VALUES (7)");
		old.setVersion(5);
		old.close();

		// Opening through Db_Tour runs the upgrade; afterwards the travel mode must read as
		// driving and the schema version must be 10.
		assertEquals(MiraTixActivity.TravelMode.DRIVING, new Db_Tour(42).getTravelMode());
		assertEquals("10", tour(42, "PRAGMA user_version"));
	}

	@Test
	public void fileHelperOpensTheGivenFileAlsoAfterItWasClosed() {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "registration_probe.sqlite3");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE registration (code TEXT)");
		db.close();

		RS_DbHelper helper = new RS_DbHelper(file);
		assertTrue(helper.TableExists("registration"));
		// Closing the helper's own connection must not stop the next table check from reopening
		// the file.
		helper.getWritableDatabase().close();
		assertTrue(helper.TableExists("registration"));
	}
}
