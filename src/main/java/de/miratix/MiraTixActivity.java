/*
 * Declares the activity methods the MiraTix code calls on its screens. It also holds shared
 * constants: intent extra keys, input formats, einsatz and tour states, result codes and travel
 * modes.
 */
package de.miratix;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

public interface MiraTixActivity extends _defines, _defines.action {
	/**
	 * Constant names serve as bundle keys through name(), as CareSmartState does with
	 * CARESMART_STATE. Renaming a constant therefore changes its key, and extras saved under the
	 * old name are no longer found.
	 */
	public enum Extras {
		/*** start variables ***/
		KUNDENSERVER_URL,
		TITLE,
		BASE_DATABASE,
		DATABASE_CLASS,
		QUERY_INIT,
		QUERY_NEW_ENTRY,
		
		/*** state variables ***/
		ID_USER,
		ID_TOUR,
		ID_EINSATZ,
		ID_PATIENT,
		EINSATZ_OBJECT,
		STATUS,
		/*** temp variables ***/
		RESET_ITEM,
		LAST_ERROR_MSG,
		LAST_ERROR_CODE,
		LAST_ERROR_SOURCE,
        FINISH_ON_SUCCESS,

		REGISTRATION_CODE,
		AUTOLOAD_USERLIST,
		CARESMART_STATE,
		LAST_SUBMENU,
		LAST_SELECTIION, IS_DEMO_MODE, TRAVEL_MODE;
	}
	
	public enum InputFormat { 
		INT,
		FLOAT,
		NUMERIC_RAW,
		TEXT_MULTILINE,
		TEXT_SINGLELINE
	}
	
	public enum EinsatzStatus { MOBIL_PLANNED, PLANNED, CHOOSEN, STARTED, STOPPED, ALL_FINISHED }
	public enum EinsatzSperrStatus { UNLOCKED, LOCKED }
	public enum TourStatus {
		PLANNED, CHOOSEN, STARTED, NOT_CHOOSEN, STOPPED;
		/**
		 * Maps a stored ordinal back to its constant by scanning values(). For example, 2 gives
		 * STARTED, and any value outside 0 to 4 throws IllegalArgumentException. Reordering the
		 * constants changes what stored numbers mean.
		 */
		public static TourStatus getElement(int ord) {
			for (TourStatus el : values()) if (el.ordinal()==ord) return el;
			throw new IllegalArgumentException();
		}
	}
	
	public static final int RESULT_BACKGROUND_PROGRESS = 10;
    public static final int RESULT_QUIT_APP = 8472;

    Context getApplicationContext();

	public enum TravelMode { 
		UNDEFINED,
		DRIVING,
		BICYCLING,
		TRANSIT,
		WALKING;
		
		/**
		 * Gives the lowercase first letter of the name; for example, TRANSIT gives 't'. UNDEFINED
		 * gives null.
		 */
		public final Character linkParam() { return this==UNDEFINED ? null : name().toLowerCase().charAt(0); }
	}
	
	String getLocalClassName();
	int getIdentifier(String name, String defType);

	int getActivityId();
	int initActivityId();
	
	CharSequence getTitle();

	Intent getIntent();
	
	boolean onCreateOptionsMenu(Menu menu);
	boolean onOptionsItemSelected(MenuItem item);
	
	void onBackPressed();

	void setResult(int resultCode);

	void finish();
	
	void onLoadedViewContent();
	
	void quitApp();
}
