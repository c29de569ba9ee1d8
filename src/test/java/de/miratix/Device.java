/*
 * A test first calls start, which ends any earlier run, installs a single-thread executor for
 * AsyncTask and launches the launcher activity; each step then acts on the top screen or the open
 * dialog and ends with settle. settle repeats looper idling, finishing of activities and starting
 * of requested ones until three quiet rounds pass, so the stack list tracks the app's back stack
 * and each screen's lifecycle. screen and screenshot read the top activity and the newest dialog
 * still showing. The state carried from step to step is the stack, the external intents, the
 * pending task count, the position and the last reported toast.
 */
package de.miratix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import de.miratix.ui.adapter.CustomSelectableListAdapter;

import server.StubServer;

/**
 * Plays the Android system for CareSmart on Robolectric, and no more: it starts the app from its
 * launcher, resolves the activities it starts (by action or class, through the manifest), hands
 * results back to the caller, runs the main looper and the app's background tasks between steps,
 * prints intents for other apps instead of running them, and gives the device a position. The
 * user's actions are its steps (see {@link #step(String)}). One instance is one run of the app.
 */
public class Device extends ExternalResource {
	/**
	 * Package whose activities the device runs itself; an intent resolving to any other package
	 * goes to external instead.
	 */
	private static final String PACKAGE = "de.miratix";

	/** One activity in the back stack, with whom it answers to. */
	private static class Screen {
		/**
		 * Builds and drives this activity's lifecycle; every Screen has its own controller.
		 */
		ActivityController<? extends Activity> controller;
		/**
		 * Activity that started this one, or null when the launcher or open started it.
		 */
		Activity caller;
		/**
		 * Negative when no result is expected; finishActivities delivers a result only when this
		 * is zero or more.
		 */
		int requestCode;
		/**
		 * True between resume and pause as this class tracks it; it decides whether a pause is
		 * still due or a restart is needed.
		 */
		boolean resumed;

		Activity activity() {
			return controller.get();
		}
	}

	/**
	 * Back stack, oldest first; the last entry is the top screen.
	 */
	private final List<Screen> stack = new ArrayList<Screen>();
	/** Intents for apps that are not installed here (browser, navigation, mail, dialer). */
	public final List<Intent> external = new ArrayList<Intent>();
	/**
	 * Count of AsyncTask bodies handed to the worker and not yet finished; settle keeps waiting
	 * while it is above zero.
	 */
	private final AtomicInteger pendingTasks = new AtomicInteger();
	/**
	 * Made anew in each start and shut down when the process ends.
	 */
	private ExecutorService worker;
	/**
	 * Set by the gps step; while set, settle stamps it with the current time each round and feeds
	 * it to the location manager as the last known GPS fix.
	 */
	private Location position;
	/**
	 * Toast text already reported by screen, so the same toast is not printed twice.
	 */
	private String lastToast;

	/* ---------------- the app's process ---------------- */

	/** Boots the app from the manifest's launcher, with the stub servers running. */
	public Device start() throws Exception {
		// The stub servers come up before any activity exists, and endProcess clears whatever an
		// earlier start left behind.
		StubServer.start();
		endProcess();
		Application app = RuntimeEnvironment.getApplication();
		// Grants every permission the manifest requests, so the app's permission checks succeed
		// without a prompt.
		String[] permissions = app.getPackageManager().getPackageInfo(PACKAGE, PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		worker = Executors.newSingleThreadExecutor();
		// AsyncTask.execute runs one task after the other, as on Android
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			// Counted before the task is queued, so settle sees it as pending even before the
			// worker picks it up.
			pendingTasks.incrementAndGet();
			worker.execute(() -> {
				try {
					task.run();
				} finally {
					pendingTasks.decrementAndGet();
				}
			});
		});
		// Launched with no caller and request code -1, so this screen never gets a result
		// delivered back.
		launch(app.getPackageManager().getLaunchIntentForPackage(PACKAGE), -1, null);
		settle();
		return this;
	}

	@Override
	protected void after() {
		// JUnit calls this after each test, since the class serves as an ExternalResource rule.
		endProcess();
	}

	/**
	 * The app's process ends: its databases close and its static state is gone, as the next run
	 * starts a new process.
	 */
	private void endProcess() {
		// Null before the first start; shutdownNow interrupts a running task and drops queued
		// ones.
		if (worker != null) {
			worker.shutdownNow();
		}
		try {
			// Closes every cached database through the helper's private static map before the map
			// itself is replaced below.
			Field databases = DbHelper.class.getDeclaredField("instances");
			databases.setAccessible(true);
			for (Object database : ((Map<?, ?>) databases.get(null)).values()) {
				((DbHelper.DbInstance) database).getDb().close();
			}
			// Each static field goes back to the value a freshly loaded class would hold; a new
			// static field in these classes needs a line here or its value carries over into the
			// next test.
			reset(CareSmartActivity.class, "version", null);
			reset(CareSmartActivity.class, "WorkDir", null);
			reset(CareSmartActivity.class, "root", null);
			reset(CareSmartActivity.class, "startAni", null);
			reset(CareSmartActivity.class, "registration", "");
			reset(CareSmartActivity.class, "trans", null);
			reset(CareSmartActivity.class, "currentEinsatz", null);
			reset(CareSmartActivity.class, "userId", -1);
			reset(CareSmartActivity.class, "kundenServerUrl", null);
			reset(CareSmartActivity.class, "askedForTourlistDownload", false);
			reset(CareSmartApplication.class, "logMessages", "");
			reset(CareSmartApplication.class, "transferManager", null);
			reset(CareSmartApplication.class, "isDemoMode", false);
			reset(CareSmartApplication.class, "menuLoaded", null);
			reset(ImageMenuActivity.class, "einsatz", null);
			reset(ImageMenuActivity.class, "currentEinsatz", null);
			reset(DbHelper.class, "instances", new HashMap<String, DbHelper.DbInstance>());
			reset(DetectLocationTask.class, "lManager", null);
			reset(DetectLocationTask.class, "lastKnownLocation", null);
			reset(MiraTixMessages.class, "lang", null);
		} catch (ReflectiveOperationException e) {
			// A renamed or removed field shows up here as a failing test rather than as state
			// silently kept between tests.
			throw new IllegalStateException(e);
		}
	}

	private static void reset(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
		// Works only on static fields, since null is passed as the instance.
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/* ---------------- the system's part ---------------- */

	public Activity top() {
		// Null once every activity has finished, which screen and screenshot report as the app
		// having ended.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
	}

	/** Runs the main looper and the background tasks until the app waits for the user. */
	public void settle() throws InterruptedException {
		// Gives up after 90 seconds and returns without an error, even if tasks are still running.
		long deadline = System.currentTimeMillis() + 90000;
		// Counts consecutive rounds with nothing to do; three in a row are needed, so work posted
		// late by a round that looked quiet is still picked up.
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < deadline) {
			if (position != null) {
				// The position gets the current time each round, so its timestamp keeps up with
				// the clock.
				position.setTime(System.currentTimeMillis());
				shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, position);
			}
			shadowOf(Looper.getMainLooper()).idle();
			// The non-short-circuit | makes startActivities run even when an activity finished in
			// the same round, e.g. a screen that starts another and finishes itself.
			if (finishActivities() | startActivities()) {
				quiet = 0;
			} else if (pendingTasks.get() > 0) {
				quiet = 0;
				Thread.sleep(20);
			} else {
				quiet++;
				Thread.sleep(5);
			}
		}
	}

	/**
	 * Walks down from the top; after each removal i is reset, so the scan starts again at the new
	 * top and also catches callers that finish in turn.
	 */
	private boolean finishActivities() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			if (!screen.activity().isFinishing()) {
				continue;
			}
			stack.remove(i);
			// A screen already stopped is not paused a second time.
			if (screen.resumed) {
				screen.controller.pause();
			}
			screen.controller.stop().destroy();
			Activity caller = screen.caller;
			Screen next = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			// The screen now on top was stopped when it was covered, so it is restarted before its
			// result arrives and resumed only after, in Android's order.
			if (next != null && !next.resumed) {
				next.controller.restart();
			}
			// A result goes only to a caller that asked with a non-negative code and still exists;
			// the code and intent are what the child set before finishing.
			if (caller != null && screen.requestCode >= 0 && !caller.isDestroyed()) {
				ShadowActivity child = shadowOf(screen.activity());
				shadowOf(caller).callOnActivityResult(screen.requestCode, child.getResultCode(), child.getResultIntent());
			}
			if (next != null && !next.resumed) {
				next.controller.resume();
				next.resumed = true;
			}
			changed = true;
			// Set to the size, the loop's decrement makes the next pass start at the new top.
			i = stack.size();
		}
		return changed;
	}

	private boolean startActivities() {
		// Only the top activity's started intents are collected; starts made by activities beneath
		// it are not looked at.
		Activity caller = top();
		if (caller == null) {
			return false;
		}
		List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
		for (ShadowActivity.IntentForResult next; (next = shadowOf(caller).getNextStartedActivityForResult()) != null;) {
			started.add(next);
		}
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Collections.reverse(started);
		for (ShadowActivity.IntentForResult next : started) {
			// Every launch records the top activity as caller, whether or not a result was asked
			// for; the request code decides later.
			launch(next.intent, next.requestCode, caller);
		}
		// True when anything was launched, which makes settle run another round.
		return !started.isEmpty();
	}

	/** Opens an activity as the system does for an intent from outside the app. */
	public Device open(Intent intent) throws InterruptedException {
		launch(intent, -1, null);
		settle();
		return this;
	}

	private void launch(Intent intent, int requestCode, Activity caller) {
		Application app = RuntimeEnvironment.getApplication();
		// Resolves through the manifest, by explicit class or by the intent filters.
		ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
		// An intent that no activity of this package handles is recorded and printed, never run.
		if (resolved == null || !PACKAGE.equals(resolved.activityInfo.packageName)) {
			external.add(intent);
			System.out.println("  -> another app: " + intent.getAction() + " " + intent.getDataString());
			return;
		}
		String name = resolved.activityInfo.name;
		Screen previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		// REORDER_TO_FRONT: a running, unfinished instance of the same class moves to the top
		// instead of a new one being built.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
			for (Screen screen : stack) {
				if (screen.activity().getClass().getName().equals(name) && !screen.activity().isFinishing()) {
					if (screen != previous) { // the running instance comes to the front, no second one
						// previous is the current top; it is paused and stopped before the moved
						// screen restarts and resumes.
						previous.controller.pause().stop();
						previous.resumed = false;
						stack.remove(screen);
						stack.add(screen);
						screen.controller.restart().resume();
						screen.resumed = true;
					}
					// Returns also when the match is already on top, so no second instance starts.
					return;
				}
			}
		}
		// The covered screen is paused before the new one is created and stopped only after the
		// new one is set up, as Android orders it.
		if (previous != null && previous.resumed) {
			previous.controller.pause();
		}
		Screen screen = new Screen();
		screen.caller = caller;
		screen.requestCode = requestCode;
		try {
			// The intent is copied with an explicit component, so the activity is built from the
			// class the manifest resolved.
			screen.controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
					new Intent(intent).setClassName(PACKAGE, name));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		stack.add(screen);
		// setup runs create, start, post-create, resume and visible in one go.
		screen.controller.setup();
		screen.resumed = true;
		if (previous != null && previous.resumed) {
			previous.controller.stop();
			previous.resumed = false;
		}
	}

	private LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/* ---------------- the user's actions ---------------- */

	/**
	 * One user action: "type &lt;view id or hint&gt; &lt;text&gt;", "click &lt;view id&gt;", "row &lt;text&gt;" (list
	 * row), "check &lt;row text&gt;" (its checkbox), "hold &lt;row word&gt; &lt;context item&gt;", "menu &lt;item
	 * title&gt;", "dialog &lt;button or item text&gt;", "back", "gps &lt;lat&gt; &lt;lon&gt;".
	 */
	public Device step(String step) throws Exception {
		// Only the first word is split off, so the rest keeps its inner spaces; "type editLogin
		// anna" gives the target editLogin and the text anna, and a text after the target may
		// contain spaces.
		String[] words = step.trim().split("\\s+", 2);
		String rest = words.length > 1 ? words[1] : "";
		switch (words[0]) {
			case "type": {
				String[] target = rest.split("\\s+", 2);
				TextView field = (TextView) find(target[0]);
				// A type step without text sets the empty string, clearing the field.
				field.setText(target.length > 1 ? target[1] : "");
				break;
			}
			case "click":
				click(find(rest));
				break;
			case "row":
				row(rest);
				break;
			case "check": {
				// The first checkbox in the row's view tree is toggled.
				CheckBox box = findIn(rowView(rest), CheckBox.class);
				box.performClick();
				break;
			}
			case "hold": {
				String[] target = rest.split("\\s+", 2);
				// Only the first word finds the row, as the rest names the context item, so that
				// row word cannot contain spaces.
				rowView(target[0]).performLongClick();
				// Lets the long click's dialog be shown before dialog searches for it.
				shadowOf(Looper.getMainLooper()).idle();
				dialog(target[1]);
				break;
			}
			case "menu":
				menu(rest);
				break;
			case "dialog":
				dialog(rest);
				break;
			case "back":
				// An open dialog takes the back press before the activity, as on a device.
				Dialog open = openDialog();
				if (open != null) {
					open.onBackPressed();
				} else {
					top().onBackPressed();
				}
				break;
			case "gps": {
				// Expects latitude then longitude, e.g. "gps 52.52 13.40"; the position only
				// reaches the app during the settle that follows.
				String[] latLon = rest.split("\\s+");
				position = new Location(LocationManager.GPS_PROVIDER);
				position.setLatitude(Double.parseDouble(latLon[0]));
				position.setLongitude(Double.parseDouble(latLon[1]));
				// Accuracy is in metres, so the fix counts as precise to 5 metres.
				position.setAccuracy(5);
				shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
				break;
			}
			default:
				// A misspelled step fails the test at once instead of being ignored.
				throw new IllegalArgumentException("unknown step: " + step);
		}
		// Every step ends by settling, so the next step sees the screen the app has moved on to.
		settle();
		return this;
	}

	private static void click(View view) {
		// Clicking a disabled view fails the test, since a user could not do it.
		if (!view.isEnabled()) {
			throw new IllegalStateException("not enabled: " + name(view.getId()));
		}
		view.performClick();
	}

	/** A view of the open dialog or the screen, by id name or, for text fields, by hint. */
	public View find(String idOrHint) {
		View root = rootView();
		// Id names are looked up in the app's resources, where 0 means no such id; if the id is
		// unknown or not on the current screen, the text is tried as the start of a field's hint.
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idOrHint, "id", PACKAGE);
		View view = id != 0 ? root.findViewById(id) : null;
		if (view == null) {
			view = findHint(root, idOrHint);
		}
		if (view == null) {
			throw new IllegalArgumentException("no view " + idOrHint + (openDialog() != null ? " in the open dialog" : " on " + top().getLocalClassName()));
		}
		return view;
	}

	private static View findHint(View root, String hint) {
		// The first EditText, depth first, whose hint starts with the text.
		return findIn(root, EditText.class, field -> field.getHint() != null && field.getHint().toString().startsWith(hint));
	}

	private static <T extends View> T findIn(View root, Class<T> type) {
		return findIn(root, type, view -> true);
	}

	/** The first view of the type in the tree, depth first, that passes the test. */
	private static <T extends View> T findIn(View view, Class<T> type, Predicate<T> test) {
		if (type.isInstance(view) && test.test(type.cast(view))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = findIn(((ViewGroup) view).getChildAt(i), type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private View rootView() {
		Dialog open = openDialog();
		// While a dialog shows, only its window is searched, never the activity underneath.
		return open != null ? open.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	private ListView list() {
		// The first ListView in the tree is the one the row, check and hold steps act on.
		ListView list = findIn(rootView(), ListView.class);
		if (list == null) {
			throw new IllegalStateException("no list on " + top().getLocalClassName());
		}
		return list;
	}

	private int rowPosition(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int position = 0; adapter != null && position < adapter.getCount(); position++) {
			// Matches the first row whose item's string form contains the text, so a short text
			// may hit an earlier row; a null adapter counts as no rows.
			if (String.valueOf(adapter.getItem(position)).contains(text)) {
				return position;
			}
		}
		throw new IllegalArgumentException("no row " + text);
	}

	private View rowView(String text) {
		ListView list = list();
		int position = rowPosition(list, text);
		// Scrolls the row into view and lets the list lay out, so its child view can be taken.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		// Child index is counted from the first visible row, e.g. position 12 with row 10 first
		// visible is child 2; without a child the adapter builds a detached view.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return row != null ? row : list.getAdapter().getView(position, null, list);
	}

	private void row(String text) {
		ListView list = list();
		int position = rowPosition(list, text);
		View row = rowView(text);
		// A row with its own click listener is clicked directly; otherwise the list's item-click
		// path runs, as a tap on a plain row would.
		if (row.hasOnClickListeners()) {
			row.performClick();
		} else {
			list.performItemClick(row, position, list.getAdapter().getItemId(position));
		}
	}

	private void menu(String title) {
		Activity activity = top();
		// The menu is built and prepared anew through the activity's own callbacks each time, so
		// visibility and enabled state are current.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (!item.isVisible()) {
				continue;
			}
			titles.add(String.valueOf(item.getTitle()));
			// Titles must match exactly; invisible items are skipped and also left out of the
			// failure message.
			if (title.equals(String.valueOf(item.getTitle()))) {
				if (!item.isEnabled()) {
					throw new IllegalStateException("menu item not enabled: " + title);
				}
				// As on Android, an item's intent is started only when the activity did not handle
				// the selection.
				if (!activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item) && item.getIntent() != null) {
					activity.startActivity(item.getIntent());
				}
				return;
			}
		}
		throw new IllegalArgumentException("no menu item " + title + " in " + titles);
	}

	private void dialog(String text) {
		Dialog open = openDialog();
		if (!(open instanceof AlertDialog)) {
			throw new IllegalStateException("no dialog with " + text);
		}
		AlertDialog dialog = (AlertDialog) open;
		// Buttons are tried before list items, in the order positive, negative, neutral, and only
		// visible ones count.
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
			if (dialog.getButton(which) != null && dialog.getButton(which).getVisibility() == View.VISIBLE
					&& text.equals(String.valueOf(dialog.getButton(which).getText()))) {
				dialog.getButton(which).performClick();
				return;
			}
		}
		ListView items = dialog.getListView();
		// Then the dialog's list items by exact string form; a dialog without a list view has no
		// items to try.
		for (int position = 0; items != null && position < items.getAdapter().getCount(); position++) {
			if (text.equals(String.valueOf(items.getAdapter().getItem(position)))) {
				items.performItemClick(items.getAdapter().getView(position, null, items), position, items.getAdapter().getItemId(position));
				return;
			}
		}
		throw new IllegalArgumentException("no button or item " + text + " in the dialog");
	}

	public Dialog openDialog() {
		// Returns the newest dialog that is still showing; dismissed ones stay in the shadow's
		// list and are skipped.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/* ---------------- what the user sees ---------------- */

	/** The screen as text: activity, title, visible texts with their state, open dialog, toast. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		Activity activity = top();
		if (activity == null) {
			return "(app ended)\n";
		}
		out.append("== ").append(activity.getLocalClassName()).append(": \"").append(activity.getTitle()).append("\"\n");
		// Only the content view is described, not the decor around it.
		describe(activity.findViewById(android.R.id.content), out, "  ");
		Dialog dialog = openDialog();
		if (dialog != null) {
			out.append("  [dialog]\n");
			describe(dialog.getWindow().getDecorView(), out, "    ");
		}
		String toast = ShadowToast.getTextOfLatestToast();
		// A toast already reported by an earlier call is left out, so the same text shown again
		// later is not printed either.
		if (toast != null && !toast.equals(lastToast)) {
			out.append("  (toast) ").append(toast).append('\n');
		}
		lastToast = toast;
		return out.toString();
	}

	private void describe(View view, StringBuilder out, String indent) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		String state = view.isEnabled() ? "" : " (inaktiv)";
		// ListView and TableRow are handled before the general ViewGroup branch, which would
		// otherwise just walk into their children.
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			ListAdapter adapter = list.getAdapter();
			for (int position = 0; adapter != null && position < adapter.getCount(); position++) {
				// Every row of the adapter is built, not only the visible ones, so long lists
				// print in full.
				View row = adapter.getView(position, null, list);
				CheckBox box = findIn(row, CheckBox.class);
				TextView text = findIn(row, TextView.class);
				// A row counts as selected when either selectable adapter reports its position,
				// and it gets "> " unless its text view is disabled.
				boolean selected = adapter instanceof SelectableHashMapAdapter && ((SelectableHashMapAdapter<?>) adapter).getSelection() == position
						|| adapter instanceof CustomSelectableListAdapter
						&& ((CustomSelectableListAdapter) adapter).getSelection() == position;
				// A row uses its first text view, or else the item's string form; a checked box
				// with the text "08:00\nVisit" prints as "- [x] 08:00 | Visit".
				out.append(indent).append(selected && (text == null || text.isEnabled()) ? "> " : "- ").append(box == null ? "" : box.isChecked() ? "[x] " : "[ ] ")
						.append(String.valueOf(text != null ? text.getText() : adapter.getItem(position)).replace("\n", " | "))
						.append(text != null && !text.isEnabled() ? " (inaktiv)" : "").append('\n');
			}
		} else if (view instanceof TableRow) {
			List<String> cells = new ArrayList<String>();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View cell = ((ViewGroup) view).getChildAt(i);
				// A table row prints as one line of its non-empty text cells, e.g. "08:00 |
				// Visit".
				if (cell instanceof TextView && ((TextView) cell).getText().length() > 0) {
					cells.add(String.valueOf(((TextView) cell).getText()));
				}
			}
			if (!cells.isEmpty()) {
				out.append(indent).append(String.join(" | ", cells)).append('\n');
			}
		} else if (view instanceof ImageButton) {
			// Shows the resource name the background drawable was created from, if the shadow
			// knows it, else the word Bild.
			int drawable = view.getBackground() != null ? shadowOf(view.getBackground()).getCreatedFromResId() : 0;
			out.append(indent).append('[').append(name(view.getId())).append(": ")
					.append(drawable != 0 ? name(drawable) : "Bild").append(']').append(state).append('\n');
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			String value = String.valueOf(text.getText());
			// Password fields print one star per character.
			if ((text.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
				value = value.replaceAll(".", "*");
			}
			// An empty field shows its hint in parentheses; empty text without a hint prints
			// nothing.
			if (value.isEmpty() && text.getHint() != null) {
				value = "(" + text.getHint() + ")";
			}
			if (!value.isEmpty()) {
				boolean button = view instanceof Button;
				// Buttons are bracketed, and the further lines of a multi-line text get the same
				// indent.
				out.append(indent).append(button ? "[" : "").append(value.replace("\n", "\n" + indent))
						.append(button ? "]" : "").append(state).append('\n');
			}
		} else if (view instanceof ViewGroup) {
			// Other containers add no line of their own; their children print at the same indent.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out, indent);
			}
		}
	}

	private static String name(int id) {
		try {
			// Resource entry name for an id; an id with no resource, such as -1 for a view without
			// id, throws and falls back to the number.
			return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
		} catch (RuntimeException e) {
			return String.valueOf(id);
		}
	}

	/** Saves the screen, with an open dialog drawn over it, as a PNG; false once the app has ended. */
	public boolean screenshot(File file) throws Exception {
		if (top() == null) {
			return false;
		}
		View decor = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		Dialog dialog = openDialog();
		if (dialog != null) {
			View window = dialog.getWindow().getDecorView();
			// The dialog is drawn centred: e.g. on a 1080 pixel wide screen a 900 pixel wide
			// dialog is shifted right by 90 pixels.
			canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		// Missing parent directories are created first, and an existing file is overwritten.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// The quality argument is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return true;
	}
}
