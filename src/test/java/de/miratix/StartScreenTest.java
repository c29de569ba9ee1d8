/*
 * Checks that the launcher intent starts CareSmartActivity under CareSmartApplication. The
 * activity opens the IMAGEMENU action during setup and opens it again when bMenu2 is clicked.
 */
package de.miratix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
	@Test
	public void launcherShowsTheStartScreenAndOpensTheMainMenu() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CareSmartApplication);
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("de.miratix");
		assertEquals(CareSmartActivity.class.getName(), launcher.getComponent().getClassName());

		CareSmartActivity activity = Robolectric.buildActivity(CareSmartActivity.class, launcher).setup().get();
		assertNotNull(activity.findViewById(R.id.bMenu2));
		// The menu is started during setup, before any click.
		assertEquals("de.miratix.IMAGEMENU", shadowOf(activity).getNextStartedActivity().getAction());

		activity.findViewById(R.id.bMenu2).performClick();
		assertEquals("de.miratix.IMAGEMENU", shadowOf(activity).getNextStartedActivity().getAction());
	}
}
