/*
 * Checks that the main-menu buttons follow tour state. Before a tour, only choosing is active;
 * after choosing, vehicle, info and start open up. After starting, the stop icon, the visit list
 * and the route appear, and the current-visit button still needs a chosen visit. Back without a
 * tour logs out.
 */
package de.miratix;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;

public class MainMenuTest extends AppTest {
	@Test
	public void buttonsAreEnabledAndDrawnFromTourAndEinsatzState() throws Exception {
		loggedIn();
		assertShows("[ibtn_0: menu_btn_bg_tour_waehlen]\n  [ibtn_1: menu_btn_bg_fahrzeug_waehlen_inaktiv] (inaktiv)");
		assertShows("[ibtn_3: menu_btn_bg_tour_starten_inaktiv] (inaktiv)");

		steps("click ibtn_0", "row Frühdienst Nord", "back");
		assertShows("[ibtn_1: menu_btn_bg_fahrzeug_waehlen]\n  [ibtn_2: menu_btn_bg_tour_info]\n  [ibtn_3: menu_btn_bg_tour_starten]\n"
				+ "  [ibtn_4: menu_btn_bg_zuruecksetzen_inaktiv] (inaktiv)\n  [ibtn_5: menu_btn_bg_tour_einsatz_waehlen_inaktiv] (inaktiv)");

		steps("click ibtn_3");
		// While the tour runs, ibtn_0 is disabled and ibtn_3 turns into the stop button.
		assertShows("[ibtn_0: menu_btn_bg_tour_waehlen_inaktiv] (inaktiv)");
		assertShows("[ibtn_3: menu_btn_bg_tour_stoppen]");
		assertShows("[ibtn_5: menu_btn_bg_tour_einsatz_waehlen]\n  [ibtn_6: menu_btn_bg_tour_aktueller_einsatz_inaktiv] (inaktiv)\n"
				+ "  [ibtn_7: menu_btn_bg_route_anzeigen]\n  [ibtn_8: menu_btn_bg_export_inaktiv] (inaktiv)");

		steps("click ibtn_5", "row Schulz", "back");
		assertShows("[ibtn_6: menu_btn_bg_tour_aktueller_einsatz]");
	}

	@Test
	public void backWithoutTourLogsOut() throws Exception {
		loggedIn();
		// The menu's intent is kept before back so the state it carries can be read after logout.
		Intent menu = device.top().getIntent();
		steps("back");

		assertScreen(LoginMenuActivity.class);
		assertEquals(-1, CareSmartActivity.getCurrentUserId());
		CareSmartState saved = menu.getParcelableExtra(MiraTixActivity.Extras.CARESMART_STATE.name());
		// Logout writes user id -1 both to the static current user and to the state parcel in the
		// menu intent.
		assertEquals(-1, saved.getUserId());
	}
}
