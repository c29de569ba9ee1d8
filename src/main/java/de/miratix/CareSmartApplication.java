package de.miratix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.TextView;

/*
 * Application-Klasse der App
 * Möchte man auf Ereignisse wie z.B. wenig Speicher reagieren, fügt man einfach Events hinzu
 */
public class CareSmartApplication extends Application implements _defines {
	private static String TAG = "Application";

	/* Zähler für fortlaufende Activity-IDs */
	private static int activityCount = 0;

	private static TelephonyManager tM;
	private static Configuration currentConfig = null;

	/**
	 * Speichert die ersten Aufrufe
	 */
	private static String logMessages = "";

	/**
	 * The shared statics are set in the constructor so they exist before any component starts. The
	 * configuration is read later, in onCreate.
	 */
	public CareSmartApplication() {
		Log.write(
				"=======================================================================================================\n"
						+ TAG + "()", Log.DEBUG);
		// ------- Hier die Statics initalisieren -------
		MiraTixMessages.c(this);
		regStorage = new CareSmartRegistrationStorage(this);
		CareSmartState.current = new CareSmartState(this);
	}

	// Der Konstruktor reicht nicht
	@Override
	public void onCreate() {
		Log.write(TAG + ".onCreate()", Log.DEBUG);
		super.onCreate();

		// getConfiguration() returns null until this runs, and init_transferManager reads its
		// locale.
		currentConfig = getResources().getConfiguration();

		Log.write(MiraTixMessages.get("app welcome"), Log.INFO);
		Log.write("BuildVersion:  " + MiraTixMessages.get("app_version_build"), Log.INFO);
		Log.write("ReleaseStatus: " + release_Status, Log.INFO);
		try {
			Log.write("PlayStoreVers: " + getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode, Log.INFO);
		} catch (PackageManager.NameNotFoundException e) {
			// Nichts tun
		}
	}

	// Wenn gar nichts mehr geht
	@Override
	public void onLowMemory() {
		Log.write(TAG + ".onLowMemory()", Log.DEBUG);
		String msg = String.format("LowMemory (%d/%d ? %d)\nDebugLog:%6d Byte\nDebugWin:%6d Bytes", Runtime.getRuntime()
				.totalMemory(), Runtime.getRuntime().freeMemory(), Runtime.getRuntime().maxMemory(),
				getLog().length(), debugWindow != null ? debugWindow.getText().length() : 0);

		msg += "\n\n------- State -------\n" + CareSmartState.current;

		if (release_Status == ReleaseStatus.DEBUG) {
			Log.write(msg, this);
		} else {
			// Als Warnung eintragen
			Log.write(msg, Log.WARN);
		}

		super.onLowMemory();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.write(TAG + ".onConfigurationChanged()", Log.DEBUG);
		if (CareSmartState.current != null && CareSmartState.current.getLastSaved() != null) {
			Log.write(
					"  State: LastSave: "
							+ CareSmartState.current.getLastSaved()
							+ String.format(" -- %05d Sekunden seit Speicherung", (System.currentTimeMillis() - CareSmartState.current
									.getLastSaved().getTime()) / 1000), Log.DEBUG);
		}
		currentConfig = newConfig;
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onTerminate() {
		Log.write(TAG + ".onTerminate()", Log.DEBUG);
		super.onTerminate();
	}

	/* -------- States -------- */
	public static void onAppQuitTriggered() {
		Log.write("============ " + TAG + ".onAppQuitTriggered() ===============", Log.DEBUG);
		// Demo mode lives only in memory. Clearing it here makes the stored registration apply
		// again afterwards.
		isDemoMode = false;
	}

	public static void onWindowFocusChanged(boolean hasFocus, MiraTixActivity act) {
		_DebugActivity.logMethodCall("onWindowFocusChanged: " + hasFocus, act);
	}

	/* -------- Helper -------- */
	public static boolean isUpdateAviable() {
		return release_Status == ReleaseStatus.RELEASE;
	}

	/* -------- Intitalisierungen -------- */
	private static CareSmartRegistrationStorage regStorage;

	/* -------- 'static' services -------- */
	private static JSONParser transferManager;

	/**
	 * The link comes from a string resource. startActivity throws ActivityNotFoundException if no
	 * app can view it.
	 */
	public static void policyLinkAlert(Activity this_caller) {
		String link = this_caller.getText(R.string.policyLink).toString();
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		this_caller.startActivity(browserIntent);
	}

	protected static void init_ServiceObjects(Activity activity) {
		Log.write(TAG + ".init_ServiceObjects()", Log.DEBUG);
		// Until this runs, tM is null and getSystemValue returns only defaults.
		tM = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static void init_transferManager() {
		transferManager = new JSONParser();

		// Format: "<AppName>/<AppVersionInternal> (Linux; <targetOs> <release>; Build <display>;
		// <model>; <language>; )". The "Linux; " prefix is added only for ANDROID.
		String UserAgent = MiraTixMessages.get("AppName") + "/" + MiraTixMessages.get("AppVersionInternal") + " ("
				+ (targetOs == os.ANDROID ? "Linux; " + targetOs : targetOs) + " " + android.os.Build.VERSION.RELEASE + "; Build "
				+ android.os.Build.DISPLAY + "; " + android.os.Build.MODEL + "; "
				+ getConfiguration().locale.getLanguage() + "; " + ")";

		transferManager.setUserAgent(UserAgent);
		transferManager.replaceHeader("X-App-Version", MiraTixMessages.get("AppVersionInternal"));
		transferManager.replaceHeader("X-Device-Manufacturer", android.os.Build.MANUFACTURER);
		transferManager.replaceHeader("X-Device-Product", android.os.Build.PRODUCT);
		transferManager.replaceHeader("X-Device-Model", android.os.Build.MODEL);
		transferManager.replaceHeader("X-Device-OS-Version", android.os.Build.VERSION.RELEASE);
		// Device headers are set once, when the parser is created, and are not refreshed by
		// getTransferManager.
		transferManager.replaceHeader("X-Device-Id",
				getSystemValue(SystemValue.DEVICE_ID, MiraTixMessages.get("empty_deviceID_str")));
		transferManager.replaceHeader("X-Phone-Nr",
				getSystemValue(SystemValue.PHONE_NR, MiraTixMessages.get("empty_phoneNR_str")));
		transferManager
				.replaceHeader("X-Imsi-Nr", getSystemValue(SystemValue.IMSI, MiraTixMessages.get("empty_imsi_str")));
	}

	public static String loadRegistration() throws MiraTixNotRegisteredException {
		String registration = regStorage.getCode();

		if (conf_registration.regCode_invalid.equals(registration)) {
			throw new MiraTixNotRegisteredException("No Registration found");
		}

		return registration;
	}

	protected static String getRegistration() {
		String registration;

		/** Lokaler DemoCode hat immer vorrang **/
		if (isDemoMode) {
			registration = conf_registration.regCode_demo;
		} else {
			try {
				registration = loadRegistration();
			} catch (MiraTixNotRegisteredException e) {
				Log.write("no registration found (" + MiraTixMessages.get(e.getMessage()) + ")", Log.WARN);
				registration = conf_registration.regCode_invalid;
			}
		}

		return registration;
	}

	/**
	 * Versucht einen neuen Registrierungscode zu speichern. true bedeutet, dass ein neuer Reg-Code gespeichert
	 * wurde, false, dass der DemoMode aktiviert wurde oder das Speichern fehlschlug.
	 *
	 * @param newRegCode Neuer Registrierungscode oder "demo"
	 * @return Ob ein neuer Reg-Code gespeichert wurde
	 */
	protected static boolean setRegistration(String newRegCode) {
		boolean registered = true;

		// The comparison is exact and case-sensitive. For "demo" the storage is not touched, so
		// the previous code survives leaving demo mode. setCode returning -1 counts as failure.
		if (!newRegCode.equals(conf_registration.regCode_demo)) {
			isDemoMode = false;
			if (regStorage.setCode(newRegCode) == -1) {
				registered = false;
			}
		} else {
			/** Wenn der DemoModus gesetzt wird, darf der bisherige Reg-Code nicht überschrieben werden **/
			isDemoMode = true;
			registered = false;
		}

		return registered;
	}

	/**
	 * @return Einen JSON-Parser für die Kommunikation mit den Servern
	 */
	public static JSONParser getTransferManager() {
		// One shared parser is created lazily and its headers are rewritten on every call. They
		// reflect the registration, server and user at the time of this call.
		if (transferManager == null) {
			init_transferManager();
		}

		transferManager.replaceHeader("X-Activation-Code", getRegistration());

		try {
			// With no customer server URL the Referer is removed so a value from an earlier call
			// is not sent.
			transferManager.replaceHeader("Referer", CareSmartActivity.getKundenserverUrlNoSSLProxy());
		} catch (MiraTixException e) {
			// Normaler Vorgang, keine Ausgabe erfoderlich
			transferManager.removeHeader("Referer");
		}

		int id = CareSmartActivity.getCurrentUserId();
		// -1 means no user, and the header is dropped instead of sending -1.
		if (id != -1) {
			transferManager.replaceHeader("X-Anwender-Id", id);
		} else {
			transferManager.removeHeader("X-Anwender-Id");
		}

		return transferManager;
	}

	/**
	 * Synchronized so concurrent callers get distinct ids. The first id is 1.
	 */
	public synchronized static int getActivityId() {
		// Vergibt fortlaufende Activity-IDs
		return ++activityCount;
	}

	public static Configuration getConfiguration() {
		return currentConfig;
	}

	/**
	 * Holt einen Systemwert über den TelephonyManager. Ist dieser nicht verfügbar oder
	 * liefert keinen Wert, wird der Default-Wert zurückgegeben.
	 *
	 * @param name        Typ des Systemwerts
	 * @param default_val Ein Wert, der als default zurückgegeben wird
	 */
	public static <T> T getSystemValue(SystemValue name, T default_val) {
		String result;
		if (tM != null) {
			try {
				switch (name) {
				case IMSI:
					// A non-null debug.fakeImsi replaces the real subscriber id.
					result = (debug.fakeImsi == null) ? tM.getSubscriberId() : debug.fakeImsi;
					break;
				case DEVICE_ID:
					result = tM.getDeviceId();
					break;
				case PHONE_NR:
					result = tM.getLine1Number();
					// A blank number counts as missing, so the caller's default applies.
					// ActivationMenuActivity relies on a null default here.
					if (result == null || result.toString().trim().equals("")) {
						result = null;
					}
					break;
				default:
					// Thrown inside the try, so an unknown name also ends in the default value.
					throw new MiraTixException("Unknown SystemValue " + name);
				}
				if (result == null) {
					Log.write("Could not load " + name + " result was NULL (using default)");
					return default_val;
				}
				Log.write("getSystemValue(" + name + "): \"" + result + "\"", Log.DEBUG);
				// Unchecked cast. If T is not String, the ClassCastException surfaces at the
				// caller's assignment, not here.
				return (T) result;
			} catch (Exception e) {
				Log.write("Could not load " + name + " (using default)", e);
			}
		} else {
			Log.write("getSystemValue(" + name + "): TelephonyManager not present", Log.ERROR);
		}
		// Konnte nichts gefunden werden
		return default_val;
	}

	/**
	 * Lädt einen Konfigurationswert aus der Gerätekonfiguration nach
	 *
	 * @param name        Konkreter Name des Wertes
	 * @param default_val Ein Wert, der als default zurückgegeben wird
	 */
	public static <T> T getConfigValue(String name, T default_val) {
		// Values come from the einstellungen table of the tour list database. A missing database,
		// missing table or failed query returns default_val.
		Db_Tourlist configDb = new Db_Tourlist();
		if (configDb.open()) {
			// Wenn die Konfiguration nicht gelesen werden kann, wird der Default-Wert verwendet
			if (configDb.TableExists(_defines_database.table_names.server_config_defaults)) {
				try {
					// Single quotes are doubled to keep the name inside the SQL literal, for
					// example a'b becomes a''b.
					default_val = configDb.getValue(
							String.format(_defines_database.query.ConfigGetValue,
									String.valueOf(name).replace("'", "''")), default_val);
					return default_val;
				} catch (MiraTixException e) {
					// Nichts tun, gibt ja einen return-Wert vor, also auch kein Logging
				} catch (Exception e) {
					// Ebenfalls den Default-Wert verwenden
				}
			}
		}

		Log.write("ConfigValue \"" + name + "\" nicht gueltig", Log.ERROR);

		return default_val;
	}

	public enum SystemValue {
		IMSI,
		DEVICE_ID, PHONE_NR
	}

	/**
	 * Lädt entsprechende Icons aus den Ressourcen
	 *
	 * @param IconName System-konformer Name des Icons
	 * @return Ein int, dass mit view.setImageResource verwendet werden kann
	 */
	public static int getIcon(String IconName) {
		// Unknown names fall back to the download icon. menu_about and menu_patient share the same
		// icon.
		int IconIdentifier = R.drawable.ic_menu_download;

		if (IconName.equals("menu_update")) {
			IconIdentifier = R.drawable.ic_menu_refresh;
		} else if (IconName.equals("menu_exit")) {
			IconIdentifier = R.drawable.ic_menu_exit;
		} else if (IconName.equals("menu_about")) {
			IconIdentifier = R.drawable.ic_menu_info_details;
		} else if (IconName.equals("menu_add")) {
			IconIdentifier = R.drawable.ic_menu_add;
		} else if (IconName.equals("menu_start")) {
			IconIdentifier = R.drawable.ic_menu_start;
		} else if (IconName.equals("menu_stop")) {
			IconIdentifier = R.drawable.ic_menu_stop;
		} else if (IconName.equals("menu_next")) {
			IconIdentifier = R.drawable.ic_menu_next;
		} else if (IconName.equals("menu_edit")) {
			IconIdentifier = R.drawable.ic_menu_edit;
		} else if (IconName.equals("menu_patient")) {
			IconIdentifier = R.drawable.ic_menu_info_details;
		} else if (IconName.equals("dialog_alert")) {
			IconIdentifier = R.drawable.ic_dialog_alert;
		} else if (IconName.equals("dialog_notifications")) {
			IconIdentifier = R.drawable.ic_dialog_notifications;
		}

		return IconIdentifier;
	}

	/**
	 * Fügt eine Nachricht dem DebugLog hinzu
	 *
	 * @param msg Nachricht
	 */
	public static void writeLog(String msg) {
		// The buffer grows until getLog(true) clears it. onLowMemory reports its length.
		logMessages += msg;

		if (debugWindow != null) {
			debugWindow.append(msg);
		}
	}

	/**
	 * Gibt eine evtl. festgehaltene Debug-Nachricht zurück
	 *
	 * @return Nachricht
	 */
	protected static String getLog() {
		return getLog(false);
	}

	/**
	 * Gibt eine evtl. festgehaltene Debug-Nachricht zurück
	 *
	 * @param clearLog Gibt an, ob der Speicher der logMessages freigegeben werden soll. Dies sollte passieren, nachdem das LogFenster, welches die Nachricht enthielt, geflushted wurde
	 * @return Nachricht
	 */
	protected static String getLog(boolean clearLog) {
		String messages = logMessages;
		// Clear only after the window that showed these messages has been flushed, or those
		// messages are lost.
		if (clearLog) {
			logMessages = "";
		}

		return messages;
	}

	protected static boolean isDemoMode = false;

	protected static TextView debugWindow;

	protected static CareSmartActivity.MiraTixMenus menuLoaded = null;
}
