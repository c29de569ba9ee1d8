/*
 * Lists the tours assigned to the current user and puts a download prompt in front of the first
 * display. refreshContent(String) asks the user to fetch the tour list when the database is empty
 * or holds no tour starting today. askForDB first sets a shared static flag, so later refreshes
 * load the list directly. Accepting runs fetchDB, an asynchronous download that reloads the list
 * on success and, on HTTP 403, closes the activity with error extras. The options menu offers the
 * download and, when tour transfer is enabled in the configuration, an entry that moves another
 * user's tour to this user.
 */
package de.miratix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import de.miratix.api.http.HttpStatus;

import java.util.HashMap;
import java.util.Locale;

/* 
 * activity to select a Tour 
 */
public class MenuItem_choose_tour_Activity extends DbListActivity {
		
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // append refresh to OptionsMenu
        optionMenu.addItem(MiraTixMessages.get("download Tourlist"), null);
        // wenn das Schreiben ins TourenDB erlaubt ist
        // darf der Menuitem eingebettet werden	
        _defines.config_options.tour_transfer transfer_config = CareSmartApplication.getConfigValue("caresmart_tour_transfer", _defines.debug.tour_transfer_default);
        // The download entry above carries no extras, and selections the base class does not
        // handle fall through to onOptionsItemSelected; the transfer entry is added only when the
        // configured value is ENABLED.
        if (transfer_config == _defines.config_options.tour_transfer.ENABLED)
        {
        	HashMap<Extras, String> tourTransfer = new HashMap<Extras, String>();
			final int UserId = CareSmartActivity.getUserId(getIntent());
                        // The picker lists only tours owned by other users, with the tour-name
                        // column expression aliased to name_tp.
                        String initQuery = "SELECT id_tp, " +  _defines_database.table_coloumn.tourplan_anwenderTourname +  " AS 'name_tp', beginn_tp";
        	initQuery       += "  FROM touren ";
        	initQuery       += "  WHERE ";
        	initQuery       += "    anwender_tp!=" + UserId;
        	initQuery       += "    ORDER BY beginn_tp;";
        	tourTransfer.put(Extras.QUERY_INIT, initQuery);
                // The chosen tour's id fills %d; the tour is assigned to the current user and its
                // name is rewritten with the same column expression the picker shows.
                String queryUpdate =  ""
                		          + "UPDATE touren "
                		          + " SET "
                		          + " anwender_tp = " + UserId    + ", "
                		          + "  name_tp     = " +  _defines_database.table_coloumn.tourplan_anwenderTourname
                		          + "  WHERE id_tp = %d";

                final String entryName = MiraTixMessages.get("tour transfer");
                tourTransfer.put(Extras.QUERY_NEW_ENTRY, queryUpdate);
                optionMenu.addItem(entryName, tourTransfer);
        }
    }
    
    @Override
    protected String getInitQuery() {
		String initQuery = super.getInitQuery();
		if (initQuery == null) {
			// Locale.US keeps the formatted user id in ASCII digits whatever the device locale is.
			initQuery = String.format(
					Locale.US, 
					_defines_database.query.Tour_Select,
				       CareSmartActivity.getUserId(getIntent())
			);
		}
		return initQuery;
    }    

    public void askForDB(boolean firstStart) {
    	// Setting the shared flag before the dialog appears makes refreshContent(String) skip its
    	// empty and today checks from then on, so the prompt is not raised again.
    	CareSmartActivity.askedForTourlistDownload = true;
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    	
    	String title = MiraTixMessages.get("Refresh [Tourlist]") +"?";         	
    	Log.write(title);
    	alertDialogBuilder.setTitle(title);
    	
    	String message = ""; 
    	// firstStart is true when the database is empty; otherwise tours already exist and the
    	// message warns, with an alert icon, that they will be overwritten.
    	if (firstStart) {
    		message = MiraTixMessages.get("[No] [Tourlist] [found]") +"\n";
        	message += MiraTixMessages.get("[download now]") +"?";
    	}
    	else {
    		message  = MiraTixMessages.get("info_overwrite_tourlist") +"!";
    		alertDialogBuilder.setIcon(CareSmartApplication.getIcon("dialog_alert"));
    	}        	
    	
    	Log.write(message);
    	alertDialogBuilder.setMessage(message);
    	
    	alertDialogBuilder.setPositiveButton(MiraTixMessages.get("alert_button_yes"), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog,int id) {
    			fetchDB();
    		}
    	});
    	
    	alertDialogBuilder.setNegativeButton(MiraTixMessages.get("alert_button_no"), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog,int id) {
    			dialog.cancel();
    			// Declining must still leave a refreshed list; with the flag now set the refresh
    			// does not prompt again.
    			refreshContent(); // don't remove!
    		}
    	});

    	AlertDialog alertDialog = alertDialogBuilder.create();
    	alertDialog.show();    		
    }
    
    public void fetchDB() {	    	
		AsyncTaskProgress<Object, String, Boolean> progress = new AsyncTaskProgress<Object, String, Boolean>(this) {
			//show progressinfo to display
			@Override
			protected void onProgressUpdate(String... values) {	
				super.onProgressUpdate(values);
				// Each progress value is a message key, either a server message or ErrorCode_<n>,
				// and it is translated before it is shown in the progress dialog.
				String msg = MiraTixMessages.get(values[0].toString());
				Log.write("TourDownload:Message("+msg+")", Log.INFO);
				dialog.setMessage(msg);
			}    			
			
			@Override
			protected Boolean doInBackground(Object... args) {
				boolean result = false;
				try {
	    			if (CareSmartApplication.getTransferManager().fetchTourDBfromJSONUrl((Context)args[0])) {
	    				result = true;
	    			}	    				
				} catch (MiraTixException e) {
					// Code 0 only shows the message. Code 403 stores the error in the intent,
					// cancels and finishes the activity. Any other code shows ErrorCode_ plus the
					// number, for example ErrorCode_500. result stays false in all three cases.
					switch (e.getErrorCode()) {
						case 0:
							publishProgress(e.getMessage());
							break;
						case HttpStatus.SC_FORBIDDEN:
							Intent data = getIntent();
			                data.putExtra(MiraTixActivity.Extras.LAST_ERROR_MSG.name(), e.getMessage());
			                data.putExtra(MiraTixActivity.Extras.LAST_ERROR_CODE.name(), e.getErrorCode());
			                data.putExtra(MiraTixActivity.Extras.LAST_ERROR_SOURCE.name(), "choose_tour.fetchDB():BackgroundTask - " + e.getClass().getSimpleName());
			                setResult(RESULT_CANCELED, data);
			                finish();
			                break;
						default:
							publishProgress("ErrorCode_" + e.getErrorCode());
							break;
					}
				} catch (Exception e) {
					// Other failures record the error and RESULT_CANCELED but leave the activity
					// open, and onPostExecute then reports the download as failed.
					Intent data = getIntent();
	                data.putExtra(MiraTixActivity.Extras.LAST_ERROR_MSG.name(), e.getMessage());
	                data.putExtra(MiraTixActivity.Extras.LAST_ERROR_SOURCE.name(), "choose_tour.fetchDB():BackgroundTask - " + e.getClass().getSimpleName());
	                setResult(RESULT_CANCELED, data);					
					CareSmartActivity.unhandledError(e);
				}
				
				return result;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				String msg = "[Tourlist] [download] ";
				int errorLevel = Log.INFO;
				if (success) {
					msg += "[success]";
					// Only a successful download reloads the list.
					refreshContent();
				} else {
					msg+= "[failed]";
					errorLevel = Log.ERROR;
				}
				MiraTixMessages.alert(msg, errorLevel);								
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog.setMessage(MiraTixMessages.get("download [Tourlist]"));
			}
		};			
		// The application context becomes args[0], the Context handed to fetchTourDBfromJSONUrl.
		progress.execute(getApplicationContext());
    }     
    
    public boolean onOptionsItemSelected(MenuItem item) {
		// Items the base class handles are left to it, and anything else opens the download
		// prompt, which warns about overwriting unless the database is empty; the method always
		// returns true.
		if (!super.onOptionsItemSelected(item)) {
			DbHelper db = getDB();
			
			if (db.open()) {
				askForDB(db.is_empty());
				db.close();
			} 
			else {
				Log.write(MiraTixMessages.get("could not open [database]"));
			} 
		}
	    return true;
	}
        
    public void onLoadedViewContent() {       	
    	super.onLoadedViewContent();
    }

    @Override
    protected boolean refreshContent(String sqlQuery) {
    	boolean result = false;
    	// Once the user has been asked, the base refresh runs without further checks.
    	if (CareSmartActivity.askedForTourlistDownload) {
    		result = super.refreshContent(sqlQuery);
    	} else {
	    	DbHelper db = getDB();
	    	if (db.open()) {
	    		if (db.is_empty()) {
	    			askForDB(true);
	    		}
	    		else {			
		    		try {
		    			// For example, a database holding only last week's tours counts 0 here and
		    			// shows the overwrite prompt instead of loading the list.
		    			if (countToursToday(db) < 1) {
					        askForDB(false);			    				
		    			}
		    			else {
		    				result = super.refreshContent(sqlQuery);
		    			}
		    		}
		    		catch (Exception e) {
		    			// A failed count is only logged, leaving result false with neither a list
		    			// refresh nor a prompt.
		    			Log.write("choose_tour.refreshContent(): " + MiraTixMessages.get("error while reading todays tours"), Log.VERBOSE);
					}					
		    	}
		    	db.close();
		    }
	    	else {
	    		Log.write("choose_tour.refreshContent(): " + MiraTixMessages.get("could not open [database]"), Log.WARN);
	    	}
    	}
    	return result;
    }
    
    protected int countToursToday(DbHelper db) throws Exception {
		// SQLite's date('now','start of day') gives today's date in UTC, so this counts tours
		// whose beginn_tp compares greater than that value.
		return db.countRecordsFrom("touren WHERE  beginn_tp > date('now','start of day')");
    }
    
	/**
	 * @return id of the saved selection, -1 if no one saved
	 */
    @Override 
	protected long getSavedStateSelection() {
    	long oldSelectedIdTour = -1;
    	try {
    		// A missing extra yields the -1 default.
    		oldSelectedIdTour = getIntent().getIntExtra(MiraTixActivity.Extras.ID_TOUR.name(), -1);
    	}
    	catch (Exception e) {
    		Log.write("ChooseTour.getSavedStateSelection(): keine ID gefunden", Log.WARN);
    	}
		return oldSelectedIdTour;
    }

;}
