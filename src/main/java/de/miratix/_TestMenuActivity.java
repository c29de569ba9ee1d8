/*
 * Shows a debug-only test menu whose list rows are the values of menuItems in declaration order,
 * so each row's position equals its enum ordinal. A tap first looks for an activity class named
 * after the item, in the main package and then in its test subpackage. If neither class exists,
 * SimpleAction(menuItems) runs the item inline, and unmatched items fall through to the
 * string-based SimpleAction. Child activities get the row position or the item ordinal as request
 * code, and onActivityResult maps that code back to an enum value, so list order and enum order
 * must stay in sync.
 */
package de.miratix;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import de.miratix.api.http.HttpStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class _TestMenuActivity extends ListActivity  implements MiraTixActivity
{
	
	// ********  MiraTix zeug ***********************
   //Layout Elemente auslesen
   ImageView ivBackground;
   
   /**
    * Tour id written by the addDebugTour action into the touren table for the logged-in user.
    */
   protected static int  idDebugTour = 29104;
   /**
    * Holds -1 until initActivityId() in onCreate fetches an id from the application.
    */
   protected int myActivityId = -1;
   /**
    * Intent extra key under which onWindowFocusChanged stores the time focus was lost, in
    * milliseconds since the epoch.
    */
   protected String EXTRA_LAST_STATE_TIME = "_TestMenuActivity.LAST_STATE_TIMESTAMP";
// **********************************************
   
   public enum menuItems {
   	   /**
   	    * Declaration order matters: row positions in the list, request codes built from ordinal()
   	    * and getName(int) all depend on it, so reordering or inserting constants changes which
   	    * request code means which item.
   	    */
   	   ErrorReport,
	   _test_SelectableListView,
	   JSON_Export,
   	   HTTP_Post,
	   HTTP_File_Upload,
   	   URLConnectionTest,
   	   _EmeiTest,
   	   Test_Download,
	   DB_Download,
	   DB_Tour_Download,
	   MenuItem_choose_tour_,
	   SQlite_Read,
	   SQlite_Tables,
	   ImageMenu,
	   DB_createFromJSon,
   	   SQLiteWrite,
   	   LoginMenu,
   	   getWritableDatabase, 
   	   install_APK, 
   	   ActivationMenu,
   	   AlertUserInput,
		WebView,
		AccountInfo,
		reCreateActiviy,
		_LadeAnimation,
		_Location,
		addDebugTour, addTourByID,
		CareDoku_Download, _TestCareDokuDownload,
		StartCareDoku,
		StartExternalIntent, QrCode,
		QuerySQLite, 
		dbStatus,
		clearLogs,
		CareApi;
	   
		/**
		 * Maps an ordinal back to the constant's name by a linear scan over values();
		 * onCreateContextMenu uses it to title the menu from a list position.
		 */
		public static String getName(int ordinal)
		{				   
			for ( menuItems item : menuItems.values())
			{
				if ((item).ordinal() == ordinal)
					return item.name();
			}
			// Reached when the ordinal is negative or not below the number of constants, e.g.
			// getName(1000).
			throw new IllegalArgumentException();
		}
   }

   //Menu des Context Menüs
   public String[] contextMenuItems = 
		   new String[] {"Aktivieren", 
   		"Deaktivieren",
   		"Nutzloses Menu",
   		menuItems.ErrorReport.name()
   };	   

   /**
    * Set by the SQlite_Tables and getWritableDatabase branches of the string-based SimpleAction;
    * the SQlite_Read branch uses its own local helper instead.
    */
   private DbHelper myHelper;

/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity id must be assigned before logMethodCall and the showExtras tags below read
        // it through getActivityId().
        initActivityId();
        logMethodCall("onCreate()");
        
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
       intent.getData();

       // Dumps both the launching intent and any restored state to the log, tagged with the class
       // name and activity id.
       _DebugActivity.showExtras(intent, getLocalClassName() + "<" + getActivityId() + ">:createIntent");
       _DebugActivity.showExtras(savedInstanceState, getLocalClassName() + "<" + getActivityId() + ">:SavedState");
	Log.write("isDebuggerConnected ?: " + Debug.isDebuggerConnected(), Log.ASSERT);	   	
	Log.write("BuildConfig.DEBUG:     " + BuildConfig.DEBUG, Log.ASSERT);
  	CareSmartApplication.init_ServiceObjects(this);

  	// Share intents carrying a MIME type are only logged here; no shared content is acted on.
  	if (type != null) {
  	    if (Intent.ACTION_SEND.equals(action) ) {
  	    	Log.write("ACTION_SEND (single)");

  	    }
		else
  	    if (Intent.ACTION_SEND_MULTIPLE.equals(action) ) {
  	    	Log.write("ACTION_ACTION_SEND_MULTIPLE");

  	    	intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);  	    	
  	    }
  	}
  	
	// Outside a DEBUG release the activity returns RESULT_CANCELED with error message, code and
	// source extras, the same keys onActivityResult reads from its own children.
	if (release_Status != _defines.ReleaseStatus.DEBUG)
	{ // nur im DEBUG Release starten !
		// Reuses the launching intent as the result intent, so the caller also gets back the
		// extras it sent.
		Intent result = getIntent();
		result.putExtra(Extras.LAST_ERROR_MSG.name(), "Textmenu darf nur im DEBUG-Release verwendet werden");
		result.putExtra(Extras.LAST_ERROR_CODE.name(), 423);
		result.putExtra(Extras.LAST_ERROR_SOURCE.name(), "_TextMenu.onCreate()");

		setResult(RESULT_CANCELED, result);
		finish();
	}
	// Fills the list with every menuItems value and registers the context menu.
	onLoadedViewContent();
    }


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		// A row disabled through the context menu is only logged, so it cannot start anything.
		super.onListItemClick(l, v, position, id);
		menuItems menuItem = null;
		if(!v.isEnabled()) 
		{
			Log.write("Menupunkt ist disabled", this);
		} 
		else 
		{
			try 
			{  
				// The cast holds because the adapter uses android.R.layout.simple_list_item_1,
				// whose row view is a single TextView.
				String itemStr = ((TextView) v).getText().toString();
				Log.write("Menu.Click=" + itemStr);				
				// The adapter holds the enum constants themselves, so the item at a position is a
				// menuItems value.
				menuItem = (menuItems) l.getItemAtPosition(position);
				Log.write("Menu_str  =" + menuItem.toString(), Log.DEBUG);
				Class<?> ourClass = null;					
				try 
				{
					// Naming convention: item HTTP_Post resolves to the class HTTP_PostActivity in
					// the app package; if that fails, the same name is tried under the test
					// subpackage.
					String classStr = getPackageName() + "." +  menuItem + "Activity";
					Log.write("Try to Call: " + classStr);		
					ourClass = Class.forName(classStr);
				}
				catch(ClassNotFoundException e)
				{
					String classStr = getPackageName() + ".test." +  menuItem + "Activity";
					Log.write("Try to Call: " + classStr);		
					// A second ClassNotFoundException escapes this inner try and reaches the outer
					// catch, which then runs the item inline.
					ourClass = Class.forName(classStr);
				}
				Intent ourIntent = new Intent(this, ourClass);
				ourIntent.putExtra("TestMenuItemPos", position);
				alterStartingIntent(ourIntent);
				// The row position serves as request code; because positions equal ordinals,
				// onActivityResult can turn it back into the menu item.
				startActivityForResult(ourIntent, position);
			}
			catch(ClassNotFoundException e)
			{
				// menuItem is already set when this catch runs, since the class lookup happens
				// after the item is read from the list.
				try
				{
	 		    	// A false return means no branch handled the item, or the branch reported it
	 		    	// could not run.
	 		    	if (false == SimpleAction(menuItem) )
	 		    		Log.write("Menu.NotFound: " + menuItem, this);
				}
				catch(Throwable t)
				{
					Log.write("\"SimpleAction\" failed: "); 
					Log.write(Log.getStackTraceString(t), Log.ERROR); 
				}
			}
			catch(Exception e)
			{
				// Covers every other failure in the click path, including a failed intent or
				// activity start.
				Log.write("Menu.Unknown Exception", e);
			}
		}
	}

	// Einfach ausfuehrbare Funktionen, die keine eigene Activity benoetigen
	public boolean SimpleAction(menuItems item )
				throws Throwable
	{
		Log.write("SimpleAction(" + item + ")");
		boolean allDone = true;
		// Fixed tour id sent as the X-Tour-Id header and used to pick the database in
		// DB_createFromJSon.
		int tourId = 8472;
		// common settings for most action
		JSONParser jsonParser = CareSmartApplication.getTransferManager();		
		JSONArray json = null;
		// The same object is used both as a JSON parser and as a file transfer helper, through two
		// variables of different types.
		HttpFileTransferHelper trans = jsonParser;
		jsonParser.replaceHeader("X-Sender-Package", getPackageName());
		jsonParser.replaceHeader("X-Sender-Class", getLocalClassName());

		jsonParser.replaceHeader("X-Requested-With", getPackageName());
		jsonParser.replaceHeader("X-Tour-Id", tourId);
    	try
    	{
			switch(item)
			{
				case Test_Download:
					// Credentials are set on the shared transfer manager, so they remain on that
					// object after this action.
					trans.setAuthentication("My Username", "My Password");
					try
					{
						// A true result is shown as complete and false as failed, while an HTTP
						// exception is only logged.
						if (trans.testDL())
							MiraTixMessages.alert(item + " [complete]", Log.INFO);
						else
							MiraTixMessages.alert(item + " [failed]", Log.ERROR);
					}
					catch (MiraTixHttpException e)
					{
						Log.write(item + " failed", e, this);
					}
					break;
	
				case DB_Download:
					try
					{
						if ( trans.fetchFile())
							MiraTixMessages.alert(item + " [complete]", Log.INFO);
						else
							MiraTixMessages.alert(item + " [failed]", Log.ERROR);
					}
					catch (MiraTixHttpException e)
					{
						Log.write(item + " failed", e, this);
					}
					
					break;
				case DB_Tour_Download:
					try
					{
						if (trans.fetchTourDB())
							MiraTixMessages.alert(item + " [complete]", Log.INFO);
						else
							MiraTixMessages.alert(item + " [failed]", Log.ERROR);
					}
					catch (MiraTixHttpException e)
					{
						Log.write(item + " failed", e, this);
					}

					break;
							
					case JSON_Export:
						// Uses a fresh helper instead of a per-tour instance, and closes it in the
						// finally block even when the export throws.
						DbHelper db = new DbHelper(this);				
						if (!db.open())
							throw new MiraTixException(getLocalClassName() + ".initMenu: Could not Open DB");
						try
						{
							JSONObject tourArray = db.exportToJson();
							// Logs the exported JSON indented by two spaces per level.
							Log.write(tourArray.toString(2));
						}
						finally { db.close (); }
					break;                      
					
					case DB_createFromJSon:
						try
						{
							// On an HTTP failure the break leaves the switch, so json is never
							// null in the code below.
							json = jsonParser.getJSONFromUrl("http://server1.example/android/createSqlite.php");
						}
						catch (MiraTixHttpException e)
						{
							Log.write(item + " failed", e, this);
							break;
						}

						Log.write("JsonLen: " + json.length(), Log.DEBUG);

						// Selects the database for tourId, the same 8472 sent in the X-Tour-Id
						// header.
						db = DbHelper.getInstance(tourId);
				    	if (!db.open())
					    	throw new MiraTixException(getLocalClassName() + ".initMenu: Could not Open DB");
				    	try
				    	{
				    		// A MiraTixException from building the tables is logged and not
				    		// rethrown, so the action still counts as done.
				    		db.createFromJson(json);
				    	}
				    	catch(MiraTixException e)
				    	{
				    	   Log.write("DB from JSON failed", e);
				    	}
				    	finally
				    	{
				    		db.close();
				    	}
					   break;
					// Test für HTTP Upload Übertragung 
					case HTTP_Post:
						// The upload runs off the UI thread. params holds the transfer helper and
						// two strings in that order. The task yields HttpStatus.SC_OK on success,
						// -1 when the upload returns false, or the exception's error code.
						AsyncTaskProgress<Object, Void, Integer> upload = new AsyncTaskProgress<Object, Void, Integer>(this) {
							@Override
							protected Integer doInBackground(Object... params) {
								Integer retStatus = null;

								try
								{
									if ( ((HttpFileTransferHelper) params[0]).uploadFileData((String) params[1], (String) params[2]))
										retStatus = HttpStatus.SC_OK ;
									else 
										retStatus = -1;
								} catch (MiraTixException e)
								{
									retStatus= e.getErrorCode();
								}								
									return retStatus;
							}
						};
						
						upload.setOnTaskCompletedListener(new AsyncTaskProgress.OnTaskCompletedListener <Integer>()
						{
			
							@Override
							public void onTaskCompleted(boolean success,
														Integer resultParam) 
							{
									// item is the method parameter, captured by the anonymous
									// listener.
									Log.write(item + " " +
											(success ? "OK" : "failed") +
											" with MessageCode " + resultParam, 	
											CareSmartState.getApplicationContext());
							}
			        	 
						});


						upload.getProgressDialog().setMessage(item.toString());
						// Passes the shared transfer manager, an empty string and the current log
						// text as the three task parameters.
						upload.execute(trans, "", CareSmartApplication.getLog());
						break;
					case CareDoku_Download:
						try
						{
							// Downloads JSON from the customer server and turns it into a local
							// SQLite file with the given name.
							jsonParser.fetchDBfromJSONUrl("CareDoku_.cs.sqlite3", CareSmartActivity.getKundenserverUrl() + "/android/androidExportDoku.php",  getApplicationContext());
						}
						catch (MiraTixHttpException e)
						{
							Log.write(item + " failed", e, this);
						}
						
						break;
						
			
					case HTTP_File_Upload:
						// Replaces every %date% in the log file pattern with the year and month
						// joined by a hyphen; Locale.US keeps the digits ASCII whatever the device
						// language.
						String filenameReplaced = _defines.debug.logfile.replaceAll("%date%", 
								new  SimpleDateFormat("yyyy-MM", Locale.US).format(new Date()));
						//Anonyme Async Klasse HTTP_File_Upload
						AsyncTaskProgress<Object, Void, Integer> upload2 = new AsyncTaskProgress<Object, Void, Integer>(this) {
							@Override
							protected Integer doInBackground(Object... params) {
								// Unlike HTTP_Post, the returned int status is passed on directly
								// without any exception mapping.
								int Status = ((HttpFileTransferHelper) params[0]).uploadFile((String) params[1], (String) params[2]);
								return Status;
							}
						};

						upload2.setOnTaskCompletedListener(new AsyncTaskProgress.OnTaskCompletedListener <Integer> () {
							@Override
							public void onTaskCompleted(boolean success, Integer resultParam){
									Log.write(item + " " +
											 (success ? "OK" : "failed") +
											" with MessageCode " + resultParam, 	
											CareSmartState.getApplicationContext());
							}
						});
						upload2.getProgressDialog().setMessage(item.toString());					
						// The file path is the app work directory followed by the date-expanded
						// log file name.
						upload2.execute(trans, "", CareSmartActivity.getAppWorkDir() + filenameReplaced);
						break;
							
						   case install_APK:
					              String link = "https://downloads.example/authorize/download.php";
					              // Opens the link in whichever app handles ACTION_VIEW for it,
					              // typically a browser.
					              Intent direct = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					              startActivityForResult(direct, item.ordinal());
					              break;
					      case ErrorReport:
					    	  
					    	  Intent emailIntent = new Intent(Intent.ACTION_SEND);				    	  
					    	  emailIntent.setType("text/plain");

					    	  // The whole current application log is sent as the message body.
					    	  emailIntent.putExtra(Intent.EXTRA_TEXT, CareSmartApplication.getLog() );
					    	  emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "CareSmart Log");
					    	  String[] recipients = new String[]{"bugreports@mail.example", ""};
					    	  emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
					    	  // The chooser lets the user pick a mail or sharing app; the ordinal
					    	  // request code lets onActivityResult identify the result.
					    	  startActivityForResult(Intent.createChooser(emailIntent, "Fehlerbericht senden"), item.ordinal());
							
						   
						   break;
							case WebView:
								String webViewURL = "http://www.google.de";
								Log.write("Try to open " + webViewURL + " in Webview");
								
								// Looks for the view in this activity's current layout; when no
								// view with that id exists, only a log line is written.
								WebView view = (WebView)findViewById(R.id.webView1);
								if (view != null)
								{
									WebSettings settings = view.getSettings();
									// JavaScript is switched on before loading, so scripts on the
									// page can run.
									settings.setJavaScriptEnabled(true);
									view.loadUrl(webViewURL);
								}
								else
									Log.write("Kein passendes Layout Object gefunden");
								break;
							case AccountInfo:
								Log.write(getAccountInfo(), this);
								break;	
							case reCreateActiviy:
								Log.write("recreate() gibts leider nur in Activcity nicht in ListActivity, damit kann ichs leider nicht testen");
								// Returning false makes onListItemClick log the item as not found.
								allDone = false;
								break;
							case AlertUserInput:
								AlertDialog.Builder alert = new AlertDialog.Builder(this);
	
								alert.setTitle("Title");
								alert.setMessage("Message");
	
								// Set an EditText view to get user input 
								final EditText input = new EditText(this); 
								// The EditText is final so the positive button's listener can read
								// what was typed.
								alert.setView(input);
	
								alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								  MiraTixMessages.alert("Sie haben \"" + input.getText() + "\" geschrieben", Log.DEBUG);
								  }
								});
	
								alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								  public void onClick(DialogInterface dialog, int whichButton) {
								    // Canceled.
								  }
								});
	
								alert.show();
							break;
							case addTourByID:
					        
					        	AlertDialog.Builder alertTour = new AlertDialog.Builder(this);

					        	alertTour.setTitle("Tour hinzufuegen");

					        	// Set an EditText view to get user input
					        	final EditText tourInput = new EditText(this);
					        	tourInput.setHint("TourID eingeben");
					        	alertTour.setView(tourInput);

					        	alertTour.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					        		public void onClick(DialogInterface dialog, int whichButton) {
					        			int idNewTour = 0, UserId = -1;
					        			try
					        			{
					        				// Non-numeric input, including empty text, throws
					        				// NumberFormatException and shows the invalid-ID
					        				// alert.
					        				idNewTour = Integer.parseInt(tourInput.getText().toString());
					        			    UserId = CareSmartActivity.getCurrentUserId();
					        				// -1 means no user is logged in, so nothing is
					        				// written.
					        				if (UserId != -1)
					        				{
					        					// REPLACE inserts the row or overwrites an existing
					        					// row with the same key, so entering the same id
					        					// twice does not fail. Example: id 12 for user 5
					        					// gives VALUES(12, 5,'_Tour ID 12').
					        					String query = "REPLACE INTO touren ('id_tp','anwender_tp','name_tp')" + "\n" +
					        									"  VALUES(" + idNewTour + ", " + UserId + ",'_Tour ID " + idNewTour + "')"; 
					        					DbHelper db =  DbHelper.getInstance();
					        					// When no shared helper exists the dialog closes
					        					// silently, with no alert.
					        					if (db != null)				        	
					        					{
					        						if (!db.doQuery(query))
					        							MiraTixMessages.alert("SQL Error", Log.ERROR);
					        						else
					        							MiraTixMessages.alert("Tour ID " + idNewTour + " fuer Benutzer ID " +  UserId + " eingefuegt", Log.INFO);

					        					}
					        				}
					        				else
					        					MiraTixMessages.alert("Keine UserID, bitte erst einloggen", Log.WARN);		        			
					        			}
					        			catch (NumberFormatException e)
					        			{
					        				MiraTixMessages.alert("Keine Gueltige ID", Log.ERROR);		        			
					        			}
					        		}
					        	});

					        	alertTour.show();
					        	break;
							case addDebugTour:

								// Same insert as addTourByID, but with the fixed idDebugTour and
								// no input dialog.
								db = DbHelper.getInstance();
								if (db != null)
								{
									int UserId = CareSmartActivity.getCurrentUserId();
									if (UserId != -1)
									{
										String query = "REPLACE INTO touren ('id_tp','anwender_tp','name_tp')" + "\n" +
												"  VALUES(" + idDebugTour + ", " + UserId + ",'_DebugTour')"; 
										if (!db.doQuery(query))
											MiraTixMessages.alert("SQL Error", Log.ERROR);
										else
											MiraTixMessages.alert("Tour fuer Benutzer ID " +  UserId + " eingefuegt", Log.INFO);
									}
									else
										MiraTixMessages.alert("Keine UserID, bitte erst einloggen", Log.WARN);		        			
								}
								break;
						   case StartCareDoku:
			    	  			  // An intent with only a package set; resolveActivity checks that
			    	  			  // some activity of that package matches before starting, so a
			    	  			  // missing app gives a warning instead of an exception.
			    	  			  Intent startIntent = new Intent();
			    	  			  startIntent.setPackage(conf_external_apps.wounddoku);
								   if (startIntent.resolveActivity(getPackageManager()) != null)
					    	  			  {
					    	  				startActivityForResult(startIntent, item.ordinal());

					    	  			}
									   else
										   MiraTixMessages.alert("CareDoku ist nicht installiert", Log.WARN);
								
					       		break;
								case QrCode:
			    	  			  // Scan request for a barcode scanner app; the scanned text comes
			    	  			  // back in the SCAN_RESULT extra, which onActivityResult shows
			    	  			  // for this item.
			    	  			  Intent qrIntent = new Intent("com.google.zxing.client.android.SCAN");
			    	  			  qrIntent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			    	  			  qrIntent.putExtra("PROMPT_MESSAGE", "Test aus intent Extras");
			    	  			  
			    	  			  startActivityForResult(Intent.createChooser(qrIntent, "QR Scanner waehlen"), item.ordinal());
			    	  			  
			       		break;
								case StartExternalIntent:
								 Intent externalIntent = new Intent();
								 externalIntent.setPackage("net.radonsoftware.test");
								 
								// Logs the intent before it is wrapped in the chooser.
								_DebugActivity.showIntent(externalIntent, "Filter");
								 
								 
								Intent chooserIntent = Intent.createChooser(externalIntent,"App waehlen");
								// When the chosen app returns RESULT_OK, onActivityResult starts
								// the returned intent again under an offset request code.
								startActivityForResult(chooserIntent, item.ordinal());
			       		break;
								
							case QuerySQLite:
					        	AlertDialog.Builder alertSql = new AlertDialog.Builder(this);

					        	alertSql.setTitle("QuerySQLite");
					        	alertSql.setMessage("Abfrage festlegen");

					        	// Set an EditText view to get user input
					        	final EditText input2 = new EditText(this);
					        	input2.setHint("SQL Query");
					        	// Prefills a query that lists the schema entries from
					        	// sqlite_master.
					        	input2.setText("SELECT type, name, tbl_name, rootpage\n" + "  FROM sqlite_master");

					        	// define DatabaseSpinner
					        	final Spinner selectDb = new Spinner(this);
					        	
					        	final ArrayAdapter<String> spinnerAdapter =  new ArrayAdapter<String>(this,
					        			android.R.layout.simple_spinner_item,
					        			android.R.id.text1
					        			);
					        	spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					        	selectDb.setAdapter(spinnerAdapter);
					        	
					        	// add possible databases
					        	spinnerAdapter.add(" -- ");
					        	spinnerAdapter.add("Tourliste");
					        	
					        	if (CareSmartState.getTour().getId() != -1)
					        		spinnerAdapter.add("tour_" + CareSmartState.getTour().getId());

					        	spinnerAdapter.notifyDataSetChanged();
					        	// Spinner positions 1 up to dbClasses.length map to
					        	// dbClasses[position - 1]; any higher position means the tour
					        	// database.
					        	final Class<?>[] dbClasses = new Class[] {Db_Tourlist.class};
					        	
					        	ScrollView scroll = new ScrollView(this);
					        		        	
					        	LinearLayout content = new LinearLayout(this);
					        	content.setOrientation(LinearLayout.VERTICAL);
					        	content.addView(selectDb);
					        	content.addView(input2);

					        	scroll.addView(content);
					        	alertSql.setView(scroll);

					        	alertSql.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					        		public void onClick(DialogInterface dialog, int whichButton) {

					        			// Read when the button is pressed, so any edits to the
					        			// prefilled query are used.
					        			String queryStr = input2.getText().toString();
					        			
								    	  	Intent startIntent = new Intent(getApplicationContext(), SqLiteViewActivity.class);
								    	  	// Defaults to the tour list file; the branches below
								    	  	// replace or remove this extra depending on the
								    	  	// spinner selection.
								    	  	startIntent.putExtra(Extras.BASE_DATABASE.toString(), _TOURLIST_DB_FILENAME);
								    	  	startIntent.putExtra(Extras.TITLE.toString(), item.toString());
								    	  	startIntent.putExtra(Extras.QUERY_INIT.toString(), queryStr);
				        			int selection = selectDb.getSelectedItemPosition();
							    	// Example: position 1 sends Db_Tourlist.class and removes the
							    	// file extra; position 2 sends Db_Tour.class with the spinner
							    	// text, such as tour_7, as the base database; position 0 keeps
							    	// only the tour list file.
							    	if (selection != 0)
							    	{
							    		if (selection <= dbClasses.length)
								    	{								    		
								    		startIntent.putExtra(Extras.DATABASE_CLASS.toString(), dbClasses[selection - 1]);
								    		
								    		// Remover Base_Db here
								    		startIntent.removeExtra(Extras.BASE_DATABASE.toString());
								    	}
								    	else
								    	{
								    		// tour DB
								    		startIntent.putExtra(Extras.DATABASE_CLASS.toString(), Db_Tour.class);								
								    		// Db_Tour gets the database name from the spinner
								    		// entry text instead of a fixed file name.
								    		startIntent.putExtra(Extras.BASE_DATABASE.toString(), selectDb.getSelectedItem().toString());								
								    	}
								    	
							    		// Passes the raw spinner position only when a database was
							    		// chosen.
							    		startIntent.putExtra("DB Seleted Pos", selection);
							    	}
							    			  
								    	  	startActivityForResult(startIntent, item.ordinal());
								  }
								});
								
					        	alertSql.show();
					        	
					        	break;
				    	case dbStatus:
				    		MiraTixMessages.alert("\n" + DbHelper.getStatusInfo(), Log.INFO);
				    		break;
						   
				    	case clearLogs:
				    		// The flag clears the log once it has been read, so the alert reports
				    		// the size of what was discarded.
				    		String summary = CareSmartApplication.getLog(true /*clearLogAfterRead*/);
				    		MiraTixMessages.alert("Logs cleared (" + summary.length() + " bytes)", Log.INFO);
				    		break;
				    		
				    	case CareApi:
				    		
				    		// Uses an action string only, so the chooser lists every installed app
				    		// that declares it.
				    		Intent ApiIntent = new Intent("de.miratix.api.action.TEST");
			    	  		startActivityForResult(Intent.createChooser(ApiIntent, "Test App waehlen"), item.ordinal());
			    	  				
			    	  	break;
				    	
						default: // Not found
							Log.write("SimpleAction(Enum): No case found for: " + item);
							// Delegates to the string-based variant, whose result becomes this
							// method's result.
							allDone = SimpleAction(item.name());
							break;
			}
	    	}
    	catch(SecurityException e)
    	{
    		// Only missing permissions are handled here; the action counts as not done and the
    		// caller sees false.
    		MiraTixMessages.alert("[missig permissions]: " + e.getMessage(), Log.ERROR);

    		allDone = false;
    	}

    	
    	return allDone;
	}
	/**
	 * Builds one line per account, type and name; returns an empty string when the device reports
	 * no accounts.
	 */
	private String getAccountInfo()
	{
		String result = "";
		AccountManager am = AccountManager.get(this);
		Account[] accounts = am.getAccounts();
		Log.write("getAccountInfo(): Found " + accounts.length + " Accounts", this);
				    
		for (Account account: accounts)
		{
		    result += account.type + "  --   " + account.name + "\n"; 
		}
		return result;
	}
	
	/**
	 * Handles the items that have no case in the enum switch, matching by name. Each block runs
	 * only while allDone is still false, so at most one matches. Unknown names are logged and
	 * return false. New helpers with their own headers are built on every call.
	 */
	public boolean SimpleAction(String item)
	throws Throwable
{
boolean allDone = false;
HttpFileTransferHelper trans = new HttpFileTransferHelper();
trans.addHeader("Emei", "TEST_EMAI");					    	
trans.addHeader("X-Sender-Package", getPackageName());
trans.addHeader("X-Sender-Class", getLocalClassName());

trans.addHeader("X-Tour-Id", 3361);

String deviceId;
JSONParser jsonParser = new JSONParser();
jsonParser.addHeader("X-Sender-Package", getPackageName());
jsonParser.addHeader("X-Sender-Class", getLocalClassName());

// A null device id leaves both helpers without the X-Device-Id header and only logs an error.
deviceId = CareSmartApplication.getSystemValue(CareSmartApplication.SystemValue.DEVICE_ID, (String)null);
if (deviceId != null)
{
	trans.addHeader("X-Device-Id", deviceId);
	jsonParser.addHeader("X-Device-Id", deviceId);
}
else

	 Log.write("Keine ID Gefunden",  Log.ERROR);


	  if (!allDone)
	  if (item.equals("SQlite_Read"))
	  {
		        	Log.write("SQRead.create");
					// Uses a local helper for the numbered database, which shadows the field;
					// other branches assign the field instead.
					DbHelper myHelper = new DbHelper(this, 1548);
					if (myHelper.open())	 
					{
						Log.write("DB isOpen", this);
						myHelper.getData();
						myHelper.close();
					}
					else
						Log.write("Could not open Database", this);			
				   // Set even when the database failed to open, so the caller does not report the
				   // item as not found.
				   allDone = true;
	   }
	    if (!allDone)
			if (item.equals("SQlite_Tables"))
			{
				myHelper = new DbHelper(this);
				if (myHelper.open())
				{
					Log.write("DB isOpen", this );
					// Lists the table names read from the database metadata.
					for (String table: myHelper.MetaTables())
						Log.write("DB Table: " + table);
					myHelper.close();
				}
				else
					Log.write("Could not open Database", this);			
				  allDone = true;
			}
	    if (!allDone)
			if (item.equals("getWritableDatabase"))
			{
				myHelper= new DbHelper(this, "test10" ) ;
				// Requests a writable database for the file named test10 before reading its
				// metadata and data.
				myHelper.getWritableDatabase();
				myHelper.MetaTables();
				myHelper.getData();
				myHelper.close();
			    allDone = true;
			}				
	    if (!allDone)
			Log.write("Menu.SimpeAction: Item \"" + item + "\" not found");
		
	    Log.write("SimpleAction(): AllDone");
	    return allDone;
		
	
	}
		
	/**
	 * Called before every activity launched from the list. The intent always has a component here,
	 * since onListItemClick builds it with an explicit class, so getComponent() is not null.
	 */
	public void alterStartingIntent(Intent startingIntent)
	{
		String className = startingIntent.getComponent().getClassName();
		if(URLConnectionTestActivity.class.getName().equals(className))
			startingIntent.putExtra("alteredExtra", "TestExtra");
		else
			startingIntent.putExtra("alteredExtra", "nothing is altered");		
	}
		
		
	
	//-----------------------------------------------------------------------------Context-Menu-----
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	
	   
		Log.write("Menu.CreateContextMenu");
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		View listItem = info.targetView;		
		// Uses the long-pressed row position as ordinal, so the header shows the item name as long
		// as positions equal ordinals.
		menu.setHeaderTitle(menuItems.getName(info.position));
		for(int i = 0; i < contextMenuItems.length; i++) 
		{
			MenuItem menuItem =menu.add(Menu.NONE, i, i, contextMenuItems[i]);
			// Greys out the choice that would not change anything: Aktivieren on a row that is
			// already enabled and Deaktivieren on a row that is already disabled.
			if((i== 0 && listItem.isEnabled()) || (i==1 && !listItem.isEnabled()) ) 
				menuItem.setEnabled(false);
		}
	}
	
   
	//Click für das Context Menu
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// Works only on the row's view; the enable state is not kept anywhere else.
		TextView listItem = (TextView) info.targetView;
		String listItemName = listItem.getText().toString();
		Log.write(String.format("Menu.ContextItemSelected %s for item %s",  item.getTitle().toString(), listItemName));
		
		// For the ErrorReport row, the root activity, cast to ImageMenuActivity, is logged
		// whatever context entry was picked.
		if (listItemName.equals(menuItems.ErrorReport.name()))
		{
			Log.write((ImageMenuActivity)CareSmartActivity.root);
		}
		// Ids 0 and 1 follow the order of contextMenuItems; other ids change nothing but still
		// count as handled.
		switch (item.getItemId()) 
		{
			case 0:    			
				listItem.setEnabled(true);
			break;
			case 1:
				listItem.setEnabled(false);
			break;
		}
		return true;
	}


	
	// Weiterleitung des Returns von Child Activities
	// im Return Intent sind gegebenenfalls Informationen über die weiterverareitung enthalten
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Labels the result: RESULT_CANCELED becomes CANC, RESULT_OK becomes OK, and any other
		// code is shown as USER(code), with an EXIT note when it equals RESULT_QUIT_APP.
		Log.write("TEST.onActivityResult: " + requestCode + " - " + (resultCode == RESULT_CANCELED ? "CANC" :
																	(resultCode == RESULT_OK     ? "OK  " :
																									("USER(" + resultCode + ")" +
                 (resultCode == RESULT_QUIT_APP ? " --> EXIT" : "") ))), Log.DEBUG);

		_DebugActivity.showExtras(data, "ResultExtra");

		if (data != null)
		{
			Bundle b2;
			b2 = data.getExtras();
			if (b2 == null)
			{
				Log.write("Empty Bundle from Activity", Log.DEBUG);
			}
	    }
		else
			Log.write("Empty Intent From Activity", Log.DEBUG);

		if (resultCode == RESULT_OK)
		{
			try
			{
				// Request codes are row positions or item ordinals, so they map back to the enum;
				// a code that intToEnum rejects with IllegalArgumentException is reported as
				// invalid.
				switch (_utils.TypeMagic.intToEnum(requestCode,  menuItems.class))
				{
					case QrCode:
						if (data != null)
							{                                       
								String contents = data.getStringExtra("SCAN_RESULT");
								MiraTixMessages.alert("QRCODE Result: \n" + contents, Log.VERBOSE);
							}
						  break;       
					
					
					case StartExternalIntent:
						
						if (data != null)
							startActivityForResult(data, requestCode  + 100000);
						break;
						
					default:
		               break;
				
				}
			}
			catch (IllegalArgumentException e)
			{
				MiraTixMessages.alert("Invalid RequestCode: " + requestCode, Log.WARN);  
			}
		}
		else
			if (data != null && data.hasExtra(MiraTixActivity.Extras.LAST_ERROR_MSG.toString()))
				MiraTixMessages.alert(data.getStringExtra(MiraTixActivity.Extras.LAST_ERROR_MSG.toString()), Log.ERROR);
		
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Adds the shared options menu entries first, then the test entries below.
	    MiraTixOptionsMenu.onCreateOptionsMenu(menu, this);
		
	    // Group 10 and id 0 set only on this entry; the later entries use the default group and
	    // id.
	    MenuItem item2 = menu.add(10, 0, 0, "Testmenu");
	    item2 = menu.add(getLocalClassName());
	    item2 = menu.add("QSC Speedtest");	    
	    String link = "http://speedtest.qsc.de/10MB.qsc";
	    Intent direct = new Intent(Intent.ACTION_VIEW, Uri.parse(link));    
	    // An entry with an intent attached starts that intent when picked, if no handler consumes
	    // the selection first.
	    item2.setIntent(direct);
	    item2 = menu.add("RS DynDNS Update");
	    // Builds a relative URI whose hostname query parameter contains the device model.
	    link = "/rs_test/php/net/dyndns" 
	    		+ "?hostname=" + Build.MODEL + ".devices.example";
		direct = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		item2.setIntent(direct);

	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    // Lets the shared options menu handler see the selection before the platform default runs.
	    MiraTixOptionsMenu.onOptionsItemSelected(item, this);
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void quitApp()
	{
		// RESULT_QUIT_APP tells the launching activity that the app should exit, as the EXIT label
		// in onActivityResult shows.
		setResult(RESULT_QUIT_APP);
	    finish();
	    
	}
	@Override
	public int getIdentifier(String name, String defType)
	{
		// Resolves a resource id by name and type within this app's own package.
		return getResources().getIdentifier(name, defType, getPackageName());
	}

	@Override
	public void onLoadedViewContent()
	{
	   // Row order follows values(), which is declaration order, so row positions equal ordinals.
	   setListAdapter(new ArrayAdapter<menuItems>(this,
			   android.R.layout.simple_list_item_1,
			   menuItems.values() ));
	   
	  // Context Menü nur erstellen wenn vorhanden
	   if (contextMenuItems.length > 0)
		   registerForContextMenu(getListView());
	}


	@Override
	public int getActivityId()
	{
		return myActivityId;
	}


	@Override
	public int initActivityId()
	{
		// Each call takes a new id from the application and replaces the previous one.
		myActivityId = CareSmartApplication.getActivityId();
		return myActivityId;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		
	    super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) 
	{
		super.onRestoreInstanceState(state);
	  	    
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		logMethodCall("onWindowFocusChanged: " + hasFocus);
		
		// The timestamp is kept in the activity's own launch intent, so it persists between focus
		// changes as long as this activity instance lives.
		Intent data = getIntent();
		long stateTime;
		if (hasFocus)
		{
			{
				stateTime = data.getLongExtra(EXTRA_LAST_STATE_TIME, -1);
				// Example: focus lost at 10000 ms and regained at 75500 ms gives 65500 ms, shown
				// as 65 seconds by integer division.
				if (stateTime != -1){
					long timePassed = System.currentTimeMillis()- stateTime;
					MiraTixMessages.alert(timePassed/1000 + " Sekunden im Hintergrund", Log.ASSERT);
				}
				
			}
			
		}	
		else
			data.putExtra(EXTRA_LAST_STATE_TIME, System.currentTimeMillis());
	
	
		super.onWindowFocusChanged(hasFocus);
	}
	/**
	 * Logs lifecycle calls through the debug helper together with this activity's identity.
	 */
	private void logMethodCall(String method)
	{
		_DebugActivity.logMethodCall(method, (MiraTixActivity)this);
	
	}

	
}
