/*
 * Holds the program's session state: the logged-in user id, the times of login and of the last
 * save, a parcel counter and the current tour. One instance lives in the static field current and
 * is carried between activities as a Parcelable in Intent extras under the name of
 * Extras.CARESMART_STATE. saveTo stamps lastSaved and puts current into a bundle, while loadFrom
 * replaces current with the parceled copy when the key is present. The static tour accessors and
 * saveTo work on current, so it must be non-null before they are called. The Context given to the
 * constructor is kept in a static field shared by all instances.
 */
package de.miratix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Zustand des CareSmart-Programms.
 * Properties können jederzeit über parcel properties geladen werden, 
 * veränderte Eigenschaften werden über eine Extra-Variable definiert.
 */

public class CareSmartState implements Parcelable, _defines {
	private static final String TAG = CareSmartState.class.getSimpleName();
	
	/**
	 * Static, so each new instance replaces the context seen by all others and by
	 * getApplicationContext.
	 */
	private static Context context = null;
	/**
	 * Assigned by loadFrom, logout and clearState, and read by the static tour accessors and
	 * saveTo.
	 */
	public static CareSmartState current = null;

    /**
     * Raised by one on every writeToParcel call, so it counts how often this state was parceled.
     */
    private int parcelCount	= 0;
    /**
     * -1 means no user is logged in.
     */
    private int userId			= -1;
    private Date lastLogin;
    private Date lastSaved;
    
    private CareSmartDb_Tour tour;
    
    public CareSmartState(Context newContext) {
    	context = newContext; 
    }

    /**
     * Konstruktor für Erstellung per Parcelable
     * @param in Parcel mit dem gespeicherten Zustand
     */
    private CareSmartState(Parcel in) {
        Log.write("CareSmartState(Parcel) - Size: " + in.dataSize(), Log.VERBOSE);
        // Fields are read in the exact order writeToParcel writes them. Changing one side without
        // the other misreads every following value.
        parcelCount	= in.readInt();
        userId		= in.readInt();
        
        // readDate turns the stored -1 back into null, so unset dates survive the round trip.
        lastLogin	= MiraTixDbObject.readDate(in);
        lastSaved	= MiraTixDbObject.readDate(in);

        tour		= in.readParcelable(CareSmartDb_Tour.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	Log.write("CareSmartState.write to Parcel()", Log.VERBOSE);
        // Pre-increment: a state with count 2 writes 3 and keeps 3 itself, so the copy and the
        // source agree afterwards.
        dest.writeInt(++parcelCount);
        dest.writeInt(this.userId);

        MiraTixDbObject.writeDate(dest, this.lastLogin);
        MiraTixDbObject.writeDate(dest, this.lastSaved);
        dest.writeParcelable(this.tour, flags);
    }

    @Override
    public int describeContents() {
		Log.write("CareSmartState().describeContents() is not implemented ", Log.ERROR);
        return 0;
    }
    
    public static final Parcelable.Creator<CareSmartState> CREATOR = new Parcelable.Creator<CareSmartState>() {
        public CareSmartState createFromParcel(Parcel in) {
    		Log.write("CareSmartState.createFromParcel", Log.VERBOSE);
            return new CareSmartState(in);
        }

        public CareSmartState[] newArray(int size) {
            return new CareSmartState[size];
        }
    };
    

    public final int getParcelCount() 	{ return this.parcelCount; }

    public final Date getLastLogin() 	{ return this.lastLogin; }
    public final Date getLastSaved() 	{ return this.lastSaved; }

    public void setUserId(int newUserId) {
    	Log.write("CareSmartState.setUserId(" + newUserId + ")");
    	// Any id other than -1 records the current time as login time, and -1 clears it.
    	this.lastLogin = newUserId!=-1 ? new Date() : null;
    	this.userId = newUserId;
    }
    public final int getUserId() 	{ return this.userId; }

    public final int getTourId() { return this.tour==null ? -1 : this.tour.getId(); }
    public final void setTourId(int id) { 
		Log.write("State.setTourId(" + id + ")", Log.ERROR);
		// Creates the tour on first use. Afterwards only its id changes, and its status and
		// einsatz are kept.
		if (this.tour==null) this.tour = new CareSmartDb_Tour(id);
		else this.tour.setId(id);
    }
    public static final CareSmartDb_Tour getTour() { 
    	// Reads current, not this instance. Without a tour, it returns a new tour with id -1 that
    	// is not stored.
    	return current.tour==null ? new CareSmartDb_Tour(-1) : current.tour;
    }
    public static final void setTour(CareSmartDb_Tour newTour) { 
    	// null is replaced by a fresh tour with id -1, so after this call current has a tour.
    	if (newTour==null) current.tour = new CareSmartDb_Tour(-1);
    	else current.tour = newTour;
    }
    
    /**
     * @return a string representing the state with save, login and tour data.
     */
    @Override
	public String toString() {
    	// A save 90 seconds ago prints "(vor 00090 Sekunden)"; a state never saved prints null.
    	long now = System.currentTimeMillis();
    	String displayFormat = "CareSmartState: Context=%b";
    	String content = String.format(displayFormat, context!=null) +
  		  "\n  LastSaved = " + this.lastSaved +
  		  		(this.lastSaved==null ? "" : String.format(" (vor %05d Sekunden)", ((now - this.lastSaved.getTime()) / 1000))) +
		  "\n  SaveCount = " + this.parcelCount +
		  "\n  USER      = " + this.userId +
		  "\n  LastLogin = " + this.lastLogin + 
  		  		(this.lastLogin==null ? "" : " vor "+_utils.Time.formatTimespan_Beta(now - this.lastLogin.getTime())) +
		  "\n  Tour      = " + this.tour;
		return  content;
    }
    
    /**
     * Zeigt den Testinhalt der CareSmartState-Klasse an
     * 
     */
    public void showContent(){
    	long now = System.currentTimeMillis();
    	Log.write("Testinhalt aus CareSmartState"+
		  "\n\n  LastSaved = " + this.lastSaved +
  		  		(this.lastSaved==null ? "" : String.format(" (vor %05d Sekunden)", ((now - this.lastSaved.getTime()) / 1000))) +
		  "\n  SaveCount = " + this.parcelCount +
		  "\n  USER      = " + this.userId +
		  "\n  LastLogin = " + this.lastLogin + 
  		  		(this.lastLogin==null ? "" : " vor "+_utils.Time.formatTimespan_Beta(now - this.lastLogin.getTime())) +
		  "\n  Tour      = " + this.tour, Log.ASSERT);
    }
    
    public static void clearState() {
    	CareSmartState.current =	null;
    }

    public static void logout(MiraTixActivity act) {
    	CareSmartActivity.setUserId(-1);
    	Intent i = act.getIntent();
    	// Prefers the state carried in the intent. Only when neither the intent nor current
    	// provides one is a new state created and made current.
    	CareSmartState state = loadFrom(i);
    	if (state==null) state = current = new CareSmartState(act.getApplicationContext());
    	
    	// The login duration is computed here because setUserId(-1) below clears lastLogin.
    	if (state.getLastLogin()!=null) {
    		// Example: a login 125000 ms ago logs "Logout nach 00125 Sekunden Aktivitaet".
    		long loginDuration = (System.currentTimeMillis() - state.getLastLogin().getTime());
			Log.write(TAG+" LastLogin = " + state.getLastLogin() + 
					String.format(" -- Logout nach %05d Sekunden Aktivitaet", ((loginDuration)/1000)), Log.DEBUG);
			// The pop-up only appears when release_Status is not RELEASE, while the log line above
			// is written in every case.
			if (release_Status!=ReleaseStatus.RELEASE) MiraTixMessages.alert("Logout nach "+_utils.Time.formatTimespan_Beta(loginDuration), Log.DEBUG);
    	}
    	state.setUserId(-1);
    	
    	// Writes the logged-out state back into the same intent before the id extras are removed.
    	saveTo(i);
    	// Alle userspezifischen Parameter entfernen, damit diese nicht erneut geladen werden...
    	_DebugActivity.removeExtras(act.getIntent(), 
				MiraTixActivity.Extras.ID_USER,
				MiraTixActivity.Extras.ID_TOUR,
				MiraTixActivity.Extras.ID_EINSATZ);
    	// The root activity's intent is cleaned as well when one exists, so a later load from it
    	// cannot restore the user, tour or einsatz.
    	if (CareSmartActivity.root != null) _DebugActivity.removeExtras(CareSmartActivity.root.getIntent(), 
				MiraTixActivity.Extras.ID_USER,
				MiraTixActivity.Extras.ID_TOUR,
				MiraTixActivity.Extras.ID_EINSATZ);
    	// A canceled result plus finish hands control back to the activity that started this one.
    	act.setResult(Activity.RESULT_CANCELED);
    	act.finish();
    }
    
    public static CareSmartState loadFrom(Activity stateSource) {
    	// The result of the Intent overload is ignored. current, which that call may have
    	// replaced, is returned instead.
    	if (stateSource!=null) loadFrom(stateSource.getIntent());
    	return current;
    }
    
    public static CareSmartState loadFrom(Intent stateSource) {
    	if (stateSource!=null) loadFrom(stateSource.getExtras());
    	return current;
    }
    
    public static CareSmartState loadFrom(Bundle stateSource) {
    	Log.write("CareSmartState.loadFrom() = " + "LastSaved: " + ((current == null) ? "No current State" : current.getLastSaved()) + " (oldstate)", Log.VERBOSE);
    	if (stateSource!=null) {
        	if (stateSource.containsKey(MiraTixActivity.Extras.CARESMART_STATE.name())) {
        		// The parceled copy replaces current as a whole. Without the key, current stays as
        		// it was, which may be null.
        		current = stateSource.getParcelable(MiraTixActivity.Extras.CARESMART_STATE.name());
        		Log.write("CareSmartState.loadFrom() = " + "LastSaved: " + current.getLastSaved(), Log.VERBOSE);
        	}
    	}
    	return current;
    }
    
    public static void saveTo(Intent stateTarget) {
    	// getExtras() gives a copy, so the state goes into a new bundle that is put back
    	if (stateTarget!=null) {
    		Bundle extras = new Bundle();
    		saveTo(extras);
    		stateTarget.putExtras(extras);
    	}
    }
    
    public static void saveTo(Bundle stateTarget) {
    	Log.write("CareSmartState.saveTo()", Log.VERBOSE);
    	// Requires current to be non-null. The save time is set even when the target is null.
    	current.lastSaved = new Date();
    	// Stores current under the enum constant's name, the same key loadFrom looks for.
    	if (stateTarget!=null) stateTarget.putParcelable(MiraTixActivity.Extras.CARESMART_STATE.name(), current);
    }

	/**
	 * Goes through the static context, so a CareSmartState must have been constructed before this
	 * is called.
	 */
	public static Context getApplicationContext() { return context.getApplicationContext(); }
}
