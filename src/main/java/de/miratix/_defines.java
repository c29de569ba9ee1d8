/*
 * Collects application-wide constants in one interface so any class can read them without an
 * instance: app name, file and database name masks, server paths, format patterns, and enums for
 * target platform, release status and configuration options, plus nested groups for registration
 * storage, location scanning, external packages and debug switches. Several values are built from
 * others when the interface is initialised. For example, the tour-list file name follows from the
 * base name and the file extension, and the debug log-file name from the app name and the release
 * status. The target platform is decided once from the device build properties at that same
 * initialisation.
 */
package de.miratix;

import android.location.LocationManager;
import android.os.Build;
import android.text.Html;

import java.util.Locale;

public interface _defines
{
	static final String APP_NAME_DEFAULT = "CareSmart";
	static final int DATABASE_VERSION_DB_OPENHELPER = 1;
	
	public static final int INVALID_ID = -1;
	/**
	 * Fixed CR LF separator for written files, independent of the device line separator held in nl
	 * further down.
	 */
	public static final String FileNl = "\r\n";

	@Deprecated
	public static final String APP_WORK_DIR = "/mnt/sdcard/"+APP_NAME_DEFAULT+"/";
	@Deprecated
	public static final String _TOUR_DIR = APP_WORK_DIR+"/tour";
	

	static public final String DEBUG_SERVER = "";
	static public final String DEBUG_SERVER_FILEUPLOAD = "";
	static public final String DEBUG_SERVER_UPLOAD = "";
	
	static public final String REGISTRATION_SERVER = "https://www.registration.example";
	static public final String REGISTRATION_SCRIPT_PATH = "/authorize/detectMobile.php";
	/**
	 * Built by concatenation with the registration host, so changing REGISTRATION_SERVER moves the
	 * update download as well.
	 */
	static public final String UPDATE_URL = REGISTRATION_SERVER+"/authorize/download.php";
	
	/**
	 * Unlike UPDATE_URL, the tour download and upload constants hold only script paths, without a
	 * host.
	 */
	static public final String TOUR_DOWNLOAD_URL = "/android/androidExportTour.php";
	static public final String TOUR_UPLOAD_SCRIPT_PATH = "/android/androidImport.php";
	
	
	static final String _TOURLIST_DB_NAME = "_tourlist";
	static final String SQLITE_FILE_EXTENSION = ".cs.sqlite3";
	/**
	 * Joins base name and extension, giving _tourlist.cs.sqlite3.
	 */
	static final String _TOURLIST_DB_FILENAME	= _TOURLIST_DB_NAME + SQLITE_FILE_EXTENSION;

	/**
	 * %05d pads the tour id with zeros to five digits: String.format with 42 gives tour_00042, and
	 * the file mask gives tour_00042.cs.sqlite3; ids above 99999 simply produce more digits.
	 */
	static final String _TOUR_DB_NAMEMASK = "tour_%05d";
	static final String _TOUR_DB_FILEMASK	= _TOUR_DB_NAMEMASK + SQLITE_FILE_EXTENSION;


	/**
	 * Prefix and suffix surround an item name to form a class name of the MenuItem_name_Activity
	 * pattern, as used by the entry in debug.einsatzAbhaengigkeiten.
	 */
	static final String activity_prefix = "MenuItem_";
	static final String activity_suffix = "_Activity";
	
	static final boolean hidePhoneNrOnActivation = true;
	
	/**
	 * Fixed at compile time; its lower-case form becomes part of the debug log-file name.
	 */
	public static final ReleaseStatus release_Status = ReleaseStatus.RELEASE;
	/**
	 * Evaluated once at initialisation: BLACKBERRY if Build.PRODUCT equals the text BlackBerry or
	 * the manufacturer is RIM, otherwise ANDROID, so SYMBIAN and IOS are never chosen here. The
	 * constant is the receiver of each equals call, so a null build property yields false instead
	 * of an exception.
	 */
	public static final os targetOs = (os.BLACKBERRY.text().equals(Build.PRODUCT) || "RIM".equals(Build.MANUFACTURER)) ? os.BLACKBERRY : os.ANDROID;
	
	static final String[] showUpdateOnMenu  = { "LoginMenuActivity"
			, "ActivationMenuActivity"
	    	, "CareSmartActivity"
	    	, "_TestMenuActivity"
	    	, "ImageMenuActivity"
	    };

	
	public static final String nl = System.getProperty("line.separator");
	
	/**
	 * Each platform carries a display text, and toString returns that text rather than the
	 * constant name, so os.IOS prints as iOS.
	 */
	public static enum os
	{
		ANDROID		("Android"),
		BLACKBERRY	("BlackBerry"),
		SYMBIAN		("Symbian"),
		IOS			("iOS")
		;
		private String text = null;
		
		/**
		 * Fallback for a constant declared without text; all four current constants pass one, so
		 * none uses it.
		 */
		os()
		{
			this.text = this.name();
		}
		
		os(String newText)
		{
			this.text = newText;
		}
		
		@Override
		public String toString()
		{
			return this.text();
		}
		public final String text()
		{
			return this.text;
		}
	}

	public static enum ReleaseStatus
	{
		DEBUG,
		BETA,
		RC,
		RELEASE;
		
		/**
		 * An enum constant's toString is its name here, so RELEASE becomes release.
		 */
		public String toLowerCase(Locale locale)
		{
			return this.toString().toLowerCase(locale);
		}
		/**
		 * Locale.US keeps the result independent of the device locale; this is the form used in
		 * debug.logfile.
		 */
		public String toLowerCase()
		{
			return this.toString().toLowerCase(Locale.US);
		}
		
	}
	
	public static interface config_options
	{
		public static enum design
		{
			CLASSIC, /* bisherige Design, aus der Android-Welt */
			IOS;     /* eher grafisches Design, angelehnt an Apple-iOS */
		}
		
		/**
		 * Three-valued, so UNDEFINED can be told apart from an explicit ENABLED or DISABLED.
		 */
		public static enum geotracking
		{
			UNDEFINED,
			ENABLED,
			DISABLED;
		}
		
		public static enum tour_transfer
		{
			UNDEFINED,
			ENABLED,
			DISABLED;
		}
		
		public static enum _modul_status
		{
			DISABLED,
			ENABLED;
		}
	}
	
	
	public static interface format
	{
		public static final String DATETIME = "yyyy-MM-dd HH:mm";
		public static final String DATE     = "yyyy-MM-dd";
		public static final String TIME     =           "HH:mm";

		/**
		 * Zero-pads to five digits, so 7 becomes 00007; tour ids share the same format.
		 */
		public static final String CUSTOMER_ID = "%05d";
		public static final String TOUR_ID     = CUSTOMER_ID;
		/**
		 * Left-aligns a label in 20 characters and quotes the value, so name and x give name, then
		 * 16 spaces, then 'x'.
		 */
		public static final String STATS_TABLE = "%-20s'%s'";
	}

	
	/**
	 * Html.fromHtml parses the character references when the interface is initialised; the
	 * database column expressions embed the results into SQL text.
	 */
	public static interface icons
	{
		/**
		 * &#127874;
		 * &#x1F382;
		 */
		public static final CharSequence   birthday = Html.fromHtml("&#x1F382;");
		/**
		 * &#128657;
		 * &#x1F691;
		 */
		public static final CharSequence DocuSignal = Html.fromHtml("&#x1F691;");
	}






	public static interface  action
	{
	 public static final String ACTION_LIST_WOUNDS = "de.miratix.LIST_WOUNDS";
	}
	
	
	
	public static interface conf_registration
	{
		static final String database = "registrationStorage";
		/**
		 * Schema version of the registration store, kept apart from the tour and tour-list
		 * versions.
		 */
		static final int database_version = 5;
		static final String table = "registration";
		static final String data_col = "registrationCode";
		static final String regCode_invalid = "";
		static final String regCode_demo = "demo";
	}

	public static interface conf_geo
	{
		/**
		 * Providers are listed GPS first, then network.
		 */
		static final String locationProviders[] = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		/**
		 * 1000 times 30 gives 30000 milliseconds, i.e. 30 seconds.
		 */
		static final int locationScanTimout = (1000*30);
	}

	public static interface conf_external_apps
	{
		static final String navigation = "google.navigation";
		static final String wounddoku  = "de.miratix.caredoku";
		static final String tour       = "de.miratix";
	}

	public static interface debug
	{
		/**
		 * INVALID_ID (-1) here means no preset tour and no login skipped for a user.
		 */
		static final int initTourId = _defines.INVALID_ID;
		static final int skipLoginWithUserId = _defines.INVALID_ID;
			
		static final boolean doDebugUpload  = true;
		
		static final boolean db_printQueryResults   = false;
		static final boolean forceDemoMode          = false;
		static final boolean printDbEvents          = false;
		static final boolean logMessagesToScreen    = true;
		static final boolean markUntranslatedStrings= false;
		static final boolean printActivityExtras    = true;
		static final boolean printRuntimeInfo       = true;
		static final boolean printHttpClientConvert = true;
		static final boolean printDebugMethodeCalls = true;
		static final boolean printRegistrationEvents=true;
		static final boolean printTranslationMessages=false;
		/** zeigt Versendete HttpParameter im Debugger an
		 */
		static final boolean printHttpNotifications = true;
		static final boolean removeTourDbAfterUpload= false;
		static final boolean printHttpHeaders       = true;
		static final boolean saveUploadResponse     = true;
		static final boolean printHttpRequestHeaders= true;
		static final boolean printImageChangeEvents = false;
		/** startet die Anwendung neu, wenn Variablen
		 * gefunden werden, die null sind.
		 */
		static final boolean restartOnNulledVariables= false;
		/** verhindert das der Aufruf der UebersichtActivity,
		 * bei einem Nullpointer verhindert wird und es somit durchaus
		 * zu Endlosschleifen kommen kann
		 */
		static final boolean returnOnNulledMainMenu  =	false;
		/** globaler Design-Schalter
		 * <p>Dieser Schalter dient dazu, das komplette Design der
		 *    Anwendung zu verändern. Je nach Einstellung, sieht die
		 *    Anwendung anders aus.
		 * </p>
		 */
		static final config_options.design default_design = config_options.design.IOS;
		static final boolean printDeviceStats       = true;
		static final boolean use_ssl                = true;
		/** schaltet vor die SSL-Verbindung einen Proxy.
		 */
		static final boolean use_ssl_proxy          = false;
		static final String fakeImsi = null;
		/**
		 * Built at initialisation; with RELEASE it reads _%date%_CareSmart_release.log, and the
		 * %date% placeholder remains literally in the text.
		 */
		static final String logfile  = "_%date%_"+APP_NAME_DEFAULT+"_"+_defines.release_Status.toLowerCase()+".log";

		static final boolean useStatusCorrection = true;
		/** deaktiviert die Downloadfunktion */
		static final boolean skipTourDownload    = false;
		/** Standardwert für die Tourübertragung */
		static final config_options.tour_transfer tour_transfer_default = config_options.tour_transfer.ENABLED;
		
		static final String[] rootMenuAbhaengigkeiten = { };
		/**
		 * The entry follows the activity_prefix, name, activity_suffix pattern from the outer
		 * interface.
		 */
		static final String[] einsatzAbhaengigkeiten  = { "MenuItem_choose_effort_Activity"     };
	
	}

}
