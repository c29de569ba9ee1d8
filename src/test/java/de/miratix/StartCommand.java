package de.miratix;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): boots the app and plays the steps given in the system
 * property caresmart.steps, one per line, printing the screen after each and saving the last as
 * a PNG.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCommand {
	@Rule
	public final Device device = new Device();

	@Test
	public void run() throws Exception {
		device.start();
		System.out.print(device.screen());
		for (String step : System.getProperty("caresmart.steps", "").split("\n")) {
			if (step.trim().isEmpty()) {
				continue;
			}
			System.out.println("> " + step);
			try {
				device.step(step);
			} catch (IllegalArgumentException | IllegalStateException e) {
				System.out.println("  ! " + e.getMessage());
			}
			System.out.print(device.screen());
		}
		File screenshot = new File(System.getProperty("caresmart.screenshot", "target/screenshot.png"));
		if (device.screenshot(screenshot)) {
			System.out.println("screenshot: " + screenshot);
		}
	}
}
