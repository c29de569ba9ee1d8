/*
 * A list screen that loads rows from a database query passed in the launching Intent, lets the
 * user select one, runs per-row SQL actions from a context menu and adds entries through a child
 * screen. onCreate reads the init query from the Intent extras and hands it to refreshContent.
 * refreshContent loads the id-to-label map on a background task and, on success, calls
 * onLoadedViewContent, which builds the selectable adapter from that map. Context menu titles map
 * to SQL format templates that receive the row id, and option entries can start
 * DbListNewEntryActivity, whose OK result supplies an id for the insert query. The result handed
 * back is the launching Intent itself, filled with the selected id or with error extras.
 */
package de.miratix;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.miratix.ui.adapter.CustomSelectableListAdapter;
import de.miratix.ui.interfaces.CustomEffortItemListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Implements the adapter callbacks onClick and itemCheckChanged, so the custom adapter can send
 * taps and value changes back into this activity.
 */
public class DbListActivity extends ListActivity  implements CustomEffortItemListener,  MiraTixActivity, _defines_database{


	 /**
	  * Callback taking the activity, the clicked view and the menu item; the boolean reports
	  * whether the action was handled.
	  */
	 public static interface ActivityListener{
		 boolean actionPerformed(DbListActivity activity, View v, MenuItem item);
	 }
	 
	private ContextMenu contextMenu;
	/**
	 * Maps row id to display label. Each refresh replaces the whole map, and the adapters built in
	 * onLoadedViewContent read it.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, String> menuItems = new HashMap<Integer, String>();
	/**
	 * Maps context menu title to an SQL format template. Insertion order is kept, so entries
	 * appear in the order added, and an entry's index becomes its menu item id and order.
	 */
	private LinkedHashMap<String, String> contextMenus = new LinkedHashMap<String, String>();
	public MiraTixOptionsMenu optionMenu = new MiraTixOptionsMenu();
	/**
	 * Option menu group ids: entries without extras use group 20, and group 40 items carry their
	 * own Intent in onOptionsItemSelected.
	 */
	protected final static int OPTIONS_NO_EXTRAS = 20;
	protected final static int OPTIONS_GROUP_PICK = 40;
	/**
	 * The running refresh task, kept so refreshContent can refuse a second load while this one is
	 * not FINISHED.
	 */
	protected MiraTixBackgroundTask progress = null;
	/**
	 * Stays -1 until initActivityId assigns an id from the application in onCreate.
	 */
	protected int myActivityId = -1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Set first because the debug output below prints the id.
		this.initActivityId();
		setContentView(R.layout.selectable_list_view);
		
	    String title =  this.getTitle().toString();
	    // A title equal to the app name means no screen-specific label, so a translated title
	    // derived from the class name replaces it.
	    if ( ( MiraTixMessages.get("AppName")).equals( title )) {
	    	title = getTranslatedTitle();
			this.setTitle(title );
	    }
	    _DebugActivity.showExtras(this.getIntent(),  this.getLocalClassName() + "<" + getActivityId() +  ">:Intent");		
	    _DebugActivity.showExtras(savedInstanceState,  this.getLocalClassName() + "<" + getActivityId() +  ">:SavedState");
	    
		// Defaults to cancelled, so finishing during startup or before any selection returns a
		// cancelled result with id -1.
		setReturnData(RESULT_CANCELED);
		String initQuery = null;
		try {
			initQuery = getInitQuery();
			// A missing query becomes an error result, and the screen finishes at once.
			if (initQuery == null) throw new MiraTixException("Empty 'InitQuery'");		       
			this.refreshContent(initQuery);
		} catch (MiraTixException e) {
			Log.write(e);
			setReturnError(e, e.getErrorCode(),  "DBListAktivity.onCreate()." + e.getClass().getSimpleName());
			this.finish();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		this.logMethodCall("onStart");
	}
	
	/**
	 * Returns null when the Intent has no extras at all or the key is absent.
	 */
	protected String getExtraAsString( Extras ext){
		String ret = null;
		Bundle extras = super.getIntent().getExtras();
		if (extras != null){
			  ret = extras.getString(ext.name());
		}else{
			Log.write("bundle is empty", Log.WARN);
		}	
		return ret;
	}


	
	protected String getInitQuery(){
		String ret =  getExtraAsString( Extras.QUERY_INIT);
		return ret;
	}

	
	protected boolean refreshContent(){
		return refreshContent(getInitQuery());
	}
	
	
	/**
	 * Returns true after starting an asynchronous load. It returns false, and does nothing, while
	 * an earlier task is pending or running. The query is the single execute argument, so
	 * doInBackground reads it as arg[0].
	 */
	protected boolean refreshContent(String sqlQuery){
		boolean ret = false;
		if (progress != null && progress.getStatus() != AsyncTask.Status.FINISHED ){
			Log.write("DbListAktivity.refreshContent: another refresh task is not finished", Log.WARN);
		}else{
			 progress = new MiraTixBackgroundTask(this, MiraTixBackgroundTask.RequestCode.REFRESH_CONTENT){
				 @Override
					protected void onPreExecute() {
						super.onPreExecute();
						setMessage("refresh content");
					}
				@Override
				protected Integer doInBackground(Object... arg) {
					publishProgress("refresh content");					
					// Stays RESULT_CANCELED when the DB cannot be opened, the query fails or any
					// other exception occurs.
					Integer result = RESULT_CANCELED;
					try {
						DbHelper db = DbListActivity.this.getDB();
						if (db.open()) {			
							try {
								// Runs off the UI thread: the map is only swapped here and is
								// bound to a list adapter in onPostExecute, on the UI thread.
								DbListActivity.this.menuItems =  db.getMenuHashMap((String) arg[0]);
								result =  RESULT_OK;
							} catch (SQLiteException e) {
								Log.write(DbListActivity.this.getLocalClassName() + ".contentRefreshBackground: SQLiteExpection (" + e.getMessage() + ")", Log.ERROR);				
							} finally {
								if (db != null) db.close();
							}
						} else {
							Log.write(DbListActivity.this.getLocalClassName() + ".contentRefreshBackground: Could not Open DB", Log.ERROR);
						}												
					} catch (Exception e) {
						CareSmartActivity.unhandledError(e);
					}
					return result;
				}

				@Override
				protected void onPostExecute(Integer result) {
					super.onPostExecute(result);
					// Only a successful load rebuilds the adapter; on failure the previously shown
					// list stays as it is.
					if (result.intValue() == RESULT_OK){
						Log.write( "MiraTixBackgroundTask(" + this.requestCode + "): successfull");
						DbListActivity.this.onLoadedViewContent();
					}else{
						Log.write( "MiraTixBackgroundTask(" + this.requestCode + "): failed", Log.ERROR);
					}					
				}
			 };		 
			 progress.execute(sqlQuery);
			 ret = true;				
		}
		return ret;		
	}
	
	/**
	 * Synchronous variant on the calling thread. It throws MiraTixException if the DB cannot be
	 * opened or the query fails, then binds an adapter with change notification off.
	 */
	@Deprecated
	protected void initMenu(String sqlQuery) throws MiraTixException{
		Log.write("initMenu(" + sqlQuery + ")");
		DbHelper db = getDB();
		if (db.open()) {			
			try {
				this.menuItems = db.getMenuHashMap(sqlQuery);
			} catch (SQLiteException e) {
				throw new MiraTixException(getLocalClassName() + ".initMenu: SQLiteExpection (" + e.getMessage() + ")");				
			} finally {
				if (db != null) db.close();
			}
		} else {
			throw new MiraTixException(getLocalClassName() + ".initMenu: Could not Open DB");
		}
		
		ArrayAdapter<String > arrayAdapter = null;
		arrayAdapter = new SelectableHashMapAdapter<String>(
				this, this.menuItems, android.R.layout.simple_list_item_1);  
	    arrayAdapter.setNotifyOnChange(false);
	    this.setListAdapter(arrayAdapter);
	    setSelectionById( this.getSavedStateSelection());
	}

	
	
	@Override
	public void onLoadedViewContent() {
		try{
			ArrayAdapter<String> arrayAdapter = null;

			// Only the class named MenuItem_choose_effort_Activity gets the custom adapter, which
			// receives this activity as listener along with the Intent; every other class gets the
			// plain selectable adapter.
			if ( super.getLocalClassName().equals( "MenuItem_choose_effort_Activity")){
				arrayAdapter  = new CustomSelectableListAdapter( getApplicationContext(), menuItems, this, this.getIntent());
			}else{
				arrayAdapter = new SelectableHashMapAdapter<String>(this, menuItems, android.R.layout.simple_list_item_1);
			}
			arrayAdapter.setNotifyOnChange(true);
			this.setListAdapter(arrayAdapter);			
			// getSavedStateSelection yields Long.MIN_VALUE here; an override can return a stored
			// row id to reselect after each load.
			setSelectionById( this.getSavedStateSelection());
	    }catch (Exception e) {
			CareSmartActivity.unhandledError(e);
		}			
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.write("DB.Click: " + position + " ID: " + id, Log.DEBUG);
		// Taps on disabled rows are ignored; taps on enabled rows toggle the selection.
		if ( v.isEnabled()){
			setSelection(position, true);
		}
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		Log.write("Menu.CreateCm - " + contextMenus.size()  + " Items");
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		menu.setHeaderTitle( this.getListItemNameAtPosition( info.position));  
		int i = 0;
		for (String contextItem : this.getContextItemNames() ) {
			// The group id carries the clicked row's database id, which onContextItemSelected
			// formats into the template; item id and order are the entry's index. Entries are
			// hidden for disabled rows.
			MenuItem ci  =menu.add( (int) info.id, i, i, contextItem);
			ci.setVisible(info.targetView.isEnabled()); 
			i++;
		}


	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if ( release_Status == _defines.ReleaseStatus.DEBUG)
			Log.write("ContextItem: ID=" + item.getItemId() + " Name=" + item.getTitle());
		boolean ret = false;
		
		// The row id arrives as the group id set in onCreateContextMenu. It fills the template
		// found by the item title, e.g. a template ending "WHERE id = %d" with group 7 becomes
		// "WHERE id = 7".
		int id = item.getGroupId();
		String queryTemplate	= getContextItem( item.getTitle().toString() );
		String query				= String.format( queryTemplate, id);
		
		DbHelper db = getDB();
		if (db.open()) {
			ret = db.doQuery(query);
			// Only a successful query reloads the list from the init query; otherwise, or when the
			// DB won't open, false is returned.
			if (ret) {
				String message = item.getTitle() + " " + MiraTixMessages.get( "successful");
				if ( release_Status == _defines.ReleaseStatus.DEBUG)
					message += " (ID: " + id + ")";
				Log.write(message, this);
				this.refreshContent(getInitQuery());
			}
			db.close();
		}
		return ret;
	}
	
	
	
	public String getContextItem(String itemTitle){
		String ret = contextMenus.get(itemTitle);
		return ret;
	}
	

	/**
	 * The adapter items are the label strings, so the item at a position is its display name.
	 */
	public String getListItemNameAtPosition(int position) {
		return (String) this.getListView().getItemAtPosition( position);
		
	}

	public Set<String> getContextItemNames(){ 
		return contextMenus.keySet();		
	}
	
	
	public String removeContextItem(String key){
		String ret = null;
		// Size is checked before removal, so the list is unregistered from context menus when one
		// entry remains. Returns the removed template or null.
		if ( contextMenus.size()  == 1) this.unregisterForContextMenu( this.getListView() );
		ret = contextMenus.remove(key);
		
		return ret;
	}
	
	
	public String addContextItem(String name, String sqlQuery){
		String ret = null;
		// The first entry registers the list for context menus. Putting an existing name replaces
		// its template and returns the old one, otherwise null.
		if ( contextMenus.isEmpty() )
			this.registerForContextMenu( this.getListView() ); 
		if ( this.contextMenu != null ) {
			int position = this.contextMenu.size() + 1;
			this.contextMenu.add(Menu.NONE,  position, position, name); 
		}			
		ret = contextMenus.put(name, sqlQuery);
		return ret;
	}


	@Override
	public void onBackPressed() {
		// Back press returns RESULT_OK with the selected row id.
		setReturnData(RESULT_OK);
		super.onBackPressed();
	}
	
	/**
	 * Reports failure on the launching Intent: id -1, the message, an optional code and a source,
	 * which defaults to a text naming the exception class; the result is cancelled.
	 */
	protected void setReturnError(Throwable t, Integer code, String source){
		Intent i = this.getIntent();
		i.putExtra("id", -1);
		i.putExtra(Extras.LAST_ERROR_MSG.name(), t.getMessage());
		if ( code != null )
			i.putExtra(Extras.LAST_ERROR_CODE.name(), code);
		
		if (source != null)
			i.putExtra(Extras.LAST_ERROR_SOURCE.name(), source);
		else
			i.putExtra(Extras.LAST_ERROR_SOURCE.name(), "DBListAktivity.setReturnError()." + t.getClass().getSimpleName());
		
		setResult(RESULT_CANCELED, i);
	}
	
	/**
	 * Writes the selected row id into extra "id" as an int and sets the result. For
	 * RESULT_CANCELED the selection is not read. If reading it throws, the result is downgraded to
	 * cancelled, with an error source added.
	 */
	protected void setReturnData(int ret){
		Intent i = this.getIntent();
		long id = Long.MIN_VALUE;
		
		if ( ret != RESULT_CANCELED)
			try{ 
				id = this.getSelectedItemId();
			}catch (Exception e) {
				CareSmartActivity.unhandledError(e);
				i.putExtra(Extras.LAST_ERROR_SOURCE.name(), "DbListActivity.setReturnData()");				
				ret = RESULT_CANCELED;	
			}
		
		// Long.MIN_VALUE marks an id that was never read, normalised to -1.
		if (id == Long.MIN_VALUE) id = -1;
		i.putExtra("id", (int) id);		
		setResult(ret, i);		
	}	

	@SuppressWarnings("unchecked")
	@Override
	public long getSelectedItemId() {
		long id = -1;
		if ( this.getListAdapter() instanceof SelectableHashMapAdapter<?> ) {			   
			ArrayAdapter<String> adapter = (SelectableHashMapAdapter<String>) this.getListAdapter();
			id = ((SelectableHashMapAdapter<?>) adapter).getSelectedItemId();
		}else if ( this.getListAdapter() instanceof CustomSelectableListAdapter ) {			   
			ArrayAdapter<String> adapter = (CustomSelectableListAdapter) this.getListAdapter();
			id = ((CustomSelectableListAdapter ) adapter).getSelectedItemId();
		}else{
			Log.write(this.getLocalClassName() + ".getSelectedItemId(): no list adapter found", Log.WARN);
		}
		return id;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int getSelectedItemPosition() {
		int p = -1;
		SelectableHashMapAdapter<String> adapter = (SelectableHashMapAdapter<String>) this.getListAdapter();
		if ( adapter == null){
			Log.write(this.getLocalClassName() + "no list adapter found", Log.WARN);
		}else{
			p = ((SelectableHashMapAdapter<?>) adapter).getSelection();
		}
		return p;
	}
	
	/**
	 * Row id to reselect after each load; Long.MIN_VALUE means none.
	 */
	protected long getSavedStateSelection(){
		long ret = Long.MIN_VALUE;
		return ret;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){

		if( release_Status == _defines.ReleaseStatus.DEBUG){ 
			MiraTixOptionsMenu.onCreateOptionsMenu(menu, this);			
		}
		
		// Item ids start at the entry count and orders at id plus 10, e.g. with 3 entries the ids
		// are 3, 4, 5 and the orders 13, 14, 15. Entries without extras go to group 20, the others
		// to CHILD_OPTIONS.
		int i = optionMenu.size();
		for (String key : optionMenu.getItemKeys() ) {
			MenuItem mItem;
			if ( optionMenu.getItem(key) == null){
				 mItem		= menu.add(OPTIONS_NO_EXTRAS, i, i + 10 , key);
				 mItem.setIcon( CareSmartApplication.getIcon("menu_options_no_extras")); 
			}else{
				mItem		= menu.add(MiraTixOptionsMenu.CHILD_OPTIONS, i, i + 10 , key);
				mItem.setIcon( CareSmartApplication.getIcon("menu_add")); 
			}
			i++;
		
		}

		return menu.size() > 0 ; // must be true for menu to show
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean ret = false;
		if (super.onOptionsItemSelected(item)){ 
			ret = true;
		}else{
			Log.write("OptionGroup: " + item.getGroupId());
			Intent intent = null;
			
			// For a CHILD_OPTIONS item, builds an Intent for the add-entry screen with the base
			// database, the title and the entry's stored extras.
			if (item.getGroupId() == MiraTixOptionsMenu.CHILD_OPTIONS ){
				intent	=  new Intent( this, DbListNewEntryActivity.class);
				intent.putExtra(Extras.BASE_DATABASE.name(), getExtraAsString(Extras.BASE_DATABASE));
				intent.putExtra(Extras.TITLE.name(), item.getTitle());
				HashMap<Extras, String> externalExtras =  optionMenu.getItem(item.getTitle().toString());
				if (externalExtras != null){
					for (Extras key : externalExtras.keySet() ) 						
						intent.putExtra( key.name(), externalExtras.get(key) );
				}else{
					Log.write("DbListActivity.OptionsItemSelected: leeres Extras Object", Log.ERROR);
				}
			}
			
			if (item.getGroupId() ==  OPTIONS_GROUP_PICK ){
				   intent = item.getIntent();
			}
				
			
			// The child starts, with the item id as request code, only when its Intent holds both
			// QUERY_INIT and QUERY_NEW_ENTRY. Items of other groups, with no Intent, go to the
			// shared options handler.
			if (intent != null) {
				if (intent.hasExtra(Extras.QUERY_INIT.name()) && intent.hasExtra(Extras.QUERY_NEW_ENTRY.name()) ){
					startActivityForResult(intent, item.getItemId());
					ret = true;
				}
			}else{
				ret = MiraTixOptionsMenu.onOptionsItemSelected(item, this);
			}
		}
		return ret;
	}
	
	/**
	 * Each call gets a DbHelper from the launching Intent's extras; callers open and close it
	 * around each use.
	 */
	protected DbHelper getDB(){
		DbHelper db = DbHelper.getInstance( this.getIntent().getExtras() );
		Log.write( this.getLocalClassName() + "<" + this.getActivityId() + ">:getDb() - " + db.getClass().getSimpleName() + "->", Log.ASSERT);
		return db;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.write("onActivityResult# Request= " + requestCode + ": (" + 
				(resultCode == RESULT_CANCELED ?	"CANC" : 
					(resultCode == RESULT_OK ? "OK ": "USER(" + resultCode + ")" ) )
				+ ")" + (resultCode == RESULT_QUIT_APP ? " --> EXIT":""), Log.DEBUG  );
		
	    // RESULT_QUIT_APP is passed on up the stack by finishing this screen with the same code.
	    if ( resultCode == RESULT_QUIT_APP){
	    	this.quitApp();
	    }else{
	    
		    super.onActivityResult(requestCode, resultCode, data);
	        Bundle extras =  data.getExtras();
			_DebugActivity.showExtras(extras, "ActivityResult");
			

			// On OK the child returns an id. It is formatted into the QUERY_NEW_ENTRY template
			// taken from the returned extras and run, then the list reloads; an id of -1 writes
			// nothing.
			if (resultCode == RESULT_OK){ 
				try{
					String query = extras.getString(Extras.QUERY_NEW_ENTRY.name());
					int id = extras.getInt("id", -1);
					DbHelper db = getDB();
					if (id != -1) {
						if (db.open()) {			
							try {
								if (db.doQuery(String.format(query, id) )) {
									String message = MiraTixMessages.get( "adding successful");
									if ( release_Status == _defines.ReleaseStatus.DEBUG)
										message += " (ID: " + id + ")";
									Log.write(message, this);
									this.refreshContent(getInitQuery());									
								}else{
									String message = MiraTixMessages.get( "[adding] [failed]");
									if ( release_Status == _defines.ReleaseStatus.DEBUG)
										message += " (ID: " + id + ")";
									Log.write(message, this);
								}
							} catch (SQLiteException e) {
								// Thrown exceptions are caught below and reported as unhandled
								// errors.
								throw new MiraTixException(getLocalClassName() + ".onActivityResult: SQLiteExpection (" + e.getMessage() + ")");				
							} finally {
								db.close();
							}
						} else {
							throw new MiraTixException(getLocalClassName() + ".onActivityResult: Could not Open DB");
						}
					}else{
						Log.write( this.getLocalClassName() + ".onActivityResult: no selection detected", Log.WARN );
					}
					
					
				}catch (Exception e){
					Log.write( "DbListActivity.onActivityResult:  .............. Extras nicht empfangen", Log.ERROR);
					CareSmartActivity.unhandledError(e);
				}

			}
	    }	
	}	
	
	

	@Override
	public final void setSelection(int position) {
		setSelection(position, false);
		
	}
	
	@SuppressWarnings("unchecked")
	public void setSelection(int position, boolean toggle){
		Log.write("ListActivity.setSelection: " + position, Log.VERBOSE );
		SelectableHashMapAdapter<String> adapter = (SelectableHashMapAdapter<String>) this.getListAdapter();
		((SelectableHashMapAdapter<?>) adapter).setSelection(position, toggle);

	}
	
	
	/**
	 * Returns false when neither adapter type is installed or the adapter reports the id as not
	 * set.
	 */
	public boolean setSelectionById(long DbId){
		boolean ret = false;
		if ( this.getListAdapter() instanceof SelectableHashMapAdapter <?>) {			   
			@SuppressWarnings("unchecked")
			ArrayAdapter<String> adapter = ( SelectableHashMapAdapter<String>) this.getListAdapter();
			ret =  ((SelectableHashMapAdapter<?>) adapter).setSelectionById(DbId);
		}else if ( this.getListAdapter() instanceof CustomSelectableListAdapter) {			   
			@SuppressWarnings("unchecked")
			ArrayAdapter<String> adapter = ( CustomSelectableListAdapter) this.getListAdapter();
			ret =  ((CustomSelectableListAdapter) adapter).setSelectionById(DbId);
		}
		return ret;
	}
	
	/**
	 * Builds a message key from the class name by cutting from after the first underscore (or from
	 * the start when there is none) up to where activity_suffix begins at the end, e.g.
	 * "Menu_List" followed by the suffix yields "List".
	 */
	public String getTitleTranslationString(){
		String ret		= this.getLocalClassName();
		int start	= ret.indexOf("_");
		start			= (start==-1) ? 0: start + 1;
		ret				= ret.substring(start, ret.length() - activity_suffix.length() );
		return ret;
	}
	
	public String getTranslatedTitle(){
		String ret				= getTitleTranslationString();
		ret						=  MiraTixMessages.get(ret);
		return ret;
	}
	
	@Override
	public void quitApp() {
		this.logMethodCall("quitApp -> EXIT");
		Log.write("-------------------------------------------------------------", Log.DEBUG);
		setResult(RESULT_QUIT_APP);
		finish();
		
	}


	@Override
	public int getIdentifier(String ResourceName, String defType) {		
		Resources res = this.getResources();
		String pkgName = this.getPackageName();
		int ret = res.getIdentifier(ResourceName, defType, pkgName );
		
		return ret;
	}



	@Override
	public void onContentChanged() {
		_DebugActivity.logMethodCall("onContentChanged", (MiraTixActivity) this);
		super.onContentChanged();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		_DebugActivity.logMethodCall("onConfigurationChanged", (MiraTixActivity) this);
		super.onConfigurationChanged(newConfig);
	}
	
	
	/**
	 * Resolves the add-entry screen by name in this package and returns null if the class cannot
	 * be loaded. The Intent carries the base database and both queries, so it passes the check in
	 * onOptionsItemSelected.
	 */
	public Intent getInsertIntent(String QUERY_INIT, String QUERY_INSERT){
		
		Class<?> activityClass = null;
		try {
			activityClass = Class.forName(this.getPackageName() + ".DbListNewEntryActivity");
		} catch (ClassNotFoundException e) {
			Log.write(e);
			return null;
		}
		
		Intent intent			= new Intent(this, activityClass);
		intent.putExtra(Extras.BASE_DATABASE.name(),		this.getExtraAsString(Extras.BASE_DATABASE));
		intent.putExtra(Extras.QUERY_INIT.name(), 			QUERY_INIT);
		intent.putExtra(Extras.QUERY_NEW_ENTRY.name(), 	QUERY_INSERT);
		return intent;
	}	

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String method = "onRestore...(" + (savedInstanceState == null ? "null": savedInstanceState.size() ) + ")" ;
		this.logMethodCall(method);
	    _DebugActivity.showExtras(savedInstanceState, this.getLocalClassName() + "<" + getActivityId() +  ">.restoredState");

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		String method = "onSaveInstanceState(" + (outState == null ? "null": outState.size() ) + ")" ;
		this.logMethodCall(method);
	    // Adds a timestamped debug entry to the saved state before the framework saves it.
	    outState.putString( "DEBUG - " + this.getLocalClassName() + ".onSave..(Bundle): ", 
				 _utils.getFormatedDateTime() + ": Saved from _DbListActivity");
	    _DebugActivity.showExtras(outState, this.getLocalClassName() + "<" + getActivityId() + ">.outState");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		CareSmartApplication.onWindowFocusChanged(hasFocus, this );		
		super.onWindowFocusChanged(hasFocus);
	}
	
	
	@Override
	public int getActivityId() {
		return myActivityId;
	}
	
	@Override
	public int initActivityId() {
		 myActivityId = CareSmartApplication.getActivityId();
		return myActivityId;
	}
	
	protected void logMethodCall( String method ){
		_DebugActivity.logMethodCall(method, (MiraTixActivity) this);
	}
	
	
	@Override
	public void onClick(TextView v, final int position) {
		
		// Routes taps from the custom adapter into the normal click path, with no ListView and id
		// 0.
		this.onListItemClick(null, v, position, 0);
	}
	
	
	@Override
	public void itemCheckChanged( int id, float value, String einsatzId ){
		// Writes the new value first, then reloads the list so the adapter shows the stored data.
		setAnzahl(id, value, einsatzId);
		this.refreshContent();
	}
	
	/**
	 * Updates the value for one item id within one einsatzId. It returns true only if the DB
	 * opened and the update ran. The float goes through DbHelper.QuoteStr, and einsatzId is
	 * escaped as an SQL string literal.
	 */
	protected boolean setAnzahl(int id, float value, String einsatzId){
		boolean ret = false;
		
		DbHelper db = getDB();
		if (db.open()) {
			String query ="UPDATE einsaetze_leistungen SET ist_anzahl_el = " + DbHelper.QuoteStr(value); 
			query += "  WHERE leistung_el = " + id + " AND einsatz_el = " + DatabaseUtils.sqlEscapeString(einsatzId);
			if (db.doQuery(query)) {
				ret = true;
			}
			db.close();
		}
		return ret;
	}
}
