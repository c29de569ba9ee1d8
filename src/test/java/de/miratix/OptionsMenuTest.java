/*
 * Checks the options menu: the about toast with version and runtime info, the exit dialog that
 * leaves no activity open, and the update entry that opens the download page with the current
 * version.
 */
package de.miratix;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OptionsMenuTest extends AppTest {
	@Test
	public void aboutShowsVersionAndRuntimeInfo() throws Exception {
		loggedIn();
		steps("menu Über CareSmart");

		String about = ShadowToast.getTextOfLatestToast();
		assertTrue(about, about.startsWith("CareSmart  (v. 3.2)\n\nCareSmart – die mobile Tourenplanung"));
		// Labels and values in the about text are separated by tabs and an equals sign.
		assertTrue(about, about.contains("UserId:\t\t= 1\nKunde:\t\t= https://kunde.caresmart.example"));
	}

	@Test
	public void exitAsksAndEndsTheApp() throws Exception {
		loggedIn();
		steps("menu Beenden");
		assertShows("CareSmart beenden?");

		steps("dialog Ja");
		assertNull(device.top());
	}

	@Test
	public void updateOpensTheDownloadPage() throws Exception {
		device.start();
		steps("menu Aktualisieren");

		Intent page = device.external.get(device.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://downloads.example/authorize/download.php?currentVersion=3.2", page.getDataString());
	}
}
