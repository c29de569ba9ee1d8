package de.miratix;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Asks the given providers for fixes until the timeout or cancellation, publishes every candidate
 * and keeps the best one. The best fix and the tuning values are static and shared by all
 * instances.
 */
public class DetectLocationTask extends AsyncTask<String, Location, Location> 
                                implements  android.location.LocationListener {
	/**
	 * These statics are shared. Changing them through the static setters affects every task,
	 * including ones already running.
	 */
	protected static  int 		LOCATION_MAX_AGE  				  = 1000 * 60; 			// [ms] -> 1 Minute alt?
	protected static  int 		MINIMUM_TIME_BETWEEN_UPDATES      =  500; // ms
	protected static  int 		MINIMUM_DISTANCE_FOR_UPDATES      = 0;	// m
	protected static  boolean 	takeOnlyMostAccurate = true;
	/**
	 * 300000 ms is 5 minutes. A value of 0 turns the timeout off.
	 */
	protected         int  		timeout                  = 300000; // ms -> 5 Minuten
	protected         int  		requestCode;
	// die akzeptierte Loaktion (ggf. zählt die Loaktion, die unterbrochen werden soll). 
	protected static  Location  lastKnownLocation        = null;
		
	protected         int  		locationsChecked         = 0;
	protected static  LocationManager lManager 			 = null;
	protected         Context  	activityContext          = null;
	protected         LocationListener listener  		 = null;
	protected         QuitCondition quitCondition 		 = null;
	protected         long     	startTime                = 0;
	protected         Exception  lastError                = null;
	protected         Intent     data                     = null;
	
	public DetectLocationTask (Context activityContext) {
		this.activityContext = activityContext;
	}
	/** Konstruktor für Standalone-Nutzung
	 */
	public DetectLocationTask(LocationManager lManager) {
		// This constructor leaves activityContext null, so onPreExecute relies on lManager already
		// being set. Because lManager is static, later instances reuse it.
		DetectLocationTask.lManager = lManager;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		startTime = System.currentTimeMillis();
		// With the Context constructor and no earlier manager, activityContext must be non-null.
		if (DetectLocationTask.lManager == null) {
			lManager = (LocationManager)activityContext.getSystemService (Context.LOCATION_SERVICE);
		}
		// The passive provider's last fix may be null; isBetterLocation ignores null.
		publishProgress (lManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER));
	}
	/**
	 * @param newLocations position changes with current GPS accuracy
	 */
	@Override
	protected void onProgressUpdate(Location... newLocations) {
		super.onProgressUpdate(newLocations);
		// Each candidate is compared with the best so far, so in a batch of several the best one
		// wins. The listener is told once per batch.
		Location currentLocation = getLastKnownLocation();
		boolean newLocationFound = false;
		for (Location newLocation : newLocations) {
			if (isBetterLocation(newLocation, currentLocation)) {
				Date d = new Date(newLocation.getTime());
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss");
				Log.write(String.format("%.3f - better location [Acc: %3.3f] (%s) via %s", 
							(float) getRuntime() / 1000, 
							newLocation.getAccuracy(),
							df.format(d),
							newLocation.getProvider()
							)
							, Log.VERBOSE);
				currentLocation = newLocation;
				newLocationFound = true;
			}
		}
		if (newLocationFound) setLastKnownLocation(currentLocation);
		// Checked on every update, even when nothing improved. cancel(true) interrupts the sleep
		// in doInBackground, and the loop then ends via isCancelled().
		if (quitCondition != null) 
			if  (quitCondition.checkQuitCondition(currentLocation, this)) {  
				cancel (true);
		}
	}
	/** If you've received location updates explicitly enabled, 
	  * you should unregister the listener when the LocationManager 
	  * is no longer needed (if you request to stop location updates 
	  * while the LocationManager is alive, for example).
	 */
	@Override
	public void onLocationChanged(Location location) {
		// kann mehrfach aufgerufen werden, sobald eine Location gefunden wird
		if (location == null)
			Log.write("Task.onLocationChanged()");
		else
			Log.write("Task.onLocationChanged(" + String.format("%-10s", location.getProvider()) + ")");
		// location may be null here; it is dropped later by isBetterLocation.
		publishProgress (location);
	}
	@Override
	public void onProviderDisabled(String provider) {}
	@Override
	public void onProviderEnabled(String provider) {
		Log.write("Provoder enabled: " + provider);
		publishProgress (lManager.getLastKnownLocation(provider));
	}
	@Override
	/** Erläuterung siehe: 
	 *   https://developer.android.com/reference/android/location/LocationListener.html
	 *   "This callback will never be invoked on Android N and above"
	 */
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.write("Provider: " + provider + " - Status:" + status);
		_DebugActivity.showExtras(extras, "Status");
		publishProgress (lManager.getLastKnownLocation(provider));
	}
    @Override
	protected Location doInBackground(String... locationProviders) {
		///// GPS-Abfrage ausführen bis zum Beenden-Event
    	try {
			Location[] newLocations = new Location[locationProviders.length];
			// requestLocationUpdates without a Looper argument needs one on the calling thread,
			// and this worker thread has none by default.
			Looper myLoop = Looper.myLooper();
			if (myLoop == null)
			   Looper.prepare();

			for (int i = 0; i < locationProviders.length; i++) {
			   String currProvider = locationProviders[i];
	       	   // Each provider's cached fix is published before updates are requested.
	       	   publishProgress (lManager.getLastKnownLocation(currProvider));
			   lManager.requestLocationUpdates  (currProvider, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_FOR_UPDATES, this);
			}
			// Polls every MINIMUM_TIME_BETWEEN_UPDATES ms. If that value is 0, the loop runs
			// without pausing.
			while (!TimeoutReached() && (!isCancelled()))  {
				for (int i = 0; i < locationProviders.length; i++)
					newLocations[i] = lManager.getLastKnownLocation (locationProviders[i]); 
				// hier wird onProgressUpdate() wieder aufgerufen
				publishProgress(newLocations);
				if (MINIMUM_TIME_BETWEEN_UPDATES > 0)   
					try { Thread.sleep(MINIMUM_TIME_BETWEEN_UPDATES); } catch (InterruptedException e) /* ist gewollt so */ { }
			} // while
    	} catch (Exception e) {
			// The error is kept in lastError, and the best fix so far is still returned.
			Log.write("DetectLocation.doInBackground(): " + e.getClass().getSimpleName(), Log.ERROR);
			Log.write(Log.getStackTraceString(e), Log.WARN);
    		lastError = e;
    	} finally {
			// also after an error, so no provider registered before it keeps sending updates
			lManager.removeUpdates (this);
    	}
		return getLastKnownLocation();
    }
    @Override
	protected void onPostExecute(Location finalLocation) {
		super.onPostExecute(finalLocation);
		if (listener != null) listener.onFinalLocation(finalLocation, getRuntime());
	}
	/**
	 * Currently the position, when the task was cancelled is called
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// AsyncTask calls onCancelled instead of onPostExecute, so the listener is called here to
		// still receive the final fix.
		onPostExecute(getLastKnownLocation());
	}
	/**
	 * @return the timeout in milliseconds
	 */
	public final synchronized int getTimeout () {
		return timeout;
	}
	/**
	 * @param timeout the timeout in milliseconds to set
	 */
	public final synchronized void setTimeout (int timeout) {
		this.timeout = timeout;
	}
	/***
	 * @return true, if the task has run longer than the timeout
	 */
	public boolean TimeoutReached () {
		boolean result = false;
		// With the default 300000, the task stops once the runtime exceeds 300000 ms. A timeout of
		// 0 never ends it.
		int timeout = getTimeout();
		if (timeout != 0 // timeout wird nicht ausgewertet
			&& 
			getRuntime() > timeout)
			result = true;
		return result;
	}
	
    /** Determines whether one Location reading is better than the current 
     * Location fix.
     *
     * @param newLocation
     *            Neuer Standort
     * @param currentBestLocation
     *            Alter Standort, als Vergleich
     */
    protected boolean isBetterLocation(Location newLocation, Location currentBestLocation) {
        // we must always have a newLocation
        if (newLocation == null) 
        	return false;
        else  // for testing 
        	locationsChecked++;
        // A newLocation, if it's the first ever that we get
        if (currentBestLocation == null) 
        	return true;

        // Check whether the newLocation fix is newer or older
        long timeSinceLastPosUpdate = newLocation.getTime() - currentBestLocation.getTime();
        
        // significantly newer
        if (timeSinceLastPosUpdate > LOCATION_MAX_AGE)
        	return true;
        // significantly older
        if (timeSinceLastPosUpdate < (-LOCATION_MAX_AGE))
        	return false;
       
        
        boolean newLocationIslonger  = (timeSinceLastPosUpdate > 0);
        // The cast truncates toward zero. A new accuracy of 10.4 against 10.9 gives -0.5, which
        // becomes 0, so the fix counts as equally accurate rather than better.
        int     accuracyDifference = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
        // Accuracy is 0 (best accuracy) or >0  (Distance in Meters)
        if (accuracyDifference  < 0)         	
        	return true;
        // newer and same accuracy
        if ((newLocationIslonger)
        		&& 
        		(accuracyDifference == 0)) 
        	return true;
        
        // Two null providers count as the same; one null and one non-null do not. While
        // takeOnlyMostAccurate is true, the return below is always false.
        boolean isFromSameProvider;
        if (newLocation.getProvider() == null) {
            isFromSameProvider = (currentBestLocation.getProvider() == null);
        } else {
            isFromSameProvider = newLocation.getProvider().equals(currentBestLocation.getProvider());
        }
        
        // slightly less accurate but newer from the same provider, only if not restricted to the most accurate
        return !takeOnlyMostAccurate
                && (newLocationIslonger)
                && (accuracyDifference <= 50)
                && isFromSameProvider;
    }
    /**
     * Static, so a new task starts by comparing against the previous task's result.
     */
    public final synchronized Location getLastKnownLocation() {
		return lastKnownLocation;
	}
    /**
     * also calls the location listener (if defined) 
     * @param currentBestLocation
     */
    public final synchronized void setLastKnownLocation(Location currentBestLocation) {
		// The listener is called before the field changes, so it receives both the new and the
		// previous fix.
		if (listener != null) listener.onBetterLocation(currentBestLocation, DetectLocationTask.lastKnownLocation);
		DetectLocationTask.lastKnownLocation = currentBestLocation;
	}
    public final synchronized LocationListener getLocationListener() {
		return listener;
	}
	public final synchronized void setLocationListener(LocationListener mListener) {
		this.listener = mListener;
	}
	public final long getRuntime() {
		// startTime is set in onPreExecute. Before that, the result is the full epoch time.
		return System.currentTimeMillis() - startTime;
	}
	synchronized public void setQuitCondition(QuitCondition quitCondition) {
		this.quitCondition = quitCondition;
	}
	
	public interface QuitCondition {
		public boolean checkQuitCondition (Location bestResultFound, DetectLocationTask task) ;
	}
	public interface LocationListener {
		public void onBetterLocation   (Location found, Location former);
		public void onFinalLocation 	  (Location found, long milisecondsReached);
	}
	/**
	 * @return the gpsMaxAge
	 */
	public final static synchronized int getLocationMaxAge() {
		return LOCATION_MAX_AGE;
	}
	/**
	 * @param gpsMaxAge the gpsMaxAge to set
	 */
	public final static synchronized void setLocationMaxAge(int gpsMaxAge) {
		LOCATION_MAX_AGE = gpsMaxAge;
	}
	/**
	 * @return the timeBetweenUpdates
	 */
	public final static synchronized int getTimeBetweenUpdates() {
		return MINIMUM_TIME_BETWEEN_UPDATES;
	}
	/**
	 * @param timeBetweenUpdates the timeBetweenUpdates to set
	 */
	public final static synchronized void setTimeBetweenUpdates(int timeBetweenUpdates) {
		MINIMUM_TIME_BETWEEN_UPDATES = timeBetweenUpdates;
	}
	/**
	 * @return the locationsChecked
	 */
	public final int getLocationsChecked() {
		// Counts every non-null candidate passed to isBetterLocation, whether accepted or not.
		return locationsChecked;
	}
	/**
	 * @return the lastError
	 */
	public final synchronized Exception getLastError () {
		return lastError;
	}
}
