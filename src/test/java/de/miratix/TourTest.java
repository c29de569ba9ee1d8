/*
 * Exercises the tour lifecycle against the stub server. Listing and choosing a tour downloads its
 * plan into a database file of its own, and a vehicle can then be picked. The tour is started,
 * stopped, reset or exported, and another user's tour can be taken over. Each test checks screen
 * text, toasts and values read back from the tour list or the tour 101 database, and StubServer is
 * stopped after every test so changed answers end with it.
 */
package de.miratix;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

public class TourTest extends AppTest {
	@After
	public void restartStubServers() {
		StubServer.stop();
	}

	@Test
	public void choosingATourDownloadsItsPlanAndMakesItChosen() throws Exception {
		loggedIn();
		steps("click ibtn_0");
		// Only anna's tours are listed; the Süd tour belongs to JK and appears only under
		// takeover.
		assertShows("- Frühdienst Nord | " + today() + " 06:30:00\n  - Spätdienst Nord");
		assertFalse(device.screen().contains("Süd"));

		steps("row Frühdienst Nord", "back");
		assertEquals("Frühdienst", device.top().getTitle());
		assertToast("Tour gewählt");
		// Choosing stores the four visits and status CHOOSEN, and the plan is written to a file
		// named with the zero-padded id, tour_00101.
		assertEquals("4", tour(101, "SELECT count(*) FROM einsaetze"));
		assertEquals(String.valueOf(MiraTixActivity.TourStatus.CHOOSEN.ordinal()), tour(101, "SELECT status_tp FROM tourenplan"));
		assertTrue(new File(DbHelper.getDatabasePath(), "tour_00101.cs.sqlite3").exists());
	}

	@Test
	public void staleTourListIsOfferedForDownloadFirst() throws Exception {
		device.start();
		steps("type editPassword demo", "click btlogin");
		Db_Tourlist list = new Db_Tourlist();
		list.open();
		// Moving every tour's start to yesterday makes the list stale, so opening tour choice
		// offers a fresh download.
		list.getDatabase().execSQL("UPDATE touren SET beginn_tp = date('now', ?)", new Object[] { "-1 day" });
		steps("type editLogin anna", "type editPassword sonne1", "click btlogin", "click ibtn_0");

		assertShows("Tourliste aktualisieren?\n    Die vorhandene Tourliste wird überschrieben!");
		steps("dialog Ja");
		assertToast("Tourliste Download erfolgreich");
		assertShows("- Frühdienst Nord | " + today() + " 06:30:00");
	}

	@Test
	public void tourTransferTakesOverAnotherUsersTour() throws Exception {
		loggedIn();
		steps("click ibtn_0", "menu Tour übernehmen");
		assertShows("- Frühdienst Süd (JK)");

		steps("row Frühdienst Süd", "back");
		assertShows("- Frühdienst Süd (JK) | " + today());
		// Takeover assigns tour 201 to the logged-in user, id 1.
		assertEquals("1", tourlist("SELECT anwender_tp FROM touren WHERE id_tp = ?", 201));
	}

	@Test
	public void tourAlreadyOnTheDeviceIsOnlyRefreshedWhenWanted() throws Exception {
		tourChosen();
		// Frühdienst gets the E-Bike, then Spätdienst is chosen and Frühdienst again, which is
		// already stored on the device.
		steps("click ibtn_1", "row E-Bike", "back", "click ibtn_0", "row Spätdienst", "back", "click ibtn_0", "row Frühdienst Nord", "back");
		// Requests made so far; declining the refresh must add none.
		int requests = StubServer.log.size();

		assertShows("Tour aktualisieren?");
		steps("dialog Nein");
		assertEquals(requests, StubServer.log.size());
		assertEquals("Frühdienst", device.top().getTitle());
		// Vehicle id 2, stored before the switch, is still there, so the stored tour was kept.
		assertEquals("2", tour(101, "SELECT ist_fahrzeug_tp FROM tourenplan"));
	}

	@Test
	public void vehicleIsPreselectedAndStoredOnBack() throws Exception {
		tourChosen();
		steps("click ibtn_1");
		// > marks the preselected vehicle, here the plan's VW up!, until another is stored.
		assertShows("- E-Bike 3 | MS-CS 3\n  > VW up! | MS-CS 101");

		steps("row E-Bike", "back");
		assertEquals("2", tour(101, "SELECT ist_fahrzeug_tp FROM tourenplan"));
		steps("click ibtn_1");
		assertShows("> E-Bike 3");
	}

	@Test
	public void tourInfoShowsPlanVisitsAndPatients() throws Exception {
		tourChosen();
		steps("click ibtn_3", "click ibtn_2");
		// Planned 06:30 to 12:30 with four visits; the actual date appears because the tour was
		// started.
		assertShows("Frühdienst Nord\n  Soll:\n  " + today() + "\n  06:30 -\n  12:30\n  4 Einsätze\n  Ist:\n  " + today());
		assertShows("Soll:\n  MS-CS 101 | VW up!\n  Ist:\n  MS-CS 101 | VW up!\n  Schlüsselnummern:\n   - S-17\n   - M-03");
		assertShows("Anmerkungen:\n  Schlüssel für Frau Schulz im Büro abholen");
		assertShows("Schulz, Erna");
		assertShows("Schlüsselnummer: S-17\n  Anmerkungen: Tochter ruft vormittags an\n  Leistungen: \n   - Große Morgentoilette\n   - Medikamentengabe");

		steps("menu Patienteninfo", "row Schulz");
		assertShows("Stammdaten");
		assertShows("Adresse | Lindenstraße 12\n  48143 Münster\n  Geburtstag | 1938-04-02");
		assertShows("Versicherung\n  AOK NordWest | A123456789 (M)\n  Pflegegrad | 3");
		assertShows("Kontakte\n  Festnetz | 0251 123456 privat\n  Handy | 0171 9988776 Petra Schulz (Tochter)");

		// Two backs return to the tour info before the signals menu opens.
		steps("back", "back", "menu Dokumentationssignale");
		assertShows("Schulz, Erna");
		assertShows("Puls | 112\n  Temperatur | 38,4");
	}

	@Test
	public void tourInfoReleasesItsDatabases() throws Exception {
		tourChosen();
		steps("click ibtn_2", "back");
		// links() counts references to each database file; one open and close sets the baseline,
		// and two more must leave both counts unchanged.
		int tourLinks = links("tour_00101.cs.sqlite3");
		int listLinks = links("_tourlist.cs.sqlite3");

		steps("click ibtn_2", "back", "click ibtn_2", "back");
		assertEquals(tourLinks, links("tour_00101.cs.sqlite3"));
		assertEquals(listLinks, links("_tourlist.cs.sqlite3"));
	}

	@Test
	public void startSetsActualValuesAndStopAsksFirst() throws Exception {
		tourChosen();
		steps("click ibtn_3");
		// Starting sets status_tp to 2 and fills ist_mitarbeiter_tp and ist_beginn_tp; stopping
		// asks first, Nein keeps 2 and Ja moves it to 4.
		assertEquals("2", tour(101, "SELECT status_tp FROM tourenplan"));
		assertEquals("11", tour(101, "SELECT ist_mitarbeiter_tp FROM tourenplan"));
		assertNotNull(tour(101, "SELECT ist_beginn_tp FROM tourenplan"));

		steps("click ibtn_3", "dialog Nein");
		assertEquals("2", tour(101, "SELECT status_tp FROM tourenplan"));
		steps("click ibtn_3", "dialog Ja");
		assertEquals("4", tour(101, "SELECT status_tp FROM tourenplan"));
		assertNotNull(tour(101, "SELECT ist_ende_tp FROM tourenplan"));
		assertToast("Tour beendet");
	}

	@Test
	public void geotrackingStoresThePositionWithStartAndStop() throws Exception {
		device.start();
		steps("type editPassword demo", "click btlogin");
		// Geotracking is switched on after the download and before login, so start and stop store
		// the last gps position.
		setting("geotracking", 1);
		steps("type editLogin anna", "type editPassword sonne1", "click btlogin", "click ibtn_0", "row Frühdienst Nord", "back");
		steps("gps 51.9607 7.6261", "click ibtn_3");
		assertEquals("51.9607", tour(101, "SELECT ist_beginn_latitude_tp FROM tourenplan"));
		assertEquals("gps", tour(101, "SELECT ist_beginn_provider_tp FROM tourenplan"));

		steps("gps 51.9500 7.6000", "click ibtn_3", "dialog Ja");
		// 7.6000 is stored as a number and reads back as 7.6.
		assertEquals("7.6", tour(101, "SELECT ist_ende_longitude_tp FROM tourenplan"));
	}

	@Test
	public void resetReturnsAStoppedTourToPlanned() throws Exception {
		tourChosen();
		steps("click ibtn_3");
		// Reset stays disabled while the tour runs and is offered only after stopping.
		assertShows("[ibtn_4: menu_btn_bg_zuruecksetzen_inaktiv] (inaktiv)");

		steps("click ibtn_3", "dialog Ja", "click ibtn_4");
		assertShows("Möchten Sie die gewählte Tour zurücksetzen?");
		steps("dialog Ja");
		assertToast("Tour erfolgreich zurückgesetzt");
		// Reset returns status to 0 and clears ist_beginn_tp.
		assertEquals("0", tour(101, "SELECT status_tp FROM tourenplan"));
		assertNull(tour(101, "SELECT ist_beginn_tp FROM tourenplan"));
	}

	@Test
	public void exportSendsTheStoppedTourAndRemovesIt() throws Exception {
		// The time is taken before the test so the newest upload can be shown to come from this
		// run, allowing one second of slack.
		long started = System.currentTimeMillis();
		tourChosen();
		steps("click ibtn_3", "click ibtn_3", "dialog Ja", "click ibtn_8");
		assertShows("Daten übertragen?");
		steps("dialog Ja");

		assertTrue(ShadowToast.showedToast("Export erfolgreich"));
		assertEquals("CareSmart", device.top().getTitle());
		assertNull(tourlist("SELECT name_tp FROM touren WHERE id_tp = ?", 101));
		File[] uploads = StubServer.uploadFolder().listFiles((folder, name) -> name.startsWith("tour_101_"));
		File upload = uploads[0];
		for (File file : uploads) {
			// Older uploads for tour 101 may remain in the folder, so the newest by modification
			// time is picked.
			upload = file.lastModified() > upload.lastModified() ? file : upload;
		}
		assertTrue(upload.lastModified() >= started - 1000);
		String export = new String(Files.readAllBytes(upload.toPath()), "UTF-8");
		assertTrue(export, export.contains("\"tourenplan\"") && export.contains("\"id_Anwender\""));
	}

	@Test
	public void refusedExportShowsTheErrorAndKeepsTheTour() throws Exception {
		tourChosen();
		// With the import endpoint answering 422, the export fails and the tour stays in the list
		// with export still enabled.
		answerWithStatus("/android/androidImport.php", 422);
		steps("click ibtn_3", "click ibtn_3", "dialog Ja", "click ibtn_8", "dialog Ja");

		assertTrue(ShadowToast.showedToast("Export fehlgeschlagen"));
		assertEquals("Frühdienst", device.top().getTitle());
		assertEquals("Frühdienst Nord", tourlist("SELECT name_tp FROM touren WHERE id_tp = ?", 101));
		assertShows("[ibtn_8: menu_btn_bg_export]");
	}

	/**
	 * Formats today's date the way the lists show it, yyyy-MM-dd.
	 */
	private static String today() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	}
}
