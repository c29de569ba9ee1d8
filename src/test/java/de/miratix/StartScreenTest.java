package de.miratix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
	@Test
	public void launcherShowsStartScreenAndOpensMainMenu() {
		CareSmartActivity activity = Robolectric.buildActivity(CareSmartActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.bMenu2));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("de.miratix.IMAGEMENU", next.getAction());
	}
}
