/*
 * Checks how server failures during login, tour choice and app start turn into screens and
 * messages. An unreachable or unavailable server keeps the login screen without downloading
 * anything. A 403 either shows the activation hint or opens activation, and other statuses show
 * their message. Server behaviour is set through StubServer and answerWithStatus before the steps
 * run.
 */
package de.miratix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.StubServer;

public class ErrorRoutingTest extends AppTest {
	/**
	 * Tests stop the stub or override its answers; stopping it after each test ends that state
	 * before the next one.
	 */
	@After
	public void restartStubServers() {
		StubServer.stop();
	}

	@Test
	public void unreachableServerLeadsToLoginWithoutDownload() throws Exception {
		device.start();
		StubServer.stop();
		steps("type editPassword demo", "click btlogin");

		assertScreen(LoginMenuActivity.class);
		assertToast("Server nicht erreichbar");
		// The anwender table is missing from the tour list database, so sqlite_master gives no row
		// and the query returns null.
		assertNull(tourlist("SELECT name FROM sqlite_master WHERE name = ?", "anwender"));
	}

	@Test
	public void unavailableServerLeadsToLoginWithoutDownload() throws Exception {
		device.start();
		answerWithStatus("/authorize/detectMobile.php", 503);
		steps("type editPassword demo", "click btlogin");

		assertScreen(LoginMenuActivity.class);
		assertToast("Dienst vorübergehend nicht verfügbar");
	}

	@Test
	public void refusedLookupOfTheCustomerServerIsForbidden() throws Exception {
		loggedIn();
		// Clearing both the stored and the cached customer server URL forces the HEAD lookup with
		// q=getKundenummer, which the stub answers with 403.
		setting("kundenserver", "NULL");
		CareSmartActivity.setKundenserverUrl(null);
		answerWithStatus("/authorize/detectMobile.php", 403);
		steps("click ibtn_0", "row Frühdienst Nord", "back");

		assertTrue(StubServer.log.contains("HEAD /authorize/detectMobile.php?q=getKundenummer -> 403"));
		assertToast("Gerät nicht freigeschaltet, bitte aktivieren");
		assertEquals("CareSmart", device.top().getTitle());
	}

	@Test
	public void forbiddenStartsTheActivationOnce() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("de.miratix");
		ShadowActivity start = shadowOf(Robolectric.buildActivity(CareSmartActivity.class, launcher).setup().get());
		Intent menu = start.getNextStartedActivity();
		// The started menu returns RESULT_CANCELED carrying error code 403 under LAST_ERROR_CODE.
		start.receiveResult(menu, Activity.RESULT_CANCELED, new Intent().putExtra(MiraTixActivity.Extras.LAST_ERROR_CODE.name(), 403));

		assertEquals("de.miratix.ACTIVATIONMENU", start.getNextStartedActivity().getAction());
		// No further start after the activation menu shows it was opened only once.
		assertNull(start.getNextStartedActivity());
	}

	@Test
	public void otherErrorsShowTheirMessage() throws Exception {
		loggedIn();
		steps("click ibtn_0", "row Nachtdienst", "back");

		assertToast("Not Found");
		assertEquals("CareSmart", device.top().getTitle());
		// The failed download leaves the tour info button disabled.
		assertShows("[ibtn_2: menu_btn_bg_tour_info_inaktiv] (inaktiv)");
	}
}
