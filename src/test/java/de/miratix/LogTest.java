/*
 * Checks the three outputs of Log.write: logcat under tag CareSmartLogger, the in-memory
 * application log and a monthly file in the app work dir. A message below Log.loglevel reaches
 * logcat only, and the Context overload shows its text as a toast.
 */
package de.miratix;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
	@Test
	public void messageReachesLogcatBufferAndMonthlyFile() throws Exception {
		String text = Log.write("Tour 00042 gestartet", Log.WARN);

		assertEquals("Tour 00042 gestartet", text);
		assertTrue(ShadowLog.getLogsForTag("CareSmartLogger").stream()
				.anyMatch(line -> line.type == Log.WARN && line.msg.equals(text)));
		assertTrue(CareSmartApplication.getLog().contains(text));
		File file = new File(CareSmartActivity.getAppWorkDir(),
				"_" + new SimpleDateFormat("yyyy-MM").format(new Date()) + "_CareSmart_release.log");
		// The prefix [5] is the WARN priority, the same value ShadowLog reports as the line type.
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("[5] " + text));
	}

	@Test
	public void messageBelowLogLevelStaysInLogcat() {
		int level = Log.loglevel;
		// The static level is raised to ERROR and restored in finally, so a failing write cannot
		// leave later tests with a changed level.
		Log.loglevel = Log.ERROR;
		try {
			Log.write("nur logcat", Log.DEBUG);
		} finally {
			Log.loglevel = level;
		}
		assertTrue(ShadowLog.getLogsForTag("CareSmartLogger").stream().anyMatch(line -> line.msg.equals("nur logcat")));
		assertFalse(CareSmartApplication.getLog().contains("nur logcat"));
	}

	@Test
	public void userMessageBecomesToast() {
		Context context = RuntimeEnvironment.getApplication();
		// The Context overload returns its text unchanged and also posts it as a toast.
		assertEquals("Notizen gespeichert", Log.write("Notizen gespeichert", context));
		assertEquals("Notizen gespeichert", ShadowToast.getTextOfLatestToast());
	}
}
