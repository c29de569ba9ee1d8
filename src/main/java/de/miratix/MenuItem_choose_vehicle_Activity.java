/*
 * Shows the vehicle list and preselects the vehicle currently stored in the database. On leaving,
 * it writes the selected vehicle id back before the normal back handling runs.
 */
package de.miratix;

import android.os.Bundle;

public class MenuItem_choose_vehicle_Activity extends DbListActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getInitQuery() {
		String initQuery = super.getInitQuery();
		if (initQuery == null) {
			initQuery = _defines_database.query.Vehicle_Select;
		}
		return initQuery;
    }        
    
	// read the saved vehicle selection from the database
	@Override 
	protected long getSavedStateSelection() {
		// The base value remains the result when the database cannot be opened, when the query
		// fails or when its text is not a number.
		long oldSelectedId = super.getSavedStateSelection();
		String tmp;
		
		Log.write("Vehicle.getSavedStateSelection()");
		DbHelper db = getDB();
		if (db.open()) {			
			try {
				tmp = db.getString(_defines_database.query.Vehicle_get_current);
				
				try {
					oldSelectedId = Long.parseLong(tmp);
				}
				catch (NumberFormatException ne) {
			    	Log.write("MenuItem_choose_vehicle.getSavedStateSelection: could not get SavedStateId: ", ne);
				}							
			}
			catch (MiraTixException e) {
				 Log.write("MenuItem_choose_vehicle.getSavedStateSelection: could not get SavedStateId, DB Query failed: ", e);
			}
			db.close();
		}
		else {
			Log.write("MenuItem_choose_vehicle.getSavedStateSelection: Could not Open DB", Log.WARN);			
		}
		return oldSelectedId;
	}    
	
	@Override
	public void onBackPressed() {
		long id = getSelectedItemId();
		// no item selected: store 0 as vehicle
		if (id == Long.MIN_VALUE) id = 0;
		
		// The statement has no WHERE clause, so every tourenplan row gets this vehicle id.
		String query = "UPDATE tourenplan SET ist_fahrzeug_tp = " + id;
		DbHelper db = getDB();
		
		if (db.open()) {
			if (!db.doQuery(query)) {
				Log.write("Choose_vehicle.onBackPressed: Could not set selection to DB");
			}
			else {
				// Return data is set only after the update succeeds, while the back navigation
				// below happens in every case.
				setReturnData(0);
			}			
			db.close();
		}
		super.onBackPressed();
	}

;}
