/*
 * Opens an external navigation app toward the next patient address of the running tour and
 * finishes at once. The address comes from ADDRESS_QUERY against the tour's own database. The
 * result is RESULT_OK when navigation starts or no address exists, and RESULT_CANCELED with an
 * error message when the launch fails.
 */
package de.miratix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class MenuItem_show_route_Activity extends _DebugActivity implements _defines_database {
	/**
	 * Picks one address from unlocked Einsaetze that have not yet begun. The comparison with
	 * gewaehlter_einsatz_tp yields 0 for the chosen Einsatz and 1 for the rest, so the chosen one
	 * sorts first and EinsatzOrder then decides the order.
	 */
	final static String ADDRESS_QUERY =
			"SELECT adresse_pat"
  			+ "  FROM einsaetze, patienten"
             + "     WHERE id_pat=patient_ein"
             + "       AND ist_beginn_ein IS NULL"
             + "       AND adresse_pat IS NOT NULL"
             + "       AND sperren_ein = " + MiraTixActivity.EinsatzSperrStatus.UNLOCKED.ordinal()
             + "    ORDER BY (SELECT gewaehlter_einsatz_tp FROM tourenplan) != id_te, " + query.EinsatzOrder
             + "    LIMIT 1";
	final boolean debug = false;
		
	@Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The state is loaded before getTour() below reads the current tour from it.
		CareSmartState.loadFrom(this);
		
		Intent data = getIntent();
		String currentLocation = getNextWayPoint(CareSmartState.getTour());
		
		if (currentLocation != null) {
			TravelMode travel_mode = (TravelMode)data.getSerializableExtra(MiraTixActivity.Extras.TRAVEL_MODE.name()); 
			if (startNavigationTo(currentLocation, travel_mode)) {
				setResult(RESULT_OK, data);
			}
			else {
                data.putExtra(MiraTixActivity.Extras.LAST_ERROR_MSG.name(), "could not start navigation software");
				setResult(RESULT_CANCELED, data);
			}
		} 
		else {
	        MiraTixMessages.alert("no address found", Log.INFO);       
			setResult(RESULT_OK, data);   		
		}
		finish();		
	}
	
	public String getNextWayPoint(CareSmartDb_Tour tour) {
		String navTo = null;
		// A tour not in STARTED state, an empty result and a query error all lead to null.
		if (tour.getStatus() == TourStatus.STARTED) {
			try {
				Db_Tour db = new Db_Tour(tour.getId());
				if (db.open()) {
					try {
						navTo = db.getString(ADDRESS_QUERY);
					} finally {
						db.close();
					}
				}				
	        }
	        catch (Exception e) {           
	        	Log.write("no address found", Log.WARN);
	            Log.write(Log.getStackTraceString(e), Log.WARN);
	        }
		}
		
		return navTo;
	}
	
	protected boolean startNavigationTo(String navTo) {
		return startNavigationTo(navTo, null);
	}
	
	protected boolean startNavigationTo(String navTo, TravelMode travelMode) {
		boolean started = false;
		Log.write("startNavigationTo([" + navTo + "], " + travelMode + ")");

		try {
			if (navTo != null) {
		        Log.write(MiraTixMessages.get("searching route to") + ": " + navTo, this);
			}
			String navUri = conf_external_apps.navigation;
			// The address is appended as is after :q=, and &mode= is added only when a travel mode
			// is given and it is not UNDEFINED.
			navUri += ":q=" + navTo;
			if (travelMode != null && travelMode != TravelMode.UNDEFINED) {
				navUri += "&mode=" + travelMode.linkParam();
			}

			Intent navIntent = new Intent(android.content.Intent.ACTION_VIEW, 
			                          			Uri.parse(navUri));

			startActivity(navIntent);
        	started = true;
		}
		catch (Exception e) {
			// Any exception, such as startActivity failing because no app handles the URI, lands
			// here and makes the method return false.
			Log.write("startNavigationTo failed: ", e);
		}
		return started;
	}		   

    public void onLoadedViewContent() {
    }
    

;}
