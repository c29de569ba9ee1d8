/*
 * Start activity of the app: it keeps one static root instance, shows a start screen or a logging
 * page depending on release_Status, and opens submenu activities through loadMenu. loadMenu builds
 * an Intent whose action is the package name plus a MiraTixMenus constant name and starts it for a
 * result, using the constant's ordinal as request code. onActivityResult maps that code back to
 * the menu and picks the next menu (login, activation or the image menu) from the result code or
 * an HTTP error code in the extras. Static fields hold state shared across the process: user id,
 * customer server URL, work directory and a telephony handle used for device headers.
 * CareSmartApplication.menuLoaded records the open submenu: loadMenu sets it, onActivityResult
 * clears it, and onSaveInstanceState and onCreate persist and restore it.
 */
package de.miratix;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import de.miratix.api.http.HttpStatus;

import java.io.File;
import java.util.Date;

public class CareSmartActivity extends _DebugActivity implements
		_defines, MiraTixActivity {

	/**
	 * Menu opened after startup and after most submenu results.
	 */
	private static final MiraTixMenus MAIN_MENU = MiraTixMenus.IMAGEMENU;

	/**
	 * Stays null until onLoadedViewContent reads it from the string resource.
	 */
	public static String version		= null;
	/**
	 * Filled lazily by getAppWorkDir with the external storage root and app folder, each ending in
	 * a slash.
	 */
	private static String WorkDir		= null;

	/**
	 * First instance created; later instances leave it unchanged and it is cleared only when that
	 * activity finishes; static helpers such as setKundenserverUrl and getCurrentUserId reach the
	 * activity's Intent through it.
	 */
	protected static MiraTixActivity root = null;

	/**
	 * Assigned in onLoadedViewContent; until then getDeviceId_2, getPhoneNumber and getIMSI fail
	 * on the null reference and report MiraTixException.
	 */
	@Deprecated private static TelephonyManager tM;
	/**
	 * Background task that lives only for the startup phase; onLoadedViewContent cancels it.
	 */
	private static AsyncTaskProgress<Object, String, Boolean> startAni = null;
	/**
	 * Cached registration code; the empty string marks it as not yet loaded.
	 */
	@Deprecated private static String registration = "";
	
	@Deprecated protected static JSONParser trans = null;
	@Deprecated protected static MiraTixActivity currentEinsatz = null;

	/**
	 * -1 means no user id is known yet.
	 */
	private static int userId = -1;
	/**
	 * Cached customer server URL; null makes getKundenserverUrl read it from the configuration.
	 */
	private static String kundenServerUrl = null;
	
	public static Boolean askedForTourlistDownload = false;

	
	@Override
	public void onCreate(Bundle savedInstanceState){
		// Only the first instance becomes root; a second start only logs, so static lookups keep
		// going through the first instance.
		if (root == null) root = this;
    	else {
			Log.write("\"CareSmartActivity.root\"  ist NICHT null, moeglicherweise bereits lauft eine Andere Instanz der App");
			try {
				logMethodCall("Diese Activity sollte wieder in Vordergrund gebracht werden (bzw. das entsprechende Submenu)", root);
			} catch (Exception e) {
				unhandledError(e);
			}
		}			
		super.onCreate(savedInstanceState);
		
		// On re-creation the open submenu is restored, so a following loadMenu sees a menu still
		// running and brings it forward instead of stacking a new one.
		if (savedInstanceState != null) {
			CareSmartApplication.menuLoaded = (MiraTixMenus) savedInstanceState.getSerializable(MiraTixActivity.Extras.LAST_SUBMENU.name());
		}

		Log.write("HandlerBefore: "+Thread.getDefaultUncaughtExceptionHandler()); 
		// Outside RELEASE builds uncaught exceptions go to MiraTixSendMailExceptionHandler; the
		// handler is logged before and after to show the swap.
		if (release_Status != ReleaseStatus.RELEASE) Thread.setDefaultUncaughtExceptionHandler(new MiraTixSendMailExceptionHandler(this));
     	Log.write("HandlerAfter:  "+Thread.getDefaultUncaughtExceptionHandler()); 
     			
		
    	// doInBackground only sleeps in 250 ms steps and checks isCancelled, so the task lasts
    	// exactly as long as the startup work below until onLoadedViewContent cancels it.
    	startAni = new AsyncTaskProgress<Object, String, Boolean>(this){
			@Override
			protected Boolean doInBackground(Object... params) {
				while(isCancelled() == false) try { Thread.sleep(250); } catch (InterruptedException e) { }
				return true;
			}};
		startAni.execute(this);

			// DEBUG builds show the logging page instead of the start screen and never open the
			// main menu automatically.
			if(release_Status != ReleaseStatus.DEBUG) setContentView(R.layout.start_screen);
			else setContentView(R.layout.logging_page);	
			
			// The main menu opens only when the work directory is usable; getAppWorkDir returns
			// null otherwise and the start screen stays.
			if (release_Status != ReleaseStatus.DEBUG && getAppWorkDir() != null) loadMenu(MAIN_MENU);

			showStats();
			Log.write(String.format(format.STATS_TABLE,"Ext-Path:",Environment.getExternalStorageDirectory()),Log.INFO);
			Log.write(String.format(format.STATS_TABLE,"SavePath(def.-int):",this.getFilesDir()));
			Log.write(String.format(format.STATS_TABLE,"SavePath(def.-ext):",this.getExternalFilesDir(null)));

			Log.write(String.format(format.STATS_TABLE,"SprachCode:",getResources().getConfiguration().locale));

			// Called directly after setContentView, so buttons, services and the telephony handle
			// are wired in the same onCreate pass.
			onLoadedViewContent();
	     
	       if (release_Status == ReleaseStatus.DEBUG) Log.write("DEBUG: CareSmart Entwicklungszeit (bis heute): "+_utils.Time.formatTimespan_Beta((System.currentTimeMillis() - (new Date(112,9,6)).getTime())),Log.DEBUG); 
	}
	
	@Override
	protected void onPause() {
		// Clears the shared debug view reference while this activity is not visible; onResume
		// publishes it again.
		CareSmartApplication.debugWindow = null;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Refills the view with the whole log first, so entries written while paused appear before
		// the view is shared again.
		if (debugWindow != null)
		debugWindow.setText(CareSmartApplication.getLog());
		CareSmartApplication.debugWindow = debugWindow;
		super.onResume();
	}
	
	/** zum Ausführen NACHDEM die Inhalte geladen wurden */
	@Override
	public void onLoadedViewContent()
	{
		super.onLoadedViewContent();
		version = getString(R.string.app_version_name);
		// Both the start screen button and the debug layout's menu button reopen the main menu.
		View.OnClickListener menuListener = new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				loadMenu(MAIN_MENU);
			}
		};
		
		if(release_Status != ReleaseStatus.DEBUG)
		{
			// The cast requires the start screen layout to provide bMenu2 as an ImageButton.
			btMenu = findViewById(R.id.bMenu2);
			((ImageButton)btMenu).setOnClickListener(menuListener);
		}
		else
		{
			// The test menu button is optional: it is wired only if the debug layout contains it.
			super.init(menuListener);
			Button btTestMenu = (Button) findViewById(R.id.bDebugTestMenu);
			if (btTestMenu != null) btTestMenu.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { loadMenu(MiraTixMenus.TESTMENU); } });
		}
		
		CareSmartApplication.init_ServiceObjects(this);
		// Must be set before any of the device header getters below run.
		tM=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		
		// Null only after a finishing onDestroy cleared the field.
		if(startAni!=null)startAni.cancel(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is the ordinal passed by loadMenu; an unknown code makes getElement throw
		// IllegalArgumentException. menuLoaded is cleared because the submenu has returned, so the
		// next loadMenu starts normally.
		MiraTixMenus menuItem = MiraTixMenus.getElement(requestCode);
		CareSmartApplication.menuLoaded = null;
		// RESULT_QUIT_APP: Untermenu fordert das Beenden der App an
		if (resultCode==RESULT_QUIT_APP) quitApp();
		else
		{
			MiraTixMenus start_menu = null;
			// Result code 0 is treated as an error return and the submenu's error code chooses the
			// target: 401 gives the login menu with FINISH_ON_SUCCESS, 403 the activation menu,
			// 502 or 503 the login menu without automatic user list loading, and anything else,
			// including -1 when no extras came back, the main menu.
			if (resultCode == 0)
			{
				int error_code = -1;
				String error_msg = "";
				if (data != null)
				{
					error_code = data.getIntExtra(MiraTixActivity.Extras.LAST_ERROR_CODE.name(), -1);
					error_msg  = data.getStringExtra(MiraTixActivity.Extras.LAST_ERROR_MSG.name());
					// Error extras are removed so they are not forwarded again when data is handed
					// to the next menu.
					removeExtras(data,	MiraTixActivity.Extras.LAST_ERROR_MSG, MiraTixActivity.Extras.LAST_ERROR_CODE, MiraTixActivity.Extras.LAST_ERROR_SOURCE);
				}
				switch(error_code)
				{
					case HttpStatus.SC_UNAUTHORIZED: 
							data.putExtra(MiraTixActivity.Extras.FINISH_ON_SUCCESS.name(), true);
							start_menu = MiraTixMenus.LOGINMENU;
							break;
					case HttpStatus.SC_FORBIDDEN:
							start_menu = MiraTixMenus.ACTIVATIONMENU;
							break;
					case HttpStatus.SC_BAD_GATEWAY: case HttpStatus.SC_SERVICE_UNAVAILABLE:
							data.putExtra(MiraTixActivity.Extras.AUTOLOAD_USERLIST.name(), false);
							start_menu = MiraTixMenus.LOGINMENU;
							break;
					default: 
							start_menu = MAIN_MENU;
				}
				
				// An empty message becomes null, otherwise it is wrapped in brackets; a message is
				// logged only for real codes, not for -1 (none) or 0.
				if (error_msg == null || error_msg.equals("")) error_msg = null;
				else error_msg = "[error]: ["+error_msg+"]";
				if(error_code != -1 && error_code != 0) Log.write(MiraTixMessages.get("ErrorCode_"+error_code,error_msg),this);
			}
			else
			switch(menuItem){
				case ACTIVATIONMENU:
						if (data != null) CareSmartApplication.setRegistration(data.getStringExtra(MiraTixActivity.Extras.REGISTRATION_CODE.name()));
						start_menu = MAIN_MENU;
						break;
				case LOGINMENU:
						loadUserId(data);
						start_menu = MAIN_MENU;
						break;
				default:
					Log.write("No Action for this Menu - "+menuItem);	
			}
			if (start_menu != null)
			{
				Log.write("START.onActivityResult: Menu="+start_menu);
				// In DEBUG builds the main menu is not reopened, leaving the logging page visible;
				// any other target menu opens in every build.
				if (	start_menu != MAIN_MENU ||
						release_Status != ReleaseStatus.DEBUG)
				{
					String pid = "unbekannt";
					// The process id is only logged; if it cannot be read, the fallback label is
					// logged instead.
					try { pid = String.valueOf(android.os.Process.myPid());} catch (Exception e) { }
					Log.write("Restart Menu from PID: "+pid,Log.VERBOSE);
					// The returned data is passed on, so extras set above reach the next menu.
					loadMenu(start_menu , data);
				}
			}
		}
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MiraTixOptionsMenu.onCreateOptionsMenu(menu,this);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		MiraTixOptionsMenu.onOptionsItemSelected(item, this);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() 		{
		// Back moves the whole task to the background instead of finishing, so static state and
		// the open submenu survive; if that fails the user is told to leave via the exit menu
		// entry.
		boolean result = this.moveTaskToBack(true);

		if(result == false) Log.write(MiraTixMessages.get("moveTaskToBack() failed, please use MENU\\[EXIT] to leave"),this);
	}
	
	
	@Override
	public void quitApp() 			
	{
		super.quitApp();
		Log.write("-------------------------------------------------------------",Log.DEBUG);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The open submenu is stored for onCreate to restore, with a timestamp under the same key
		// plus the suffix _SAVE_TIME.
		outState.putSerializable(MiraTixActivity.Extras.LAST_SUBMENU.name(), CareSmartApplication.menuLoaded);
		outState.putString(MiraTixActivity.Extras.LAST_SUBMENU.name()+"_SAVE_TIME", _utils.getFormatedDateTime());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() { 
		// Static state is reset and databases are closed only on a real finish; a destroy for
		// re-creation keeps them for the next instance.
		if(this.isFinishing())
		{
			CareSmartState.logout(this);
			registration = "";
			startAni = null;
			currentEinsatz = null;
			root = null;
			DbHelper.closeAllDbs();
		}		
		super.onDestroy();
	}
 
	protected boolean loadMenu(MiraTixMenus Menu)
	{
		// This activity's own Intent carries the extras, so values put here accumulate on it
		// across calls, together with the URL extra set by setKundenserverUrl.
		Intent data = this.getIntent();
		int id = getCurrentUserId();
		String mRegistration  = CareSmartApplication.getRegistration();
		// The registration code is forwarded unless it equals the demo code; the demo flag and
		// user id are added only when set.
		if (!(conf_registration.regCode_demo.equals(mRegistration)))
		data.putExtra(MiraTixActivity.Extras.REGISTRATION_CODE.name(),   mRegistration);
		if(CareSmartApplication.isDemoMode) data.putExtra(MiraTixActivity.Extras.IS_DEMO_MODE.name(),CareSmartApplication.isDemoMode  );
		if(id != -1) data.putExtra(MiraTixActivity.Extras.ID_USER.name(),  id  );
		// The current CareSmartState is written into the same Intent, where loadUserId can read
		// the user id back.
		CareSmartState.saveTo (data);

		return loadMenu(Menu,data);
	}
	
	/**
	 * Synchronized on this activity, so concurrent callers cannot both read menuLoaded before
	 * either of them sets it.
	 */
	protected synchronized boolean loadMenu(MiraTixMenus Menu, Intent data) {
		Log.write("loadMenu(" + getPackageName() + "." + ((Menu == null) ? "null" : Menu.name()) + ") - currentMenu: " + CareSmartApplication.menuLoaded);
		boolean success = false;
		try {
			if (Menu != null) {
				// The action is package name plus constant name, so each submenu activity must be
				// declared for exactly that action string.
				Intent openMenu = new Intent(getPackageName() + "." + Menu.name());
		
				// A non-null menuLoaded means an earlier submenu has not returned;
				// REORDER_TO_FRONT then asks Android to bring an existing instance forward instead
				// of creating another.
				boolean reorderToFront = (CareSmartApplication.menuLoaded != null);
				boolean bugfix_20141001 = false;
				if (reorderToFront) {
					Log.write("loadMenu: Ein anderes Menu wurde bereits geladen und nicht beendet", Log.WARN);
					
					bugfix_20141001 = true;
					openMenu.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					if (release_Status == ReleaseStatus.DEBUG)
					{
						Log.write("loadMenu: es sollten Flags gesetzt werden um das alte Menu wieder in Vordergrund zu holen, ODER evtl. reicht es in dieser Activity movetoback() aufzurufen.", Log.WARN);
						Log.write("loadMenu: 2014-10-01: Bisher ist leider nicht klar wann es vorkommt, dass die StartActivity nochmal aufgerufen wirdim Normalfall bringt ein Klick auf das StartScreenIcon die bestehende App automatisch wieder in den Vordergrund", Log.INFO);
						MiraTixMessages.alert("Bugfix: 2014-10-01: REORDER_TO_FRONT Flag wird gesetzt -- Funktioniert das schon oder gibt es wieder mehrfachstarts ??", Log.ASSERT);
					}
				}
				
				// bugfix_20141001 is true whenever reorderToFront is, so this branch runs in both
				// cases and the menu is started for every non-null Menu.
				if (reorderToFront == false || bugfix_20141001)
				{
					if (data != null) {
						openMenu.putExtras(data);
					}
					
					showExtras(openMenu, "loadMenu");
					
					// The ordinal as request code lets onActivityResult tell which menu returned.
					startActivityForResult(openMenu, Menu.ordinal());
					CareSmartApplication.menuLoaded = Menu;
				}
				
				// true only when no other menu was open, even though the start happens in both
				// cases; a null Menu or an exception gives false.
				success = (reorderToFront == false);
			}
		} catch (Exception e) {
			Log.write("MenuException", Log.ERROR);
			Log.write(Log.getStackTraceString(e),Log.ERROR);
		}
		return success;
	}
	
	/**
	 * Schreibt Informationen über die HW und SW Ebene des Terminals ins Log
	 */
	public static void showStats(){
		// The null row is printed as a single dash, separating device facts from app settings.
		Object[][] infos = 
		{
			{"MANUFACTURER",Build.MANUFACTURER},
			{"BRAND",		Build.BRAND}, 
			{"MODEL",		Build.MODEL}, 
			{"PRODUCT",  	Build.PRODUCT},
			{"VERSION",     Build.VERSION.RELEASE},
			{"SDK_INT",     Build.VERSION.SDK_INT},
			{"DEVICE",   	Build.DEVICE},
			{"HARDWARE",   	Build.HARDWARE},
			{"USER",   		Build.USER},
			{"DISPLAY",		Build.DISPLAY},
			{"HOST",   		Build.HOST},
			{"BOARD",		Build.BOARD},
			{"ID",  		Build.ID},
			null,
			{"targetOS",	targetOs},
			{"useSSL",	    debug.use_ssl},
			{"SSL via Proxy",debug.use_ssl_proxy},
		};
		for(Object[] line:infos)
		{
			if (line==null) Log.write("-",Log.INFO);
			else Log.write(String.format(format.STATS_TABLE,line[0]+":",""+line[1]),Log.INFO);
		}
	}
	
	public static void setKundenserverUrl(String url)
	{
		Log.write("setKundenserverUrl("+url+")",Log.DEBUG);
		kundenServerUrl = url;
		// Also copied onto root's Intent, which loadMenu(MiraTixMenus) forwards to submenus.
		if(root != null) root.getIntent().putExtra(MiraTixActivity.Extras.KUNDENSERVER_URL.name(), kundenServerUrl);
	}
	
	public static String getKundenserverUrl() throws MiraTixException {
		// Cached value first; otherwise the kundenserver config key is read with the literal NULL
		// as missing marker, which throws, and a found value is cached through setKundenserverUrl.
		if (kundenServerUrl != null) return kundenServerUrl;
		else
		{
			String url = CareSmartApplication.getConfigValue("kundenserver", "NULL");
			if (url.equals("NULL")) throw new MiraTixException("unknown customer id");
			else 
			{
				setKundenserverUrl(url);
				return url;
			}
		}
	}
	
	public static String getKundenserverUrlNoSSLProxy() throws MiraTixException {
			String url = getKundenserverUrl();
			if (url.indexOf("https://ssl-account.com/www.vendor.example") != -1) return url.replaceAll("https://ssl-account.com/www.vendor.example", "http://999999.kunden.vendor.example");
			else return url.replaceAll("https://ssl-account.com/", "http://");
	}
	
	
	public static String getTourDownloadUrl() throws MiraTixException {
		// The path constants are appended without a separator, so the base URL and constants must
		// fit together as they are.
		return getKundenserverUrl()+TOUR_DOWNLOAD_URL;
	}
	public static String getTourUploadUrl() throws MiraTixException {
		return getKundenserverUrl()+TOUR_UPLOAD_SCRIPT_PATH;
	}
	
	public static String getAppWorkDir()
	{
		// Built once: external storage root, then the AppName string resource or APP_NAME_DEFAULT,
		// each with a trailing slash.
		if(WorkDir == null )
		{
			String AppName = MiraTixMessages.getStringResource("AppName");
			WorkDir  = Environment.getExternalStorageDirectory() +"/";
			WorkDir += ( AppName == null ? APP_NAME_DEFAULT : AppName ) +"/";
		}
		
		// Writability is checked on every call; if the directory is not writable, mkdirs tries to
		// create it and successful creation counts as writable.
		File workDir  = new File(WorkDir);
		
		boolean writeable = false;
		
		try 
		{
			writeable = workDir.canWrite();
			if (writeable == false)
			{
				android.util.Log.v("CareSmartLogger_Screen", "try using workdir: "+WorkDir);
				android.util.Log.w("CareSmartLogger_Screen", "workdir not found, try to create it");
				writeable = workDir.mkdirs();
			}
		} catch (SecurityException e) { android.util.Log.e("CareSmartLogger_Screen", "no access permission to file system");}
		
		// null tells callers there is no usable directory; onCreate then skips opening the main
		// menu.
		if(writeable == false) { android.util.Log.e("CareSmartLogger_Screen", "workdir NOT_WRITEABLE"); return null; }
		
		return WorkDir;
	}
	
	public static int getCurrentUserId()
	{
		// The return value of getUserId is ignored; the call only fills userId from root's Intent
		// while it is still -1.
		if(root != null) getUserId(root.getIntent());
		return userId;
	}

	public static int getUserId(Intent data)
	{
		// Once userId is set, the Intent is no longer consulted.
		if(userId==-1) loadUserId(data);
		return userId;
	}

	public static void setUserId(int newUserId)
	{
		Log.write("setUserId("+newUserId+")");
		userId = newUserId;
		// Keeps the current CareSmartState in step when one exists.
		if(CareSmartState.current != null) CareSmartState.current.setUserId(newUserId);
	}
	
	public static int loadUserId(Intent data)
	{
		// ID_USER is read first, then the id inside a CARESMART_STATE parcel; only a found id is
		// stored. Example: an Intent holding only a state with id 7 yields 7 and calls
		// setUserId(7); null data returns -1 and leaves userId untouched.
		int id = -1;
		if (data != null)
		{
			id = data.getIntExtra(MiraTixActivity.Extras.ID_USER.name(),-1);
			Log.write("loadUserId(): found id " + id + " in Intent",Log.VERBOSE);
			if(id==-1 && data.hasExtra(MiraTixActivity.Extras.CARESMART_STATE.name()))
			{
				CareSmartState state = (CareSmartState)data.getParcelableExtra(MiraTixActivity.Extras.CARESMART_STATE.name());
				id = state.getUserId();
				Log.write("loadUserId(): found id " + id + " in Intent.CareSmartState",Log.VERBOSE);
			}
			if (id != -1) setUserId(id);
		}
		return id;
	}

	
	public static EditText formatInputFields(EditText input, InputFormat format)
	{
		// NUMERIC_RAW and TEXT_SINGLELINE only force one line, INT allows digits, FLOAT digits
		// with a decimal point; other formats leave the field unchanged. The same instance is
		// returned.
		switch(format)
		{
			case NUMERIC_RAW: input.setSingleLine(true); break;
			case INT: input.setInputType(InputType.TYPE_CLASS_NUMBER); input.setSingleLine(true); break;
			case FLOAT: input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL ); input.setSingleLine(true); break;
			case TEXT_SINGLELINE: input.setSingleLine(true); break;
		}
		return input;
	}
	
	public static boolean showUpdateButton(Activity MenuActivity)
	{
		boolean showButton = false;
		// true only when an update is available and the activity's local class name exactly
		// matches an entry of showUpdateOnMenu.
		if(CareSmartApplication.isUpdateAviable())
		{
			String menuName = MenuActivity.getLocalClassName();
			Log.write("showUpdateButton("+menuName+")");
			for (String MenuItem : showUpdateOnMenu)
			{
				if(menuName.equals(MenuItem))
				{
					showButton = true;
					break;
				}
			}
		}
		return showButton;
	}
	
	
	/**
	 * zum direktem ausführen bei nicht behandelten Exceptions und Errors<br>
	 * &auf Thread ID hinweisen
	 */
	public static void unhandledError(Throwable tr)
	{
		// Writes one error entry with exception type, thread id, stack trace and the debug info
		// block.
		Log.write("unhandledError(): \""+tr.getClass().getSimpleName()+"\" in Thread ID: "+Thread.currentThread().getId()+"\n"+Log.getStackTraceString(tr)+"\n---------------------------------------------------------\n"+_DebugActivity.getDebugInfos(),Log.ERROR);
	}

	@Deprecated
	public static String getRegistration()
	{
		// Loads only while the cached value is the empty marker; a missing registration logs a
		// warning and stays empty, so the next call tries again.
		if(registration == "")
		try { registration = CareSmartApplication.loadRegistration(); }
		catch (MiraTixNotRegisteredException e) { Log.write("no registration found ("+MiraTixMessages.get(e.getMessage())+")",Log.WARN); registration = ""; }
		return registration; 
	}

	@Deprecated
	public static int getAppIcon(String IconName)
	{
		// Starts from the application's icon lookup; the fixed names below override it with
		// bundled drawables, and any other name keeps the lookup result.
		int IconIdentifier = CareSmartApplication.getIcon(IconName);
		if (IconName.equals("menu_update"))
			IconIdentifier = R.drawable.ic_menu_refresh;
		else if (IconName.equals("menu_exit"))
			IconIdentifier = R.drawable.ic_menu_exit;
		else if (IconName.equals("menu_about"))
			IconIdentifier = R.drawable.ic_menu_info_details;
		else if (IconName.equals("menu_add"))
			IconIdentifier = R.drawable.ic_menu_add;
		else if (IconName.equals("menu_start"))
			IconIdentifier = R.drawable.ic_menu_start;
		else if (IconName.equals("menu_stop"))
			IconIdentifier = R.drawable.ic_menu_stop;
		else if (IconName.equals("menu_next"))
			IconIdentifier = R.drawable.ic_menu_next;
		else if (IconName.equals("menu_edit"))
			IconIdentifier = R.drawable.ic_menu_edit;
		else if (IconName.equals("dialog_alert"))
			IconIdentifier = R.drawable.ic_dialog_alert;
		else if (IconName.equals("dialog_notifications"))
			IconIdentifier = R.drawable.ic_dialog_notifications;
		return IconIdentifier;  
	}
	
	
	
	//------------------------------------------------------------------------------------
	@Deprecated
	public static ImageMenuActivity getCurrentEinsatz(){
		return ImageMenuActivity.getCurrentEinsatz();
	}
	
	//---------------------------------------------------------------------------------------------------
	@Deprecated
    public static void init_transferManager(CareSmartActivity act)
    {
    	// Builds a new JSONParser whose user agent combines app name and version with OS release,
    	// locale, model and build display, then adds device headers; each telephony value that
    	// cannot be read is replaced by a message placeholder so the header is still sent.
    	trans = new JSONParser();
    	String UserAgent = MiraTixMessages.get("AppName")+"/"+MiraTixMessages.get("AppVersion")+" (Linux; Android "+android.os.Build.VERSION.RELEASE+"; "+CareSmartApplication.getConfiguration().locale+android.os.Build.MODEL+" Build "+android.os.Build.DISPLAY+")";
    	trans.setUserAgent(UserAgent);
    	trans.replaceHeader("X-App-Version",MiraTixMessages.get("AppVersionInternal") );
    	trans.replaceHeader("X-Device-Manufacturer",android.os.Build.MANUFACTURER);
    	trans.replaceHeader("X-Device-Model",android.os.Build.MODEL);
    	trans.replaceHeader("X-Device-OS-Version",android.os.Build.VERSION.RELEASE);
    	try { String deviceId = getDeviceId_2(); trans.replaceHeader("X-Device-Id",deviceId); }
    	catch (MiraTixException e) { Log.write("",e);trans.replaceHeader("X-Device-Id",MiraTixMessages.get("empty_deviceID_str")); }
    	try { String phoneNr = getPhoneNumber(); trans.replaceHeader("X-Phone-Nr",phoneNr); }
    	catch (MiraTixException e) { Log.write("",e);trans.replaceHeader("X-Phone-Nr",MiraTixMessages.get("empty_phoneNR_str")); }
    	try { String IMSI = getIMSI(); trans.replaceHeader("X-Imsi-Nr",IMSI); }
    	catch (MiraTixException e) { Log.write("",e);trans.replaceHeader("X-Imsi-Nr",MiraTixMessages.get("empty_imsi_str")); }
    }
	
	@Deprecated
	public void init_transferManager()
	{
	    // Same headers as the static variant, plus X-Sender-Package and X-Sender-Class naming this
	    // activity.
	    trans = new JSONParser();
    	String UserAgent = MiraTixMessages.get("AppName")+"/"+MiraTixMessages.get("AppVersion")+" (Linux; Android "+android.os.Build.VERSION.RELEASE+"; "+CareSmartApplication.getConfiguration().locale+android.os.Build.MODEL+" Build "+android.os.Build.DISPLAY+")";
    	trans.setUserAgent(UserAgent);
    	trans.replaceHeader("X-App-Version",MiraTixMessages.get("AppVersionInternal") );
    	trans.replaceHeader("X-Sender-Package",getPackageName());
    	trans.replaceHeader("X-Sender-Class",getLocalClassName());
    	trans.replaceHeader("X-Device-Manufacturer",android.os.Build.MANUFACTURER);
    	trans.replaceHeader("X-Device-Model",android.os.Build.MODEL);
    	trans.replaceHeader("X-Device-OS-Version",android.os.Build.VERSION.RELEASE);
    	try { String deviceId = getDeviceId_2(); trans.replaceHeader("X-Device-Id",deviceId); }
    	catch (MiraTixException e) { Log.write("",e);trans.replaceHeader("X-Device-Id",MiraTixMessages.get("empty_deviceID_str")); }
    	try { String phoneNr = getPhoneNumber(); trans.replaceHeader("X-Phone-Nr",phoneNr); }
    	catch (MiraTixException e) { Log.write("",e);trans.replaceHeader("X-Phone-Nr",MiraTixMessages.get("empty_phoneNR_str")); }
    	try { String IMSI = getIMSI(); trans.replaceHeader("X-Imsi-Nr",IMSI); }
    	catch (MiraTixException e) { Log.write("",e); trans.replaceHeader("X-Imsi-Nr",MiraTixMessages.get("empty_imsi_str")); }     
	}
	
    @Deprecated
    public static JSONParser getTransferManager(){
    	return CareSmartApplication.getTransferManager();
    }
	
    @Deprecated
  	public static String getDeviceId_2()throws MiraTixException{
  		String id;
  		// Any failure, including an unset tM, and a null result both become MiraTixException, so
  		// callers handle one exception type.
  		try { id = tM.getDeviceId(); }
  		catch (Exception e) { throw new MiraTixException("Could not load DeviceID",e); }
  		if (id==null) throw new MiraTixException("Could not load DeviceID");
  		Log.write("getDeviceId(): "+id,Log.DEBUG);
  		return id;
  	}

    @Deprecated
  	public static String getPhoneNumber()throws MiraTixException{
  		String number;
  		// Same failure handling as getDeviceId_2: errors and null both raise MiraTixException.
  		try { number = tM.getLine1Number(); }
		catch (Exception e) { throw new MiraTixException("Could not load PhoneNumber", e); }
  		if (number==null) throw new MiraTixException("Could not load PhoneNumber");
  		Log.write("getPhoneNumber(): "+number,Log.DEBUG);
  		return number;
  	}

  	@Deprecated
  	public static String getIMSI() throws MiraTixException {
  		String IMSI;
  		// Same failure handling as getDeviceId_2: errors and null both raise MiraTixException.
  		try { IMSI = tM.getSubscriberId(); }
		catch (Exception e) { throw new MiraTixException("Could not load IMSI", e); }
  		if (IMSI == null) throw new MiraTixException("Could not load IMSI");
  		Log.write("getIMSI(): "+IMSI,Log.DEBUG);
  		return IMSI;
  	}
	//---------------------------------------------------------------------------------------------------

  	@Deprecated 
  	public String loadRegistration() throws MiraTixNotRegisteredException {
  	SQLiteDatabase db = null;
		Cursor c = null;
		
		// Any failure, including a missing table or row, reaches the caller as
		// MiraTixNotRegisteredException.
		try
  		{
		    db = this.getApplicationContext().openOrCreateDatabase(conf_registration.database, SQLiteDatabase.OPEN_READWRITE, null);
		    // A database older than conf_registration.database_version has its table dropped and
		    // counts as not registered, so an outdated layout is never read.
		    if (db.needUpgrade(conf_registration.database_version))
		    {
		    	String msg = "need registration Update from "+db.getVersion() +" => 5";
		    	Log.write(msg);
				if(RS_DbHelper.TableExists(db, conf_registration.table)) db.execSQL("DROP TABLE " + conf_registration.table);
				throw new MiraTixNotRegisteredException(msg);
		    }
		    
		    if(RS_DbHelper.TableExists(db, conf_registration.table)==true)
		    {
		    	// Column 1 holds the registration code and column 2 the update time, following the
		    	// table layout created in saveRegistration.
		    	c = db.rawQuery("SELECT * FROM registration", null);
		    	if (c.moveToFirst())
		    	{
		    		registration = c.getString(1);
		    		Log.write("load saved registration from cache ("+registration+", last_modified="+c.getString(2)+")");
		    	}
		    }
		    if (registration == "") throw new MiraTixException("No Registration found");
  			
  		}
		catch (Exception e) { throw new MiraTixNotRegisteredException(e); }
		finally{ if (db!=null) {if (c!=null)c.close();db.close();} }

  		return registration;
  	}
  	
    @Deprecated
  	private void saveRegistration() throws MiraTixException {
    	SQLiteDatabase db = null;
		Cursor c = null;
		String col = conf_registration.data_col;
		boolean c_aktive = false;
	   		
  		try
		{  			
  			db = this.getApplicationContext().openOrCreateDatabase(conf_registration.database, SQLiteDatabase.OPEN_READWRITE, null);
  	    	// An outdated database drops the table; it is recreated below and stamped with the
  	    	// current version, so the version changes only when the table is created.
  	    	if (db.needUpgrade(conf_registration.database_version))
  	    	{
  	    		Log.write("Update registration from "+db.getVersion() +" => 5");
  	    		if(RS_DbHelper.TableExists(db, conf_registration.table)) db.execSQL("DROP TABLE " + conf_registration.table);
  	    	}
		    
			if(RS_DbHelper.TableExists(db, conf_registration.table)==false)
			{
				db.execSQL("CREATE TABLE registration (_id integer PRIMARY KEY, "+
							col + " TEXT, last_update DATETIME DEFAULT CURRENT_TIMESTAMP);");
				
				db.setVersion(conf_registration.database_version);
			}
			
		    ContentValues initialValues = new ContentValues();
			// A fixed _id of 1 with replace keeps at most one row: each save overwrites the
			// previous registration.
			initialValues.put("_id", 1);
			initialValues.put(col, registration);
			
			// replace returns -1 when the row could not be written.
			long id = db.replace(conf_registration.table, null, initialValues);
			if (id == -1) throw new MiraTixException("could not replace registration");
			else Log.write("Registration saved(v."+db.getVersion()+"): "+id,Log.ASSERT);

  			
  		}catch (Exception e) { throw new MiraTixException(e); }
		finally{ if (db!=null) {if (c_aktive)c.close();db.close();} }
	}
  	
    /**
     * Constant order matters: ordinals are the request codes sent by loadMenu and decoded by
     * getElement, so reordering or inserting constants changes which result maps to which menu.
     */
    protected static enum MiraTixMenus { ACTIVATIONMENU, LOGINMENU, IMAGEMENU, TESTMENU; 
    	
		public static int getPos(String menuStr) {
			int i = -1;
			// An unknown name yields -1 instead of an exception.
			try{ i = valueOf(menuStr).ordinal(); }catch (IllegalArgumentException e) {}
			return i;
		}
		
		public static MiraTixMenus getElement(int ordinal) {
			// Linear search over all constants; an ordinal with no match throws
			// IllegalArgumentException.
			for (MiraTixMenus item : MiraTixMenus.values()) { if (item.ordinal() == ordinal) return item; }
			throw new IllegalArgumentException();
		}
    }
}
