/*
 * Covers the two-step login: the activation code demo first downloads the user table, then a user
 * name and password open the main menu. A wrong password offers a reload that posts the activation
 * code again. With tour transfer setting 2, only the logged-in user is kept.
 */
package de.miratix;

import static org.junit.Assert.*;

import org.junit.Test;

import server.StubServer;

public class LoginTest extends AppTest {
	@Test
	public void userDataIsDownloadedAndTheRightLoginOpensTheMainMenu() throws Exception {
		device.start();
		steps("type editPassword demo", "click btlogin");

		// The download stores two users; anna has id 1, which the login later sets as the current
		// user.
		assertEquals("2", tourlist("SELECT count(*) FROM anwender"));
		assertEquals("anna", tourlist("SELECT loginname_anw FROM anwender WHERE id_anw = ?", 1));
		steps("type editLogin anna", "type editPassword sonne1", "click btlogin");
		assertScreen(ImageMenuActivity.class);
		assertEquals(1, CareSmartActivity.getCurrentUserId());
	}

	@Test
	public void wrongPasswordIsInvalidAndOffersToReloadTheUserData() throws Exception {
		device.start();
		steps("type editPassword demo", "click btlogin", "type editLogin anna", "type editPassword sonne", "click btlogin");

		assertToast("Benutzername oder Passwort ungültig");
		assertShows("Möchten Sie die Benutzerdaten neu laden?");
		// The log size before the reload is the index at which the next request appears.
		int requests = StubServer.log.size();
		steps("dialog Ja");
		assertEquals("POST /authorize/detectMobile.php (X-Activation-Code: demo) -> 200", StubServer.log.get(requests));
		steps("type editPassword sonne1", "click btlogin");
		assertScreen(ImageMenuActivity.class);
	}

	@Test
	public void withTourTransferDisabledTheOtherUsersAreDeleted() throws Exception {
		device.start();
		steps("type editPassword demo", "click btlogin");
		// With caresmart_tour_transfer at 2, logging in as jonas deletes the other user, leaving
		// one row.
		setting("caresmart_tour_transfer", 2);
		steps("type editLogin jonas", "type editPassword sonne2", "click btlogin");

		assertEquals("1", tourlist("SELECT count(*) FROM anwender"));
		assertEquals("jonas", tourlist("SELECT loginname_anw FROM anwender"));
	}
}
