package de.miratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.sun.net.httpserver.HttpsServer;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * Runs the app on a fresh device with the stub servers; the steps are those of the start command.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Rule
	public final Device device = new Device();

	protected Device steps(String... steps) throws Exception {
		for (String step : steps) {
			device.step(step);
		}
		return device;
	}

	/** Activated in demo mode and logged in as Anna Berger (user 1), on the main menu. */
	protected Device loggedIn() throws Exception {
		device.start();
		return steps("type editPassword demo", "click btlogin", "type editLogin anna", "type editPassword sonne1", "click btlogin");
	}

	/** Logged in with the tour "Frühdienst Nord" (101) chosen and downloaded. */
	protected Device tourChosen() throws Exception {
		loggedIn();
		return steps("click ibtn_0", "row Frühdienst Nord", "back");
	}

	protected void assertScreen(Class<? extends Activity> expected) {
		assertEquals(device.screen(), expected, device.top().getClass());
	}

	protected void assertToast(String expected) {
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	protected void assertShows(String text) {
		String screen = device.screen();
		assertTrue(screen, screen.contains(text));
	}

	/** First column of the first row of a query on the device's tour list, or null. */
	protected static String tourlist(String query, Object... args) {
		return value(new Db_Tourlist(), query, args);
	}

	/** First column of the first row of a query on the device's database of a tour, or null. */
	protected static String tour(int tourId, String query, Object... args) {
		return value(new Db_Tour(tourId), query, args);
	}

	/** Changes a setting of the care company on the device, as a new tour list would. */
	protected static void setting(String name, Object value) {
		Db_Tourlist db = new Db_Tourlist();
		db.open();
		db.getDatabase().execSQL("UPDATE einstellungen SET wert_est = ? WHERE name_est = ?", new Object[] { value, name });
	}

	/** From now on the stub servers answer every request to the path with the status and no body. */
	protected static void answerWithStatus(String path, int status) throws Exception {
		HttpsServer server = StubServer.start();
		server.removeContext(path);
		server.createContext(path, exchange -> {
			StubServer.log.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
	}

	/** Links the app holds on one of its open database files, e.g. "tour_00101.cs.sqlite3". */
	protected static int links(String file) throws ReflectiveOperationException {
		Field instances = DbHelper.class.getDeclaredField("instances");
		instances.setAccessible(true);
		DbHelper.DbInstance database = ((Map<?, DbHelper.DbInstance>) instances.get(null)).get(file);
		return database == null || !database.getDb().isOpen() ? 0 : database.LinkCount();
	}

	private static String value(DbHelper db, String query, Object... args) {
		db.open();
		String[] strings = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			strings[i] = String.valueOf(args[i]);
		}
		try (Cursor cursor = db.getDatabase().rawQuery(query, strings)) {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}
}
