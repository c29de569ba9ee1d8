/*
 * Checks the test and diagnostic screens. The TESTMENU action resolves but refuses with code 423
 * outside debug, each test screen opens from a logged-in state, and SqLiteViewActivity runs a
 * query passed as an extra against the database class given.
 */
package de.miratix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OtherScreensTest extends AppTest {
	@Test
	public void testMenuRefusesOutsideDebugWith423() throws Exception {
		Intent testMenu = new Intent("de.miratix.TESTMENU");
		assertEquals(_TestMenuActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(testMenu, 0).activityInfo.name);

		Activity refused = Robolectric.buildActivity(_TestMenuActivity.class, testMenu).setup().get();
		// The refusal finishes the activity during setup with RESULT_CANCELED and puts 423 under
		// LAST_ERROR_CODE.
		assertTrue(refused.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
		assertEquals(423, shadowOf(refused).getResultIntent().getIntExtra(MiraTixActivity.Extras.LAST_ERROR_CODE.name(), 0));
	}

	@Test
	public void testScreensOpen() throws Exception {
		loggedIn();
		for (Class<?> screen : new Class<?>[] { _EmeiTestActivity.class, _test_SelectableListViewActivity.class,
				_TestCareDokuActivity.class, _test_SQliteReadActivity.class, URLConnectionTestActivity.class }) {
			device.open(new Intent().setClassName("de.miratix", screen.getName()));
			assertEquals(screen, device.top().getClass());
			// Back closes each screen before the next opens, so device.top() checks only the new
			// one.
			steps("back");
		}
		device.open(new Intent().setClassName("de.miratix", SqLiteViewActivity.class.getName())
				.putExtra(MiraTixActivity.Extras.QUERY_INIT.name(), "SELECT loginname_anw, kuerzel_anw FROM anwender")
				.putExtra(MiraTixActivity.Extras.DATABASE_CLASS.name(), Db_Tourlist.class));
		// The view prints the column names as a header row, then one row per user.
		assertShows("loginname_anw | kuerzel_anw\n  anna | AB\n  jonas | JK");
	}
}
