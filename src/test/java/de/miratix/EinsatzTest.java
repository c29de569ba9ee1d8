/*
 * Drives the visit list and current-visit screens of tour 101 through scripted UI steps, then
 * checks both the rendered screen text and the values stored in the tour's tables. The private
 * helpers visits() and currentEinsatz() build on the inherited tourChosen() state, so each test
 * starts from a chosen tour and replays only the steps it needs. Assertions read single values
 * back through tour(101, sql, args), which returns text, so counts, flags and ids are compared as
 * strings.
 */
package de.miratix;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;

public class EinsatzTest extends AppTest {
	/** Tour 101 started, the visits list open. */
	private Device visits() throws Exception {
		tourChosen();
		// ibtn_3 starts the chosen tour and ibtn_5 opens the visit list; ibtn_5 stays disabled
		// until the tour runs, as MainMenuTest shows.
		return steps("click ibtn_3", "click ibtn_5");
	}

	/** Tour 101 started, the visit of Erna Schulz (1011) chosen and open as current Einsatz. */
	private Device currentEinsatz() throws Exception {
		visits();
		// Picking the Schulz row and going back selects visit 1011, which enables ibtn_6, the
		// button that opens the current visit.
		return steps("row Schulz", "back", "click ibtn_6");
	}

	@Test
	public void choosingAVisitMakesItTheCurrentEinsatz() throws Exception {
		visits();
		assertShows("- Schulz, Erna 🚑 | Lindenstraße 12, 48143 Münster\n  - Meier, Karl | Birkenweg 3, 48145 Münster\n"
				+ "  - Yilmaz, Aylin | Am Markt 5, 48151 Münster\n  - Teambesprechung");

		steps("row Schulz", "back");
		assertToast("Einsatz gewählt");
		// Choosing stores the visit id in the plan's gewaehlter_einsatz_tp and sets
		// ist_reihenfolge_ein to 1 on that visit.
		assertEquals("1011", tour(101, "SELECT gewaehlter_einsatz_tp FROM tourenplan"));
		assertEquals("1", tour(101, "SELECT ist_reihenfolge_ein FROM einsaetze WHERE id_te = ?", 1011));
		// The current-visit button switches to its active drawable once a visit is chosen.
		assertShows("[ibtn_6: menu_btn_bg_tour_aktueller_einsatz]");
	}

	@Test
	public void contextMenuLocksUnlocksAndDeletesVisits() throws Exception {
		visits();
		// The same context-menu entry toggles: the first hold sets sperren_ein to 1 and marks the
		// row inaktiv, and the second resets it to 0.
		steps("hold Meier Sperren / Entsperren");
		assertShows("- Meier, Karl | Birkenweg 3, 48145 Münster (inaktiv)");
		assertEquals("1", tour(101, "SELECT sperren_ein FROM einsaetze WHERE id_te = ?", 1012));

		steps("hold Meier Sperren / Entsperren");
		assertEquals("0", tour(101, "SELECT sperren_ein FROM einsaetze WHERE id_te = ?", 1012));
		steps("hold Teambesprechung Löschen");
		assertToast("Löschen erfolgreich");
		assertFalse(device.screen().contains("Teambesprechung"));
		// The tour holds four visits, so deleting Teambesprechung leaves three rows in einsaetze.
		assertEquals("3", tour(101, "SELECT count(*) FROM einsaetze"));
	}

	@Test
	public void menuAddsAPatientVisitAndASpecialVisit() throws Exception {
		visits();
		steps("menu Neuer Patienteneinsatz", "row Meier", "back");
		assertToast("Erfolgreich hinzugefügt");
		steps("menu Neuer Sondereinsatz", "row Fahrzeug tanken", "back");

		// Both counts filter on the value 2; two rows for patient_ein 2 means the added visit sits
		// beside one already planned for the same patient.
		assertEquals("2", tour(101, "SELECT count(*) FROM einsaetze WHERE patient_ein = ?", 2));
		assertEquals("1", tour(101, "SELECT count(*) FROM einsaetze WHERE sondereinsatz_ein = ?", 2));
		assertShows("- Fahrzeug tanken");
	}

	@Test
	public void stoppedVisitsAreMarkedInTheList() throws Exception {
		currentEinsatz();
		// A visit that was started and then stopped shows as inaktiv once the list is reopened
		// with ibtn_5.
		steps("menu Einsatz starten", "menu Einsatz beenden", "back", "click ibtn_5");

		assertShows("- Schulz, Erna 🚑 | Lindenstraße 12, 48143 Münster (inaktiv)");
	}

	@Test
	public void effortsShowCountAndCheckboxThatSetsPlannedOrZero() throws Exception {
		currentEinsatz();
		assertEquals("Aktueller Einsatz: Schulz, Erna 🚑 [gewählt]", device.top().getTitle());
		// Each effort row shows a checkbox, its group, the count and the name; both planned
		// efforts start checked at 1x.
		assertShows("- [x] Behandlungspflege | 1x  Medikamentengabe\n  - [x] Grundpflege | 1x  Große Morgentoilette");

		// Unchecking sets the count to 0, and checking again restores the planned count, here 1.
		steps("check Morgentoilette");
		assertShows("- [ ] Grundpflege | 0x  Große Morgentoilette");
		steps("check Morgentoilette");
		assertShows("- [x] Grundpflege | 1x  Große Morgentoilette");
	}

	@Test
	public void countDialogSavesNumbersAndRejectsOthers() throws Exception {
		currentEinsatz();
		steps("row Medikamentengabe", "type Anzahl 2", "dialog OK");
		assertShows("2x  Medikamentengabe");

		// Non-numeric input is rejected with a toast, and ist_anzahl_el for visit 1011 and effort
		// 4 keeps the 2 saved just before.
		steps("row Medikamentengabe", "type Anzahl zwei", "dialog OK");
		assertToast("Ungültige Eingabe");
		assertEquals("2", tour(101, "SELECT ist_anzahl_el FROM einsaetze_leistungen WHERE einsatz_el = ? AND leistung_el = ?", 1011, 4));
	}

	@Test
	public void menuAddsAnEffortStartsStopsAndMovesToTheNextEinsatz() throws Exception {
		currentEinsatz();
		steps("menu Neue Leistung", "row Verbandwechsel", "back");
		assertShows("- [x] Behandlungspflege | 1x  Verbandwechsel");

		// Starting changes the title state to gestartet and fills ist_beginn_ein; stopping then
		// fills ist_ende_ein.
		steps("menu Einsatz starten");
		assertEquals("Aktueller Einsatz: Schulz, Erna 🚑 [gestartet]", device.top().getTitle());
		assertNotNull(tour(101, "SELECT ist_beginn_ein FROM einsaetze WHERE id_te = ?", 1011));
		steps("menu Einsatz beenden");
		assertNotNull(tour(101, "SELECT ist_ende_ein FROM einsaetze WHERE id_te = ?", 1011));

		// Nächster Einsatz moves on to Meier (1012) and stores that visit as the chosen one.
		steps("menu Nächster Einsatz");
		assertEquals("Aktueller Einsatz: Meier, Karl [gewählt]", device.top().getTitle());
		assertEquals("1012", tour(101, "SELECT gewaehlter_einsatz_tp FROM tourenplan"));
	}

	@Test
	public void contextMenuDeletesAnEffort() throws Exception {
		currentEinsatz();
		steps("hold Medikamentengabe Löschen");

		assertFalse(device.screen().contains("Medikamentengabe"));
		// The visit had two efforts, so one is left after the delete.
		assertEquals("1", tour(101, "SELECT count(*) FROM einsaetze_leistungen WHERE einsatz_el = ?", 1011));
	}

	@Test
	public void notesShowTheStoredValuesAndSaveWhatIsTyped() throws Exception {
		tourChosen();
		// Blood sugar value and unit are written straight into the tour database, so the notes
		// dialog can be checked to show them and to keep them unchanged after saving.
		Db_Tour db = new Db_Tour(101);
		db.open();
		db.getDatabase().execSQL("UPDATE einsaetze SET blutzucker_ein = ?, blutzucker_einheit_ein = ? WHERE id_te = ?", new Object[] { "5.8", 1, 1011 });
		// The steps of currentEinsatz() are written out here so the database update lands before
		// the screens that read it are opened.
		steps("click ibtn_3", "click ibtn_5", "row Schulz", "back", "click ibtn_6", "menu Anmerkungen");
		assertShows("[dialog]\n    Anmerkungen\n    mmol/l\n    5.8\n");
		assertShows("Tochter ruft vormittags an");

		steps("type Puls 72", "type Blutdruck 130/85", "dialog OK");
		assertToast("Anmerkungen gespeichert");
		assertEquals("72", tour(101, "SELECT puls_ein FROM einsaetze WHERE id_te = ?", 1011));
		assertEquals("130/85", tour(101, "SELECT blutdruck_ein FROM einsaetze WHERE id_te = ?", 1011));
		assertEquals("5.8", tour(101, "SELECT blutzucker_ein FROM einsaetze WHERE id_te = ?", 1011));
		assertEquals("1", tour(101, "SELECT blutzucker_einheit_ein FROM einsaetze WHERE id_te = ?", 1011));
	}

	@Test
	public void routeNavigatesToTheNextOpenVisitWithTheVehiclesTravelMode() throws Exception {
		tourChosen();
		// ibtn_1 picks the E-Bike as vehicle, ibtn_3 starts the tour and ibtn_7 asks for the
		// route.
		steps("click ibtn_1", "row E-Bike", "back", "click ibtn_3", "click ibtn_7");

		Intent navigation = device.external.get(device.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, navigation.getAction());
		// The URI targets the first open visit's address, and mode=b follows from the E-Bike
		// chosen as vehicle.
		assertEquals("google.navigation:q=Lindenstraße 12, 48143 Münster&mode=b", navigation.getDataString());
	}

	@Test
	public void routeWithoutOpenVisitSaysNoAddressFound() throws Exception {
		visits();
		// Locking all three patient visits leaves only Teambesprechung, which has no address, so
		// no navigation intent is sent.
		steps("hold Schulz Sperren / Entsperren", "hold Meier Sperren / Entsperren", "hold Yilmaz Sperren / Entsperren", "back", "click ibtn_7");

		assertToast("Keine Adresse gefunden");
		assertTrue(device.external.isEmpty());
	}
}
