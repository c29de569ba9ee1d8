/*
 * Base activity that logs almost every lifecycle, menu and state callback through Log.write,
 * tagged with the local class name and an id fetched in onCreate, and dumps intent and bundle
 * extras. Its getIntent override stamps a debug extra and saves CareSmartState into the intent on
 * every call. getExtra, removeExtras and manageNulledVariables all go through it. A child
 * returning RESULT_QUIT_APP makes this activity finish with the same code, so the whole stack
 * unwinds. Each onResume runs manageNulledVariables, which reports activities that resume in a
 * listed menu or while CareSmartActivity.root is null.
 */
package de.miratix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Set;

public abstract class _DebugActivity extends Activity implements MiraTixActivity  {

	/**
	 * Static, so one debug window is shared by all instances; init points it at the current
	 * activity's view.
	 */
	protected static TextView debugWindow;
	protected View btMenu;
	/**
	 * Stays -1 until onCreate calls initActivityId.
	 */
	protected int myActivityId = -1;

	/**
	 * Call only after the layout is set, since both views are found by id; a missing menu button
	 * is skipped, and a non-Button view under bMenu would fail the cast.
	 */
	protected void init(View.OnClickListener list)
	{
		debugWindow = (TextView) findViewById(R.id.editDebugOutput);
		
		btMenu = findViewById(R.id.bMenu);
		if (btMenu!=null) 
			((Button) btMenu).setOnClickListener(list);
	}

	
	/* ---------------------------------------------------------------------------------
	 * Android System Calls
	 * ---------------------------------------------------------------------------------
	 */

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The id is assigned before the first log line so every log of this activity carries it.
	    initActivityId();
	    
		logMethodCall("onCreate");
	    CareSmartApplication.init_ServiceObjects(this);
	    showExtras(getIntent(), this.getLocalClassName() + ":CreateIntent");
	    // On a first start savedInstanceState is null, and the dump logs "Extras(null)".
	    showExtras(savedInstanceState, this.getLocalClassName() + ":SavedState");
	}
	@Override	protected void onStart() {
		super.onStart();
		logMethodCall("onStart");
		}
	@Override	protected void onStop() {
		super.onStop();
		logMethodCall("onStop");
		}
	@Override	protected void onPause() {
		super.onPause();
		logMethodCall("onPause");
		}
	@Override	protected void onResume() {
		super.onResume();
		logMethodCall("onResume");
	    // Runs on every resume, so a return to an activity whose shared state was cleared is
	    // reported.
	    manageNulledVariables(this, "onResume()");
		}
	
	@Override protected void onRestart() {
		super.onRestart();
		logMethodCall("onRestart");
		} 
	@Override protected void onDestroy() {
		super.onDestroy();
		// The window is cleared only when it belongs to the destroyed activity, so the static
		// field does not keep that activity reachable through the view's context, and another
		// activity's window survives.
		if (debugWindow != null && debugWindow.getContext() == this) debugWindow = null;
		logMethodCall("onDestroy");
		}
	@Override public void onContentChanged() {
		super.onContentChanged();
		logMethodCall("onContentChanged");	
	
	}
	
	@Override public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
		logMethodCall("onContextMenuClosed");
		}
	@Override public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		logMethodCall("onCreateContextMenu");
		}
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		logMethodCall("onCreateOptionsMenu");
		return super.onCreateOptionsMenu(menu);
		}
	@Override public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		logMethodCall("onOptionsMenuClosed");
		}
	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		logMethodCall("onPrepareOptionsMenu");
		return super.onPrepareOptionsMenu(menu);
		}
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For example, a resultCode of 5 is labelled "USER(5)", with " --> EXIT" appended when it
		// equals RESULT_QUIT_APP.
		String strResCode =
				resultCode==Activity.RESULT_CANCELED?"CANC":
				resultCode==Activity.RESULT_OK?"OK ":
				"USER("+resultCode+")"+(resultCode==RESULT_QUIT_APP?" --> EXIT":"");
        logMethodCall("onActivityResult( "
				+requestCode+" - "+strResCode+")");
        if (data!=null)
            showExtras(data, "Result");
        
        // quitApp sets RESULT_QUIT_APP and finishes, so each parent in turn receives the same code
        // and quits; super is skipped in that case.
        if(resultCode == RESULT_QUIT_APP)
        	quitApp();
        else
        	super.onActivityResult(requestCode, resultCode, data);
		}
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{ logMethodCall("onWindowFocusChanged: "+hasFocus); super.onWindowFocusChanged(hasFocus);}
	@Override public boolean onContextItemSelected(MenuItem item)
	{ logMethodCall("onContextItemSelected: ID="+item.getItemId()+" Name="+item.getTitle()); return super.onContextItemSelected(item);}
	@Override public boolean onOptionsItemSelected(MenuItem item)
	{ logMethodCall("onOptionsItemSelected: GRP="+item.getGroupId()+" ID="+item.getItemId()+" Name="+item.getTitle()); return super.onOptionsItemSelected(item);}
	@Override public void onBackPressed()
	{ logMethodCall("onBackPressed"); super.onBackPressed(); }
	@SuppressLint("DefaultLocale")
	@Override public void onLowMemory() {
		logMethodCall("onLowMemory");
		// Logs total, free and max heap, then the length of the application log and of the debug
		// window's text, or 0 if there is no window.
		String msg = String.format("LowMemory (%d/%d ? %d)\nDebugLog:%6d Byte\nDebugWin:%6d Bytes", 
				Runtime.getRuntime().totalMemory(), Runtime.getRuntime().freeMemory(), 
				Runtime.getRuntime().maxMemory(), 
				CareSmartApplication.getLog().length(), debugWindow!=null?debugWindow.getText().length():0 );
		Log.write(msg,Log.WARN);
		super.onLowMemory();
		}

	@Override public void finish() {
		// A repeated finish call is only logged, so super.finish runs at most once per activity.
		if (isFinishing()) {
			logMethodCall("finish() -> isAlreadyFinishing, do nothing");
		}
		else {
			logMethodCall("finish() -> call super.finish()");
			super.finish();
		}
		}
	@Override protected void onSaveInstanceState(final Bundle outState) {
		logMethodCall("onSaveInstanceState("+(outState==null?"null":outState.size())+")");
		// A timestamp entry whose key names the class is stored with the state, so later restore
		// dumps show where the bundle was saved.
		outState.putString("Debug - " +this.getLocalClassName()+".onSave..(Bundle): " , 
				_utils.getFormatedDateTime() + ": Saved from _DebugActivity");
		showExtras(outState, this.getLocalClassName() + "<"+this.getActivityId()+">.outState");
		super.onSaveInstanceState(outState);
		}
	@Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		logMethodCall("onRestore..("+(savedInstanceState==null?"null":savedInstanceState.size())+")");
		showExtras(savedInstanceState, this.getLocalClassName() + "<"+this.getActivityId()+">.restoredState");
		}

	@Override public void onConfigurationChanged(Configuration newConfig) {
 		logMethodCall("onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		}


    /**
     * A null Name becomes "" and a null intent logs nothing; package and categories are added only
     * when present.
     */
    public static void showIntent(Intent intent, String Name) {
        if (Name==null) Name="";
        String IntInfos;
        if (intent!=null) {
            String action = intent.getAction(); // Action der Intention

            String type = intent.getType(); // Typ der verarbeiteten Daten
            String pack = intent.getPackage(); // Paket das die Anwendung ausführt, mit dieser Intention

            Uri data = intent.getData(); // Verarbeitete Daten
            Set<String> cats = intent.getCategories(); // Kategorie

            IntInfos = "act[" + action + "], data[" + data + "], type[" + type+ "]";
            if (pack!=null) IntInfos += ", package["+pack+"]";
            if (cats!=null && cats.size()>0) IntInfos += ", cat[" + _utils.Strings.join(cats, ", ")+"]";

            Log.write("  "+Name + "Intent(" + IntInfos + ")", Log.DEBUG);
        }
    }

    /**
     * Logs the intent summary line followed by its extras bundle; a null intent produces no
     * output.
     */
    public static void showExtras(Intent intent, String Name) {
        if (intent != null) {
            showIntent(intent, Name);
            showExtras(intent.getExtras(), Name);
        }
    }
	/**
	 * Writes a header with the entry count or "null", one line per key, and a footer. Null values
	 * print as "null", and every nl in a value gets extra spaces after it, so continuation text is
	 * indented under its key.
	 */
	public static void showExtras(Bundle extras, String Name) {
		String NameInt = (Name == null) ? "" : Name;

		Log.write("  " +NameInt + "Extras(" + (extras == null ? "null" : extras.size()) + ") ---------------------", Log.DEBUG);
		if(extras != null) {
			for (String key : extras.keySet()) {
				String value;
				if (extras.get(key) != null)
					value = extras.get(key).toString();
				else
                    value = "null";
				Log.write("    \"" + key + "\" = " + value.replaceAll(nl,nl+"     "), Log.DEBUG);
			} //for
		} //if
		Log.write("  /" +NameInt +"Extras ---------------------", Log.DEBUG);
	} //showExtras
    
    /**
     * Works on the intent returned by the getIntent override, which also stamps it.
     */
    public int removeExtras(Extras... toRemove) {
        return removeExtras(this.getIntent(), toRemove);
    }
    /**
     * Returns -1 for a null intent, otherwise the number of extras actually present and removed;
     * for example, two requested keys of which one exists give 1.
     */
    public static int removeExtras(Intent data, Extras... toRemove) {
    	int removed = 0;
    	if(data == null)
    		removed = -1;
    	else
	    	for(Extras ex : toRemove) {
	        	if(data.hasExtra(ex.name())) {
	        		data.removeExtra(ex.name());
	        		removed++;
	        	}
	        }
    	
        return removed;
    }
    
	/**
	 * -1 is the default when the int extra is absent.
	 */
	protected int getExtra(Extras ext) {
		return getExtra(ext, -1);
	}
    /**
     * A missing key returns the given default; a missing bundle also logs a warning.
     */
    protected int getExtra(Extras ext, int default_val) {
        Bundle extras = this.getIntent().getExtras();
        if(extras!=null)
            default_val = extras.getInt(ext.name(), default_val);
        else
            Log.write("Bundle is empty", Log.WARN);
        return default_val;
    }

    /**
     * Same lookup for strings: the Extras enum name is the key, and the default is used when the
     * key or the whole bundle is missing.
     */
    protected String getExtra(Extras ext, String default_val) {
        Bundle extras = this.getIntent().getExtras();
        String result;
        if(extras!=null)
            result = extras.getString(ext.name(), default_val);
        else {
            Log.write("Bundle is empty", Log.WARN);
            result = default_val;
        }
        return result;
    }
    /* ---------------------------------------------------------------------------------
     * Debugging
     * ---------------------------------------------------------------------------------
     */
	protected void logMethodCall(String method) {
	    // The cast holds because this class implements MiraTixActivity; the resulting line reads
	    // "<local class name>.<id>.method", e.g. "<3>.onStart" after the class name for id 3.
	    logMethodCall(method, (MiraTixActivity) this);
	}
	public static void logMethodCall(String method, MiraTixActivity act) {
	    logMethodCall("<" + act.getActivityId() + ">." + method, (Activity) act);
	}
	public static void logMethodCall(String method, Activity act) {
		Log.write(act.getLocalClassName() + "." + method, Log.DEBUG);
	}
	
	/**
	 * Concatenates DbHelper's status and the "RuntimeInfo" message, separated by divider lines.
	 */
	public static String getDebugInfos() {
		String infos = "";
		infos += DbHelper.getStatusInfo();
		infos += "---------------------------------------------------------\n";
		infos += MiraTixMessages.get("RuntimeInfo");
		infos += "\n---------------------------------------------------------\n";
		return infos;
	}
	 /**
	  * memClass stays -1 without a context; otherwise it is the ActivityManager memory class, in
	  * megabytes. The format lists free, total and max heap in that order.
	  */
	 public static String getMemoryInfo(Context ctx) {
		int memClass = -1;
		if (ctx!=null) {
		  ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		  memClass = am.getMemoryClass();
		  }	  

		String msg = String.format("Memory (Free %10d/%10d, Max: %10d (%d))", 
				Runtime.getRuntime().freeMemory(), Runtime.getRuntime().totalMemory(), 
				Runtime.getRuntime().maxMemory(), memClass);
		return msg;
	 }
	 
	 /* ---------------------------------------------------------------------------------
	 * MENÜ OPTIONEN  und MENÜ Kommandos + Hilfsroutinen
	 * ---------------------------------------------------------------------------------
	 */
	@Override public void quitApp() { 
		// Setting RESULT_QUIT_APP before finishing lets the caller's onActivityResult quit in
		// turn.
		logMethodCall("quitApp -> EXIT");
		this.setResult(RESULT_QUIT_APP);
		this.finish(); 
	}

	@Override
	public void onLoadedViewContent()
	{
		logMethodCall("onLoadedViewContent()");
	}
	
	// ----------------------------------------------------
	// Verwaltung von ActivityID und Intent und ReleaseStatus
	// ----------------------------------------------------
	@Override
	public Intent getIntent() {
	    // Every call changes the activity's own intent: it overwrites a timestamp extra keyed by
	    // class name and saves CareSmartState into it, so extras dumps and any data returned with
	    // this intent contain them.
	    Intent intent = super.getIntent();
        intent.putExtra("Debug - getIntent()[" + this.getLocalClassName() + "]: " , _utils.getFormatedDateTime()); // Debug
	    CareSmartState.saveTo(intent);
	    return intent;
	}
	
	// ----------------------------------------------------
	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only the incoming intent is stamped; this method does not change what getIntent returns.
		if(intent != null)
			intent.putExtra("Debug - onNewIntent(Intent)[" + this.getLocalClassName() + "]" , _utils.getFormatedDateTime());
		
		logMethodCall("onNewIntent");
	}
	
	// ----------------------------------------------------
	@Override public int getActivityId() {
		return myActivityId;
	}
	@Override public int initActivityId() {
		// The id is taken from CareSmartApplication and cached for getActivityId and the log
		// prefixes.
		myActivityId = CareSmartApplication.getActivityId();
		return myActivityId;
	}	
	
	@Override public int getIdentifier(String name, String defType) {
		// Looks the name up in this app's package; Android returns 0 when no such resource exists.
		logMethodCall("getIdentifier(" + name + ", " + defType);
		return getResources().getIdentifier(name, defType, getPackageName());
	}
	
	// ----------------------------------------------------
	// ----------------------------------------------------
	
    public static void manageNulledVariables(MiraTixActivity act, String Event) {

		// Matching uses the activity's local class name against the two debug lists.
		String menu = act.getLocalClassName();

		boolean triggerAction = false;

		logMethodCall("manageNulledVariables("+menu + ", " +Event + ")",act);

		String message = "";
		message += "manageNullVars called from " + menu + "\n";

		if (Arrays.asList(_defines.debug.einsatzAbhaengigkeiten).contains(menu)) {
			triggerAction = true;
			message += "Return2Main: FALSE";
		}

		// Only when root is null does a listed menu also get the security-logout message stored as
		// LAST_ERROR_MSG in its intent.
		if (CareSmartActivity.root == null && Arrays.asList(_defines.debug.rootMenuAbhaengigkeiten).contains(menu)) {
			triggerAction = true;
			message += "Activity Restart: FALSE";
			act.getIntent().putExtra(Extras.LAST_ERROR_MSG.name(), MiraTixMessages.get("security logout"));						
		}
			
		if (triggerAction) {
		    // In a DEBUG release the report is shown as an alert with login duration and debug
		    // info; otherwise it is only logged at ERROR level.
		    if (release_Status== _defines.ReleaseStatus.DEBUG) {
		    	// The state comes from the intent, or is built from the application context when
		    	// the intent holds none.
		    	CareSmartState state = CareSmartState.loadFrom(act.getIntent());
		    	if (state==null)
		    		state = new CareSmartState(act.getApplicationContext());
		    	if (state != null && state.getLastLogin() != null) {
		    		message += "\n\nEingeloggt seit " + _utils.Time.formatTimespan_Beta(System.currentTimeMillis() - state.getLastLogin().getTime());
		    	}
		    	else		
		    		message += "\n\nno State";
		    	MiraTixMessages.alert(message, Log.ERROR);
		    	Log.write(_DebugActivity.getDebugInfos(),Log.DEBUG);
		    }
		    else
		    	Log.write(message,Log.ERROR);
		}
	}

}
