/*
 * Checks that the privacy link on the activation screen and on the login screen opens the same
 * policy page, two view intents in all, while the app stays on the login screen.
 */
package de.miratix;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;

public class PrivacyLinkTest extends AppTest {
	@Test
	public void linkOnActivationAndLoginOpensThePolicyPage() throws Exception {
		device.start();
		steps("click linkPrivatePolicy", "type editPassword demo", "click btlogin", "click linkPrivatePolicy");

		assertEquals(2, device.external.size());
		for (Intent page : device.external) {
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals("https://www.caresmart.example/datenschutz", page.getDataString());
		}
		assertScreen(LoginMenuActivity.class);
	}
}
