/*
 * Checks the app's transfer manager against the local HTTPS stub server. One test installs a
 * handler whose Content-MD5 header does not match its body and expects a MiraTixHttpException with
 * code 418. The other test registers with activation code "demo" and downloads tour 102, then
 * checks that a HEAD to the registration server came first and that the customer server address
 * was taken from it.
 */
package de.miratix;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpsServer;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

public class TransferTest extends AppTest {
	/**
	 * StubServer.start() returns the running server unchanged, so stopping it after each test is
	 * what makes the next start build a fresh server without the contexts an earlier test added.
	 */
	@After
	public void restartStubServers() {
		StubServer.stop();
	}

	@Test
	public void downloadNotMatchingItsContentMd5IsRejected() throws Exception {
		device.start();
		HttpsServer server = StubServer.start();
		server.createContext("/authorize/broken.php", exchange -> {
			byte[] body = "[\"CREATE TABLE x (y)\"]".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			// The header carries the Base64 MD5 of "[]" while the body is a one-statement array,
			// so the two digests can never agree.
			exchange.getResponseHeaders().set("Content-MD5", _utils.Strings.md5_base64("[]"));
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});

		try {
			CareSmartApplication.getTransferManager().getJSONFromUrl("https://www.registration.example/authorize/broken.php");
			fail("accepted a download that does not match its Content-MD5");
		} catch (MiraTixHttpException e) {
			assertEquals(418, e.getErrorCode());
		}
	}

	@Test
	public void unknownCustomerServerIsAskedFromTheRegistrationServerBeforeATourDownload() throws Exception {
		device.start();
		CareSmartApplication.setRegistration("demo");

		assertTrue(CareSmartApplication.getTransferManager().fetchTourplanDBfromJSONUrl(RuntimeEnvironment.getApplication(), 102));
		// Only the tour download's answer may follow the HEAD, because the HEAD must be the
		// second-to-last line of the access log.
		assertEquals("HEAD /authorize/detectMobile.php?q=getKundenummer (X-Activation-Code: demo) -> 200", StubServer.log.get(StubServer.log.size() - 2));
		assertEquals("https://kunde.caresmart.example", CareSmartActivity.getKundenserverUrl());
		assertEquals("3", tour(102, "SELECT count(*) FROM einsaetze"));
	}
}
