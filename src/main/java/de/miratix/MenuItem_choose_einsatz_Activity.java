/*
 * Configures a database-backed list of Einsaetze. Context entries toggle a row's lock state or
 * delete it. Two option entries create a new Einsatz, either for a chosen patient or for a chosen
 * special-assignment type, and each pairs a query that lists the choices with an INSERT template.
 * Once the list has loaded, ids returned by the disabled-and-locked query are greyed out and
 * flagged as locked or unlocked, and that flag later decides which context entries a disabled row
 * shows. The preselected id comes from the launching intent.
 */
package de.miratix;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/* 
 * activity to manage Einsaetze
 */
public class MenuItem_choose_einsatz_Activity extends DbListActivity {
		
    @SuppressWarnings("unchecked")
	@Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// Both templates take the row's id_te through %d, and the lock toggle appends this WHERE
		// clause to the shared update statement.
		addContextItem(MiraTixMessages.get("context_menu_LOCK_UNLOCK"), 		_defines_database.query.Einsatz_Update_ToggleLockState + " WHERE `id_te` = %d");		
		addContextItem(MiraTixMessages.get("context_menu_DELETE"), 			"DELETE FROM einsaetze WHERE id_te = %d");		
		
		// append add to OptionsMenu
		HashMap<Extras, String> einsatzExtras = new HashMap<Extras, String>();
		einsatzExtras.put(Extras.QUERY_INIT, 			_defines_database.query.Patient_Select);
		// New rows start unlocked, with the chosen patient id in %d and sondereinsatz_ein set to
		// 0; the special variant below swaps the two, storing the chosen type and patient 0.
		einsatzExtras.put(Extras.QUERY_NEW_ENTRY, 		"INSERT INTO einsaetze (sperren_ein,patient_ein,sondereinsatz_ein) VALUES (" + EinsatzSperrStatus.UNLOCKED.ordinal() + ",%d,0)");
		HashMap<Extras, String> seinsatzExtras = new HashMap<Extras, String>();
		seinsatzExtras.put(Extras.QUERY_INIT, 			"SELECT id_ts, name_ts FROM tourenplan_sondereinsaetze WHERE id_ts > 0 ORDER BY name_ts");
		seinsatzExtras.put(Extras.QUERY_NEW_ENTRY, 		"INSERT INTO einsaetze (sperren_ein,sondereinsatz_ein,patient_ein) VALUES (" + EinsatzSperrStatus.UNLOCKED.ordinal() + ",%d,0)");
		
		optionMenu.addItem(MiraTixMessages.get("new " + getTitleTranslationString()), einsatzExtras);
		optionMenu.addItem(MiraTixMessages.get("new " + getTitleTranslationString() + "special"), seinsatzExtras);
    }
    
    @Override
    protected String getInitQuery() {
		String initQuery = super.getInitQuery();
		if (initQuery == null) {
			initQuery = _defines_database.query.Einsatz_Select;
		}
		return initQuery;
    }

	/**
	 * @return id of the saved selection, -1 if no one saved
	 */    
    @Override 
	protected long getSavedStateSelection() {
    	long oldSelectedIdEinsatz = -1;
    	try {
    		// The id may arrive as a string extra, and a missing or non-numeric string makes
    		// Long.valueOf throw, which falls back to reading it as an int.
    		oldSelectedIdEinsatz = Long.valueOf(getIntent().getStringExtra(MiraTixActivity.Extras.ID_EINSATZ.name()));
    	}
    	catch (Exception e) {
    		// -2 marks an absent int extra so it can be told apart from a stored -1, and in that
    		// case the method returns -1.
    		int idAsInt = getIntent().getIntExtra(MiraTixActivity.Extras.ID_EINSATZ.name(), -2);
    		if (idAsInt == -2) {
	    		Log.write("ChooseEinsatz.getSavedStateSelection(): keine ID gefunden", Log.WARN);
    		}
    		else {
    			oldSelectedIdEinsatz = idAsInt;
    		}
    	}
		return oldSelectedIdEinsatz;
    }
    
    @SuppressWarnings("unchecked")
    public void onLoadedViewContent() {
    	HashMap<Integer, String> disabled = null;
		SelectableHashMapAdapter<String> list = null;
    	super.onLoadedViewContent();
    	
		try {
			DbHelper db = getDB();
			if (db.open()) {
			        disabled = db.getMenuHashMap(_defines_database.query.Einsatz_SelectDisabledAndLocked);
				list = (SelectableHashMapAdapter<String>)getListAdapter();
			}
		}
		catch (Exception e) {
			Log.write("Einsatz.onLoadedViewContent(): " + Log.getStackTraceString(e));        
		}    	
		
		if (disabled == null || list == null) {
    		Log.write("Einsatz.onLoadedViewContent()-> Disable Query failed");        				
    	}
		else if (!disabled.isEmpty()) {
			for (int id : disabled.keySet()) {
				list.setEnabledById(id, false);							
				// A row counts as locked only when its status value equals the name LOCKED, so any
				// other value leaves it disabled but unlocked.
				list.setLockedById(id, EinsatzSperrStatus.LOCKED.name().equals(disabled.get(id)));
			}
		}
		else {
			Log.write("Einsatz.onLoadedViewContent()-> no disabled elements", Log.INFO);			
		}
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {     	
    	super.onCreateContextMenu(menu, v, menuInfo);
    	Log.write("Choose Einsatz.onCreateContextMenu");  
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	
		// Only disabled rows get their menu reshaped, and enabled rows keep every entry.
		if(!info.targetView.isEnabled()) {
    		boolean TargetViewisLocked = false;
    		try {
    			SelectableHashMapAdapter<String> list = (SelectableHashMapAdapter<String>)getListAdapter();
        		TargetViewisLocked = list.isLockedById(info.id);					
			} catch (Exception e) {
				Log.write("Einsatz.CmCreate: Fehler beim SpezialStatus fuer disabled", Log.ERROR);
				Log.write(Log.getStackTraceString(e), Log.WARN);
			}
	    	finally {	  
	    		for (int i = 0; i < menu.size();i++) {
	    			MenuItem item = menu.getItem(i);
	    			// The entry at index 2 shows only for unlocked rows and every other entry only
	    			// for locked ones, so a locked row hides index 2 and shows the rest; if the
	    			// adapter lookup throws, the row is treated as unlocked.
	    			item.setVisible( (i == 2) ? !TargetViewisLocked : TargetViewisLocked);
	    		}
	    	}    		    		
    	}
    }

;}
