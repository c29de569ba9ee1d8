/*
 * Drives the activation screen of a freshly started app through Device steps and checks how a
 * typed code, the word demo and an empty field are handled, by the screen shown, the toast, the
 * stored code, the demo flag and the stub server's request log.
 */
package de.miratix;

import static org.junit.Assert.*;

import org.junit.Test;

import server.StubServer;

public class ActivationTest extends AppTest {
	@Test
	public void freshDeviceIsRefusedByTheRegistrationServerAndAsksForActivation() throws Exception {
		device.start();

		assertScreen(ActivationMenuActivity.class);
		assertToast("Gerät nicht freigeschaltet, bitte aktivieren");
	}

	@Test
	public void demoSwitchesToDemoModeWithoutTouchingTheStoredCode() throws Exception {
		device.start();
		// A code is stored first, so the later demo login can be checked not to overwrite it.
		steps("type editPassword A1B2", "click btlogin");
		steps("type editPassword demo", "click btlogin");

		assertTrue(CareSmartApplication.isDemoMode);
		assertEquals("A1B2", CareSmartApplication.loadRegistration());
		assertScreen(LoginMenuActivity.class);
		assertEquals("2", tourlist("SELECT count(*) FROM anwender"));
	}

	@Test
	public void codeIsStoredAndSentAndRefusedWhenNotKnown() throws Exception {
		device.start();
		steps("type editPassword A1B2", "click btlogin");

		assertEquals("A1B2", CareSmartApplication.loadRegistration());
		// The log line shows that the code travels in a request header and that the stub answers
		// with 403.
		assertTrue(StubServer.log.contains("POST /authorize/detectMobile.php (X-Activation-Code: A1B2) -> 403"));
		assertScreen(ActivationMenuActivity.class);
		assertToast("Gerät nicht freigeschaltet, bitte aktivieren");
	}

	@Test
	public void emptyCodeIsInvalidAndTheScreenStays() throws Exception {
		device.start();
		steps("click btlogin");

		assertScreen(ActivationMenuActivity.class);
		assertToast("Ungültiger Aktivierungscode");
	}
}
