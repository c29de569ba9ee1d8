/*
 * Builds and handles the shared options menu and also holds an ordered collection of named option
 * entries. onCreateOptionsMenu adds the default items from a string array into one group, then
 * adds a Developer item in debug builds or an Update item otherwise. onOptionsItemSelected acts
 * only on items of that group and reports whether it handled the selection, so callers can handle
 * other items themselves. The instance side wraps an insertion-ordered map from key to extras.
 */
package de.miratix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

public class MiraTixOptionsMenu
{
    /**
     * ABOUT and EXIT must match the positions of the entries in the options_default array, because
     * those items get their index as their id.
     */
    private static final int ABOUT 		= 0;
    private static final int EXIT 		= 1;
    private static final int UPDATE 	= 2;
    private static final int DEVELOPER 	= 3;
    
    /**
     * Group id of every item added here; onOptionsItemSelected ignores items from other groups.
     */
    private static final int optionGroupID	= 100;
    
    protected final static int CHILD_OPTIONS				= 10;
    protected final static int CHILD_OPTIONS_NO_EXTRAS		= 20;
    protected final static int GROUP_EINSATZSTATUS			= 30;	
    protected final static int GROUP_ACTION_PICK			= 40;
    protected final static int OPTIONS_GROUP_ALERT			= 50;
    protected final static int GROUP_START_ACTIVITY			= 60;
    
    
    /**
     * LinkedHashMap keeps keys in insertion order, so getItemKeys returns them in the order they
     * were first added.
     */
    LinkedHashMap<String,HashMap<MiraTixActivity.Extras, String>> options = new LinkedHashMap<String,HashMap<MiraTixActivity.Extras, String>>(); 

  
    protected static boolean onCreateOptionsMenu(Menu menu, Activity this_caller)
    {
    	MenuItem item;
    	
    	String [] optionsGlobal = this_caller.getResources().getStringArray(R.array.options_default);
    	
    	// Indexed by the same counter as the string array, so the first entry gets the about icon
    	// and the second gets the exit icon.
    	int optionsIcons[] = {
    			CareSmartApplication.getIcon("menu_about"),
    			CareSmartApplication.getIcon("menu_exit")
    	};

    	int i=0;
    	
    	for (String myOption : optionsGlobal )
    	{
    		// The sort order is 100 plus the index: 100 and 101 for the two defaults, then 102 for
    		// Update or 103 for Developer, which keeps the items in that sequence.
    		item = menu.add(optionGroupID, i, 100+i, myOption );
    		item.setIcon( optionsIcons[i++] );
    	}
    	
    	if( _defines.release_Status == _defines.ReleaseStatus.DEBUG )
    	{
       		menu.add(optionGroupID, DEVELOPER , 100+DEVELOPER, "Developer" );
    	}
    	else
    	{
	    	item = menu.add(optionGroupID, UPDATE , 100+UPDATE, MiraTixMessages.get("UPDATE") );  
	    	item.setIcon( CareSmartApplication.getIcon("menu_update") );
	    	
	    	// The item is still shown, but disabled, when no update is offered.
	    	if( !CareSmartActivity.showUpdateButton(this_caller) )
	     	{
	    		item.setEnabled(false);     		
	     	}
    	}   	
    	
    	Log.write("Options MenuItems: "+menu.size(),Log.VERBOSE);
    	Log.write("OptionsMenu: Grp - ID  = Text",Log.VERBOSE);
    	
    	for( i=0 ; i<menu.size(); i++)
    	{
    		MenuItem m = menu.getItem(i);
    		// Each line reads like "100 -   0 = (+)<title>", with + for visible items and - for
    		// hidden ones.
    		Log.write("OptionsMenu: " + String.format("%3d - %3d = (%s)%s",m.getGroupId(),m.getItemId(),( m.isVisible() ? "+" : "-" ),m.getTitle() ), Log.VERBOSE);
    	}
    	
    	return true;
    }

    protected static boolean onOptionsItemSelected(MenuItem item, final Activity this_caller )
    {
    	boolean was_handled = false;
    	
    	Log.write("OptionsItem: GRP=" + item.getGroupId() + " ID=" + item.getItemId() + " Name=" + item.getTitle());
    	
    	if( item.getGroupId() == optionGroupID )
    	{
	    	switch( item.getItemId() )
	    	{
		    	// ------------ MenueList
		    	
		        case( ABOUT ):
		        {
		        	String aboutMessage="";
		        	
		        	// about_message expands through its tokens into name, version, about text and
		        	// runtime info.
		        	aboutMessage += MiraTixMessages.get("about_message");
		        	
		        	Log.write( aboutMessage, Log.INFO );
		        	
					Toast.makeText( this_caller, aboutMessage, Toast.LENGTH_LONG).show();
					
					was_handled = true;
					break;
		        }
		        
		        case( EXIT ):
		        {
		        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this_caller);
		        	 
		        	
		        	alertDialogBuilder.setMessage( MiraTixMessages.get("[EXIT] [AppName]") + "?" );
		        	
		        	
		        	// Yes notifies the application first and then quits through the caller.
		        	alertDialogBuilder.setPositiveButton( MiraTixMessages.get("alert_button_yes"),new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog,int id) {

		        		Log.write("EXIT: Beende Activity: "+this_caller.getTitle(),Log.DEBUG);
		        		// this_caller must be a MiraTixActivity, or the cast on the next line
		        		// throws.
		        		CareSmartApplication.onAppQuitTriggered();
		        		((MiraTixActivity)this_caller).quitApp();
		        	}
		          });
		         
		        	alertDialogBuilder.setNegativeButton(MiraTixMessages.get("alert_button_no"),new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog,int id) {
		        			// No only closes the dialog.
		        			dialog.cancel();
		        		}
		        	});
		         
		        	AlertDialog alertDialog = alertDialogBuilder.create();
		        	alertDialog.show();

		        	was_handled = true;
		        	break;
		        }
		        
		        case( UPDATE ) :
		        {
		        	String link = "https://downloads.example/authorize/download.php";

		        	// The query string follows, for example "?r=DEBUG&currentVersion=1.2 Build
		        	// 7-dev".
		        	if( !link.endsWith("?") )
		        		link += "?";
		        	
		        	// Adds r=DEBUG& only in debug builds, placing it before the version parameter.
		        	if( _defines.release_Status == _defines.ReleaseStatus.DEBUG )
		        		link += "r="+ _defines.release_Status +"&";
		        		
		        	// AppVersion carries the build suffix in DEBUG and BETA builds.
		        	link += "currentVersion="+MiraTixMessages.get("AppVersion");
		        		    		
		        	// Opens the link in whichever app handles ACTION_VIEW for that URI.
		        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		        	this_caller.startActivity(browserIntent);
		        }
		        was_handled = true;
		        break;
		        
		        case( DEVELOPER ) :
		        {     	
	        		// Reuses the caller's intent with a new target class, so its extras reach the
	        		// test menu.
	        		Intent intent = this_caller.getIntent();
	        		intent.setClass(this_caller, _TestMenuActivity.class);
		        	this_caller.startActivity( intent );
		        }
		        was_handled = true;
		        break;
	    	}
    	}
    	
         
        // False for items of other groups and for unknown ids in this group.
        return was_handled;
    }


    public HashMap<MiraTixActivity.Extras, String> addItem(String key, HashMap<MiraTixActivity.Extras, String> item) {
    	// Returns the entry replaced for this key, or null if the key was new; a replaced key
    	// keeps its original position.
    	return options.put(key, item);
    }
    
    public Set<String> getItemKeys() {
    	// A live view of the map's keys, so later addItem or clear calls show through it.
    	return options.keySet();
    }

    public HashMap<MiraTixActivity.Extras, String> getItem(String key) {
    	return options.get(key);
    }

    public int size() {
    	return options.size();
    }
    
    public void clear() {
    	options.clear();
    }
}
