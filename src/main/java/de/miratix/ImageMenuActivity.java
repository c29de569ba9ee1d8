/*
 * Runs the main menu for tours and Einsätze. Each grid position either opens a child Activity,
 * runs a background download or export, or hands a result straight to onActivityResult, which then
 * updates tour and Einsatz state. Tour id and tour status live in CareSmartState, while the chosen
 * Einsatz id, its status and the static einsatz object are held here. setTour, setTourStatus,
 * setEinsatz and setEinsatzStatus write these values and the matching rows of the tour database,
 * and statusCorrection then enables or disables menu items from them. startActivityForMenu is the
 * common dispatch point, and choosing, starting, stopping, resetting and exporting a tour each
 * make a round trip through it and onActivityResult. With geotracking enabled, status changes also
 * store a start or end position: first from the last known location, later from a location scan.
 */
package de.miratix;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Menu screen whose position constants serve three purposes: index into the button image tables,
 * index into the activities array, and request code for results coming back through
 * onActivityResult.
 */
@SuppressWarnings("unused")
public class ImageMenuActivity extends ImageListActivity implements MiraTixActivity, _defines_database  {
	/**
	 * Position 0 is both the tour-selection grid slot and the request code under which its result
	 * returns.
	 */
	private static final int CHOOSE_TOUR = 0;

    /**
     * Local copy of the tour status. isTourStatus reads CareSmartState instead, and setTourStatus
     * and restoreTourState write both.
     */
    private TourStatus tourStatus = TourStatus.NOT_CHOOSEN;
    /**
     * Only read by the statusCorrection log line. getTourId takes the tour id from CareSmartState.
     */
    @Deprecated
    private int tourId = -1;
    /**
     * -1 means no Einsatz is chosen. setEinsatz sets it and restoreTourState clears it when the
     * tour database holds no chosen Einsatz.
     */
    private int einsatzId = -1;
    /**
     * Drives which menu items statusCorrection enables. It is updated only after setEinsatzStatus
     * succeeds or when restoreTourState reads the stored value.
     */
    private EinsatzStatus einsatzStatus = EinsatzStatus.PLANNED;

    /**
     * Public so other classes can refer to the effort position; its activities entry is
     * "choose_effort".
     */
    public static final int CHOOSE_EFFORT = 6;
    private static final int CHOOSE_EINSATZ = 5;
	private static final int CHOOSE_VEHICLE = 1;
	private static final int TOUR_INFO = 2;
	private static final int START_TOUR = 3;
	private static final int RESET = 4;
	private static final int EXPORT = 8;
	private static final int LOGOUT = 8;
    private static final int SHOW_ROUTE = 7;
	private static final int STOP_TOUR = 9;
	private static final int DO_LOGIN = 100;

	/**
	 * Request code outside the grid positions. It routes the tour download task and its result,
	 * and has no entry in activities, so it never opens an Activity.
	 */
	private static final int DOWNLOAD_TOUR = 200;

	/**
	 * Static, so it outlives this instance. setEinsatz replaces it, startActivityForMenu sends it
	 * as EINSATZ_OBJECT, and restoreTourState sets it to null when no Einsatz is chosen.
	 */
	public static CareSmartDb_Einsatz einsatz = null;
	/**
	 * Activity-Namen je Menueposition, null = keine Activity an dieser Position
	 */
	private static String[] activities = {
		"choose_tour",
		"choose_vehicle",
		"tour_info",
		null,
		null,
		"choose_einsatz",
		"choose_effort",
        "show_route",
		null
	};

	/**
	 * Without a WHERE clause this copies planned into actual counts for every effort row.
	 * resetEinsatz appends a filter when it gets an Einsatz id.
	 */
	private static final String QUERY_RESET_EFFORT = "UPDATE einsaetze_leistungen "
			+ " SET `ist_anzahl_el` = `soll_anzahl_el`";
	/**
	 * The first %s takes a SET clause, the second an optional condition ending in OR, and %d the
	 * Einsatz id. With an id of 42 and no extra condition the filter reads WHERE `id_te` = 42.
	 */
	private static final String QUERY_UPDATE_EINSATZE = "UPDATE `einsaetze` "
			+ " %s "
			+ " WHERE %s  "
			+ "  `id_te` = %d";

    /**
     * Loads saved state, refuses to run without a user id, registers this instance as current,
     * builds the buttons and then clears any tour. If a step throws, the activity returns
     * RESULT_CANCELED with error extras to its caller and finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CareSmartState.loadFrom(this);
		boolean hasError = true;
		String errorMsg = null;
		Integer errorCode = null;
		try {
			// A user id of -1 means nobody is logged in. The 401 code reaches the caller in
			// LAST_ERROR_CODE through the catch below.
			if(CareSmartActivity.getUserId(getIntent()) == -1) { // -> goBack
				throw new MiraTixHttpException("invalid userid", HttpURLConnection.HTTP_UNAUTHORIZED);
			}

            // Both the CareSmartActivity static and this class's own static point here, so
            // getCurrentEinsatz and other screens reach this instance. onDestroy clears both.
            CareSmartActivity.currentEinsatz = this;
            currentEinsatz = this;
			onLoadedViewContent();
            // setTour(-1) skips its keep-existing branch because the id is -1. It stores an empty
            // tour and calls setTourStatus(NOT_CHOOSEN), so every new menu starts with no tour
            // chosen.
            setTour(-1);

			hasError = false;
		} catch(MiraTixException e) {
			errorMsg = e.getMessage();
			errorCode = e.getErrorCode();
		} catch(Exception e) {
            // Log.write returns the message text, which becomes LAST_ERROR_MSG. The stack trace is
            // written only when the release status is not DEBUG.
            errorMsg = Log.write(e);
            if(release_Status != _defines.ReleaseStatus.DEBUG)
                Log.write(Log.getStackTraceString(e), Log.ERROR);
		}
		// hasError is only cleared after every step succeeded. Any exception returns
		// RESULT_CANCELED and the LAST_ERROR extras to the caller and finishes. An error code is
		// only present for MiraTixException.
		if(hasError) {
			Intent data = getIntent();
			if(errorMsg != null)
				data.putExtra(Extras.LAST_ERROR_MSG.name(), errorMsg);
			if(errorCode != null)
				data.putExtra(Extras.LAST_ERROR_CODE.name(), errorCode);
			data.putExtra(Extras.LAST_ERROR_SOURCE.name(), "ImageMenuActivity.onCreate()");
			setResult(RESULT_CANCELED, data);
			finish();
		}
	}
	/**
	 * Stores the tour id as an extra next to the shared state so both survive a recreation of the
	 * activity.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(Extras.ID_TOUR.name(), getTourId());
		CareSmartState.saveTo(outState);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onResume () {
		super.onResume();
	}
    /**
     * State is reloaded before restoreTourState because that method reads the tour id from
     * CareSmartState. statusCorrection then refreshes the enabled items to match.
     */
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        CareSmartState.loadFrom(savedInstanceState);

        restoreTourState();
        statusCorrection();
	}
    /**
     * Each row is an active and inactive image pair for the position with the same index. Ten rows
     * cover positions 0 to 9, so the row order must follow the position constants.
     */
    @Override
	protected void initButtons() throws MiraTixException {
        int[][] ButtonsAndroid_Classic = {
				
				{R.drawable.menu_tour_waehlen, R.drawable.menu_tour_waehlen_inaktiv},
				{R.drawable.menu_fahrzeug_waehlen, R.drawable.menu_fahrzeug_waehlen_inaktiv},
				{R.drawable.menu_tour_info, R.drawable.menu_tour_info_inaktiv},
				{R.drawable.menu_tour_starten, R.drawable.menu_tour_starten_inaktiv},
				{R.drawable.menu_zuruecksetzen, R.drawable.menu_zuruecksetzen_inaktiv},
				{R.drawable.menu_tour_einsatz_waehlen, R.drawable.menu_tour_einsatz_waehlen_inaktiv},
				{R.drawable.menu_tour_aktueller_einsatz, R.drawable.menu_tour_aktueller_einsatz_inaktiv},
		        {R.drawable.menu_route_anzeigen, R.drawable.menu_route_anzeigen_inaktiv},
		        {R.drawable.menu_logout, R.drawable.menu_logout_inaktiv},
				{R.drawable.menu_tour_stoppen, R.drawable.menu_tour_stoppen_inaktiv}
		};

        int[][] ButtonsAndroid_ios = {

                {R.drawable.menu_btn_bg_tour_waehlen, R.drawable.menu_btn_bg_tour_waehlen_inaktiv},
                {R.drawable.menu_btn_bg_fahrzeug_waehlen, R.drawable.menu_btn_bg_fahrzeug_waehlen_inaktiv},
                {R.drawable.menu_btn_bg_tour_info, R.drawable.menu_btn_bg_tour_info_inaktiv},
                {R.drawable.menu_btn_bg_tour_starten, R.drawable.menu_btn_bg_tour_starten_inaktiv},
                {R.drawable.menu_btn_bg_zuruecksetzen, R.drawable.menu_btn_bg_zuruecksetzen_inaktiv},
                {R.drawable.menu_btn_bg_tour_einsatz_waehlen, R.drawable.menu_btn_bg_tour_einsatz_waehlen_inaktiv},
                {R.drawable.menu_btn_bg_tour_aktueller_einsatz, R.drawable.menu_btn_bg_tour_aktueller_einsatz_inaktiv},
                {R.drawable.menu_btn_bg_route_anzeigen, R.drawable.menu_btn_bg_route_anzeigen_inaktiv},
                {R.drawable.menu_btn_bg_export, R.drawable.menu_btn_bg_export_inaktiv},
                {R.drawable.menu_btn_bg_tour_stoppen, R.drawable.menu_btn_bg_tour_stoppen_inaktiv}
        };


        int[][] ButtonsAndroid;
        // The default_design setting picks between the two Android image sets. Rows of both tables
        // are aligned by position.
        if(_defines.debug.default_design == _defines.config_options.design.CLASSIC)
            ButtonsAndroid = ButtonsAndroid_Classic;
        else
            ButtonsAndroid = ButtonsAndroid_ios;

		int[][] ButtonsBlackberry = {
				
				{R.drawable.menu_tour_waehlen_bb, R.drawable.menu_tour_waehlen_inaktiv_bb},
				{R.drawable.menu_fahrzeug_waehlen_bb, R.drawable.menu_fahrzeug_waehlen_inaktiv_bb},
				{R.drawable.menu_tour_info_bb, R.drawable.menu_tour_info_inaktiv_bb},
				{R.drawable.menu_tour_starten_bb, R.drawable.menu_tour_starten_inaktiv_bb},
				{R.drawable.menu_zuruecksetzen_bb, R.drawable.menu_zuruecksetzen_inaktiv_bb},
				{R.drawable.menu_tour_einsatz_waehlen_bb, R.drawable.menu_tour_einsatz_waehlen_inaktiv_bb},
				{R.drawable.menu_tour_aktueller_einsatz_bb, R.drawable.menu_tour_aktueller_einsatz_inaktiv_bb},
		        {R.drawable.menu_route_anzeigen_bb, R.drawable.menu_route_anzeigen_inaktiv_bb},
		        {R.drawable.menu_logout_bb, R.drawable.menu_logout_inaktiv_bb},
				{R.drawable.menu_tour_stoppen_bb, R.drawable.menu_tour_stoppen_inaktiv_bb}
		};

		// Android targets take the design table chosen above, and any other targetOs value gets
		// the _bb table. The images are set before super.initButtons runs.
		setImgIds(targetOs != _defines.os.BLACKBERRY ? ButtonsAndroid : ButtonsBlackberry);
		
		super.initButtons();
	}

    /**
     * Turns a click into a startActivityForMenu call for the same position. RESET, EXPORT and
     * STOP_TOUR may first show a confirmation dialog and return, and the dialog buttons continue
     * the flow later.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v,
        final int position, long id) {
		super.onItemClick(parent, v, position, id);

		// RESULT_FIRST_USER opens the Activity for the position and RESULT_BACKGROUND_PROGRESS
		// runs a background task. Any other code, such as RESULT_OK or RESULT_CANCELED, goes
		// straight to onActivityResult without opening anything.
		int ActivityResult = RESULT_FIRST_USER;
		// Copy of the launch Intent, so extras added for this click are not written onto
		// getIntent() until startActivityForMenu merges them.
		final Intent extras = new Intent(getIntent());

        switch (position) {
		case CHOOSE_VEHICLE : break;
        case SHOW_ROUTE  : // 7
            // The route screen gets the tour's travel mode, read from the tour database, as an
            // extra.
            TravelMode mode = new Db_Tour(getTourId()).getTravelMode();
            extras.putExtra(Extras.TRAVEL_MODE.name(),  mode);
            break;
        case CHOOSE_TOUR : break;
		// START_TOUR opens no Activity. With RESULT_OK, onActivityResult sets the tour to STARTED
		// immediately.
		case START_TOUR : ActivityResult = RESULT_OK; break;
		// Allowed only once the tour or the current Einsatz is STOPPED. A stopped tour takes
		// precedence, so with both stopped the whole tour is reset.
		case RESET : // ruft nicht eine Activity, sondern direkt onActivityResult() auf
			if(isTourStatus(TourStatus.STOPPED) || einsatzStatus == EinsatzStatus.STOPPED) {
				String resetWhat;
				if(isTourStatus(TourStatus.STOPPED))
					resetWhat = "Tour";
				else
					resetWhat = "Einsatz";

				// onActivityResult reads RESET_ITEM to name the reset object in its success or
				// failure message.
				extras.putExtra(Extras.RESET_ITEM.name(),  resetWhat);
				Log.write("Status: Tour=" + tourStatus + " - Einsatz=" + einsatzStatus);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				String title = MiraTixMessages.get("Do you like to reset selected " + resetWhat) + "?";
				Log.write(title);
				alertDialogBuilder.setTitle(title);
				String message = MiraTixMessages.get("current [" + resetWhat + "]data will be lost") + "!";
                alertDialogBuilder.setIcon(CareSmartApplication.getIcon("dialog_alert"));
				Log.write(message);
				alertDialogBuilder.setMessage(message);
				// On yes, a stopped tour runs resetTour and otherwise resetEinsatz for the current
				// Einsatz id. The boolean outcome becomes RESULT_OK or RESULT_CANCELED for the
				// RESET case in onActivityResult.
				alertDialogBuilder.setPositiveButton(MiraTixMessages.get("alert_button_yes"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Boolean resetSuccess = false;
										if(isTourStatus(TourStatus.STOPPED))
											resetSuccess = resetTour();
										else
											resetSuccess = resetEinsatz(getEinsatz());

										if(resetSuccess)
											onActivityResult(position, RESULT_OK, extras);
										else
											onActivityResult(position, RESULT_CANCELED, extras);
									}
								});

				alertDialogBuilder.setNegativeButton(MiraTixMessages.get("alert_button_no"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
										// A declined reset is reported as RESULT_CANCELED, so the
										// RESET case shows the failed message.
										onActivityResult(position, RESULT_CANCELED, extras);
									}
								});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
				return;
			}
			// Neither tour nor Einsatz is stopped: only an alert appears, and no result reaches
			// onActivityResult.
			MiraTixMessages.alert("invalid [TourStatus] [reset] not possible", Log.ERROR);
			return; // kein Standardverhalten!
		case TOUR_INFO : break;
		// With a tour chosen, the export runs only after confirmation, as a background task whose
		// result returns under EXPORT. Declining does nothing else.
		case EXPORT :
			if(getTourId() != -1) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				String message = MiraTixMessages.get("[sync] [data]") + "?";
				Log.write(message);
				alertDialogBuilder.setMessage(message);
				alertDialogBuilder.setPositiveButton(MiraTixMessages.get("alert_button_yes"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											// The EXPORT background task reports back under the
											// same position.
											startActivityForMenu(position, RESULT_BACKGROUND_PROGRESS, extras);
										} catch(Exception e) {
											CareSmartActivity.unhandledError(e);
										}
									}
								});

				alertDialogBuilder.setNegativeButton(MiraTixMessages.get("alert_button_no"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
				return;
			} else {
				// Without a tour the export goes to onActivityResult as a failed export.
				ActivityResult = RESULT_CANCELED;
				MiraTixMessages.alert("invalid [TourId], [Export] [abborted]", Log.ERROR);
			}
			break;
        // getPosition maps the start button to STOP_TOUR while the tour is STARTED. Confirming
        // sends RESULT_OK through startActivityForMenu, and declining leaves the tour running.
        case STOP_TOUR :
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            String message = MiraTixMessages.get("[finish] [Tour]") + "?";
            Log.write(message);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setPositiveButton(MiraTixMessages.get("alert_button_yes"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // A confirmed stop goes straight to setTourStatus(STOPPED) through
                        // onActivityResult.
                        startActivityForMenu(position, RESULT_OK, extras);
                    } catch(Exception e) {
                        CareSmartActivity.unhandledError(e);
                    }
                }
            });

            alertDialogBuilder.setNegativeButton(MiraTixMessages.get("alert_button_no"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            return;
		default:
			break;
		}
		// Cases without a return arrive here. With RESULT_FIRST_USER the class comes from
		// activities, and a failure such as a position without an Activity is only logged.
		try {
            startActivityForMenu(position, ActivityResult, extras);
		} catch (Exception e) {
			Log.write(e);
		}
	}

	/**
	 * Reset with no Einsatz id. The effort delete and update then cover every Einsatz, and the
	 * Einsatz update also matches every row that has a begin time.
	 */
	private boolean resetEinsatz() {
		return resetEinsatz(null);
	}

	/**
	 * Puts one Einsatz (or all, see above) back to its planned state in three statements on the
	 * tour database. Only the last statement decides the result; failures of the first two are
	 * logged as warnings.
	 */
	private boolean resetEinsatz(Integer resetEinsatzId) {
		logMethodCall("resetEinsatz(" + resetEinsatzId + ")");
		// The trailing OR joins the id filter in QUERY_UPDATE_EINSATZE, so without an id any
		// started Einsatz also matches.
		String extraCondition = resetEinsatzId == null ? "`ist_beginn_ein` IS NOT NULL OR " : "";
		try {
			Db_Tour db = new Db_Tour(getTourId());
			if(db.open()) {
				// Effort rows without a planned count are deleted, then planned counts are copied
				// into actual counts, so the efforts match the plan again.
				String query = "DELETE FROM einsaetze_leistungen WHERE `soll_anzahl_el` IS NULL";
				if(resetEinsatzId != null)
					query += " AND `einsatz_el` = " + resetEinsatzId;
				if(!db.doQuery(query))
					Log.write("resetEinsatz(): DELETE {mobile_leistungen} failed", Log.WARN);

				query = QUERY_RESET_EFFORT;
				if(resetEinsatzId != null)
					query += " WHERE `einsatz_el` = " + resetEinsatzId;
				if(!db.doQuery(query))
					Log.write("resetEinsatz(): UPDATE {leistungen - SET ist -> soll} failed", Log.WARN);

				// Clears every actual and measured value of the Einsatz and sets it to UNLOCKED,
				// so it appears unstarted afterwards.
				String setQuery = "SET   "
                        + "`ist_reihenfolge_ein` = NULL,       "
                        + "`ist_beginn_ein`      = NULL,       "
                        + "`ist_ende_ein`        = NULL,       "
                        + "`ist_km_hin_ein`      = NULL,       "
                        + "`ist_km_zurueck_ein`  = NULL,       "
                        + "`ist_zeitraum_ein`    = NULL,       "
                        + "`ist_ein`             = NULL,       "
                        + "`blutzucker_ein`      = NULL,       "
                        + "`blutdruck_ein`       = NULL,       "
                        + "`puls_ein`            = NULL,       "
                        + "`temperatur_ein`      = NULL,       "
                        + "`gewicht_ein`         = NULL,       "
                        + "`anmerkungen_ein`     = '',       "
                        + "`blutzucker_einheit_ein` = 0,       "
                        + "`sperren_ein`         = " + EinsatzSperrStatus.UNLOCKED.ordinal();
				// For Einsatz 42 this yields UPDATE `einsaetze` SET ... WHERE `id_te` = 42.
				query = String.format(QUERY_UPDATE_EINSATZE, setQuery, extraCondition, resetEinsatzId);
				if(db.doQuery(query)) {
					// Clears the chosen Einsatz in memory and in tourenplan. Its status becomes
					// PLANNED unless it is ALL_FINISHED.
					setEinsatz(-1);
					return true;
				}
			}
		} catch(Exception e) {
			Log.write("resetEinsatz(): " + MiraTixMessages.get("could not reset [Einsatz][database]"), Log.WARN);
			e.printStackTrace();
		}
		return false;
	}

    /**
     * Resets all Einsätze, deletes unplanned Einsätze, returns the tourenplan row to PLANNED and
     * then clears the tour choice. Returns false if the database does not open, the tourenplan
     * update fails or an exception occurs.
     */
    private boolean resetTour() {
        logMethodCall("resetTour()");

		try {
			Db_Tour db = new Db_Tour(getTourId());
			if(db.open()) {
				// A failed Einsatz reset only warns, and the tour reset goes on.
				if(!resetEinsatz()) {
					Log.write("resetTour()->resetEinsatz() failed", Log.WARN);
				}

				// Einsätze without a planned begin are removed completely.
				String query = "DELETE FROM einsaetze "
						+ " WHERE `soll_beginn_ein` IS NULL";
				if(!db.doQuery(query))
					Log.write("resetTour(): DELETE {mobile_einsatze} failed", Log.WARN);

				query = "";
				query += "UPDATE `tourenplan`";
				query += "  SET ";
				query += "    `gewaehlter_einsatz_tp` = 0,";
				query += "    `ist_beginn_tp`         = NULL,";
				query += "    `ist_ende_tp`           = NULL,";
				query += "    `ist_mitarbeiter_tp`    = '',";
				query += "    `ist_einrichtung_tp`    = '',";
				query += "    `ist_fahrzeug_tp`       = 0,";
				query += "    `ist_km_tp`             = NULL,";
				// Stores the ordinal, the same form restoreTourState reads back from status_tp.
				query += "    `status_tp`             = " + TourStatus.PLANNED.ordinal();
				// On this path setTour(-1) stores an empty tour, sets NOT_CHOOSEN and returns
				// true.
				if(db.doQuery(query))
					return setTour(-1);
			}
		} catch(Exception e) {
			Log.write("resetTour(): " + MiraTixMessages.get("could not reset [Tour][database]"), Log.WARN);
		}
        return false;
    }

	@Deprecated
    private void startActivityForMenu(int position) throws MiraTixException {
        startActivityForMenu(position, RESULT_FIRST_USER, null);
    }

    /**
     * Dispatches by ActivityResult. RESULT_FIRST_USER opens the Activity for the position,
     * RESULT_BACKGROUND_PROGRESS starts a task for it, and any other code is handed to
     * onActivityResult as that result, with the position as request code.
     */
    public void startActivityForMenu(int position, int ActivityResult, Intent extras)
            throws MiraTixException {
		try {
            String result = "USER(" + ActivityResult + ")";
            if(ActivityResult == RESULT_CANCELED)
				result = "CANC";
			if(ActivityResult == RESULT_OK)
				result = "OK  ";
			logMethodCall("startActivityForMenu(" + position + ", " + result + ")");
			Intent data;
			// Only RESULT_FIRST_USER builds a new Intent for the class named by the position.
			// Other codes reuse the launch Intent, so the extras written below remain on
			// getIntent().
			if(ActivityResult == RESULT_FIRST_USER) {
                Class<?> ActivityClass = Class.forName(getPackageName() + "." + getActivityClassByPosition(position));
                data = new Intent(this, ActivityClass);
            } else {
                data = getIntent();
            }
            if(extras != null)
                data.replaceExtras(extras);

            data.putExtra(Extras.ID_TOUR.name(),  getTourId());
			// The Einsatz id goes as a String, and the Einsatz object only when an Einsatz is
			// chosen.
			int id = getEinsatz();
			if(id != -1) {
				data.putExtra(Extras.ID_EINSATZ.name(),  Integer.toString(id));
				data.putExtra(Extras.EINSATZ_OBJECT.name(),  einsatz);
			}

			// The tour-selection screen works on the tour list database. Other positions get the
			// tour's own database, but only while a tour is chosen.
			if(position != CHOOSE_TOUR) {
				if(getTourId() != -1) {
					data.putExtra(Extras.BASE_DATABASE.name(),  Db_Tour.getTourDbName(getTourId()));
					data.putExtra(Extras.DATABASE_CLASS.name(),  Db_Tour.class);
				}
			} else {
				data.removeExtra(Extras.BASE_DATABASE.name());
				data.putExtra(Extras.DATABASE_CLASS.name(),  Db_Tourlist.class);
			}

            // 1: Activity starten, 10: Hintergrund-Task, sonst direkt als Ergebnis behandeln
            switch(ActivityResult) {
                // The position is the request code, so the child's result returns to
                // onActivityResult under the same position.
                case RESULT_FIRST_USER : startActivityForResult(data, position); break;
                case RESULT_BACKGROUND_PROGRESS : startBackgroundTask(data, position); break;
                default :
                    onActivityResult(position, ActivityResult, data); 
                    break;
            }

		} catch (MiraTixException e) {
			throw e;
		} catch (ActivityNotFoundException e) {
			throw new MiraTixException("ActivityNotFound: " + e.getMessage());
		} catch (Exception e) {
			throw new MiraTixException("Could not start MenuActivity" + "\n" + Log.getStackTraceString(e));
		}
	}

    /**
     * Builds the task for DOWNLOAD_TOUR or EXPORT and runs it with the Intent and position. Each
     * task's onPostExecute feeds RESULT_OK or RESULT_CANCELED back through startActivityForMenu
     * under that same position.
     */
    private void startBackgroundTask(Intent data, int position) {
		Log.write("BackgroundTask(" + position + ")", Log.DEBUG);
        MiraTixBackgroundTask task = null;
        switch(position) {
            case DOWNLOAD_TOUR : 
                task = new MiraTixBackgroundTask(this) {

                    @Override 
                    protected void onPreExecute() {
                        super.onPreExecute();
						setMessage("[download] [Tour][data]");
                    }
                    
                    @Override
                    protected Integer doInBackground(Object... params) {
                        // params[1] is the position passed to execute below. It is kept so
                        // onPostExecute reports under the right request code.
                        requestCode = (Integer) params[1];
                        publishProgress("[download] [Tour][data]");
                        try {
                            // A true return from the transfer manager is the only way this task
                            // ends with RESULT_OK.
                            if(CareSmartApplication.getTransferManager().fetchTourplanDBfromJSONUrl(activityContext, ImageMenuActivity.this.getTourId())) { 
                                return RESULT_OK;
                            }
                        } catch(MiraTixException e) {
                            // Without a task Intent, the error extras go on the launch Intent, so
                            // handleReturnErrors can read them later.
                            if(this.data == null)
                                this.data = ImageMenuActivity.this.getIntent();
                            this.data.putExtra(Extras.LAST_ERROR_MSG.name(), e.getMessage());
                            this.data.putExtra(Extras.LAST_ERROR_CODE.name(), e.getErrorCode());
                            this.data.putExtra(Extras.LAST_ERROR_SOURCE.name(),  "ImageMenu.BackgroundTask(" + position + ")." + e.getClass().getSimpleName());
                            Log.write(Log.getStackTraceString(e), Log.WARN);
                        } catch (Exception e) {
                            if(this.data == null)
                                this.data = ImageMenuActivity.this.getIntent();
                            this.data.putExtra(Extras.LAST_ERROR_MSG.name(), e.getMessage());
                            this.data.putExtra(Extras.LAST_ERROR_SOURCE.name(),  "ImageMenu.BackgroundTask(" + position + ")." + e.getClass().getSimpleName());
                        }
                        // Reached on a false download result and after either catch.
                        return RESULT_CANCELED;}

                    @Override
                    protected void onPostExecute(Integer result) {
                        super.onPostExecute(result);
                        try {
                            // Routes the download result into the DOWNLOAD_TOUR case of
                            // onActivityResult, which on success sets the title and the CHOOSEN
                            // status.
                            ImageMenuActivity.this.startActivityForMenu(requestCode, result, this.data);
                        } catch (MiraTixException e) {
                            Log.write("MiraTixBackgroundTask(" + requestCode + "): ", e);
                        } catch(Exception e) { CareSmartActivity.unhandledError(e); }
                    }
                }; break;
                case EXPORT : 
                    task = new MiraTixBackgroundTask(this) {

                        @Override 
                        protected void onPreExecute() {
                            super.onPreExecute();
                            setMessage("prepare data for Export");
                        }

                        @Override
                        protected Integer doInBackground(Object... params) {
                            requestCode = (Integer) params[1];
                            publishProgress("prepare data for Export");

                            // Opens the tour's database and serialises it to JSON. A database that
                            // does not open gives RESULT_CANCELED without error extras.
                            Db_Tour db = new Db_Tour(ImageMenuActivity.this.getTourId());
                            if(db.open()) {
                                try {
                                    JSONObject json = db.exportToJson();
                                    
                                    publishProgress("sync data with server");
                                    JSONParser trans = CareSmartApplication.getTransferManager();
                                    if(trans == null) {
                                        this.data.putExtra(Extras.LAST_ERROR_MSG.name(), "getTransferManager() failed");
                                        int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
                                        this.data.putExtra(Extras.LAST_ERROR_SOURCE.name(), "ImageMenu.BackgroundTask(" + position + ")" + line);
                                    } else {
                                        // The tour id travels as a request header, separate from
                                        // the uploaded JSON.
                                        trans.replaceHeader("X-Tour-Id", ImageMenuActivity.this.getTourId());

                                        // im Debug-Modus eingerücktes JSON senden
                                        String sJson;
                                        if(_defines.release_Status == _defines.ReleaseStatus.DEBUG)
                                            sJson = json.toString(2);
                                        else
                                            sJson = json.toString();

                                        // Only a true upload result gives RESULT_OK. A false
                                        // result falls through to RESULT_CANCELED.
                                        if(CareSmartApplication.getTransferManager().uploadFileData(sJson)) {
                                            return RESULT_OK;
                                        }
                                    }
                                } catch(MiraTixException e) {
                                    if(this.data == null)
                                        this.data = ImageMenuActivity.this.getIntent();
                                    Log.write("DB export", e);
                                    Log.write(Log.getStackTraceString(e), Log.ERROR);
                                    this.data.putExtra(Extras.LAST_ERROR_MSG.name(), e.getMessage());
                                    this.data.putExtra(Extras.LAST_ERROR_CODE.name(), e.getErrorCode());
                                    this.data.putExtra(Extras.LAST_ERROR_SOURCE.name(),  "ImageMenu.BackgroundTask(" + position + ")." + e.getClass().getSimpleName());
                                } catch(JSONException e) {
                                    if(this.data == null)
                                        this.data = ImageMenuActivity.this.getIntent();
                                    this.data.putExtra(Extras.LAST_ERROR_MSG.name(), e.getMessage());
                                    this.data.putExtra(Extras.LAST_ERROR_CODE.name(), -1);
                                    this.data.putExtra(Extras.LAST_ERROR_SOURCE.name(),  "ImageMenu.BackgroundTask(" + position + ")." + e.getClass().getSimpleName());
                                } finally {
                                    if(db != null)
                                        db.close();
                                }
                            }
                            return RESULT_CANCELED;
                        }

                        @Override
                        protected void onPostExecute(Integer result) {
                            super.onPostExecute(result);
                            try {
                                // Routes the export result into the EXPORT case of
                                // onActivityResult, which on success removes the tour from the
                                // tour list.
                                ImageMenuActivity.this.startActivityForMenu(requestCode, result, this.data);
                            } catch (MiraTixException e) {
                                Log.write("MiraTixBackgroundTask(" + requestCode + "): ", e);
                            } catch(Exception e) { CareSmartActivity.unhandledError(e); }
                        }
                    }; break;
        }

        // Tasks then always receive an Intent to attach error extras to.
        if(data == null)
            data = getIntent();

        try {
            // The task reads params[0] as the Intent and params[1] as the position. For a position
            // matching neither case, task stays null, and the exception that follows is handled in
            // the catch below.
            task.execute(data, position);
        } catch (Exception e) {
            try {
                // A task that cannot start is reported to onActivityResult as RESULT_CANCELED.
                startActivityForMenu(position, RESULT_CANCELED, data);
            } catch (MiraTixException e1) {
                Log.write("MiraTixBackgroundTask(" + position + "): ", e1);
            } catch(Exception ee) { CareSmartActivity.unhandledError(ee); }

			Log.write(Log.getStackTraceString(e), Log.ERROR);
            data.putExtra(Extras.LAST_ERROR_MSG.name(), e.getMessage());
            data.putExtra(Extras.LAST_ERROR_SOURCE.name(),  "ImageMenu.BackgroundTask(" + position + ")." + e.getClass().getSimpleName());
        }
    
    }

	/**
	 * ermittle Activitynamen nach Position des Menueintrags
	 * @exception MiraTixException
	 */
	private String getActivityClassByPosition(int position) throws MiraTixException {
		try {
			// Example: position 7 gives "show_route" and thus the class
			// MenuItem_show_route_Activity in the app package. Positions 3, 4 and 8 are null and 9
			// lies beyond the array; both cases raise MiraTixException.
			String activity = activities[position];
			// An entry such as "show_route" is wrapped in activity_prefix and activity_suffix to
			// form the class name. startActivityForMenu prefixes that with the package name.
			if(activity == null)
				throw new MiraTixException("No Activity Defined at position: " + position);
			else
				return activity_prefix + activity + activity_suffix;
		}
		catch (ArrayIndexOutOfBoundsException e) {
			throw new MiraTixException("No Activity Defined at position: " + position, e);
		}
	}
	/**
	 * The start button's id gives START_TOUR, or STOP_TOUR while the tour is STARTED, so one slot
	 * toggles between starting and stopping. Other ids use the superclass lookup.
	 */
	@Override
	protected int getPosition(int id) throws ArrayIndexOutOfBoundsException {
		int pos = -1;
		if(id == btnIds[START_TOUR]) {
			pos = START_TOUR;
			if(isTourStatus(TourStatus.STARTED))
				pos = STOP_TOUR;
		} else
		 pos = super.getPosition(id);

		return pos;
	}

	/**
	 * Prüft anhand der Tour-Id ob eine Tour gewählt wurde
	 * @return boolean Auswahlstatus
	 */
	public boolean isTourChoosen() {
		return getTourId() != -1;
	}
	
	/**
	 * synchronisiere States von TourStatus, Status in der dazugehörigen DB
     * und dem UI
	 * @param status
	 */
	public void setTourStatus(TourStatus status) {
		boolean successfulChanged = false;
		logMethodCall("setTourStatus(" + status.name() + ")");

		// NOT_CHOOSEN touches no database and only resets the title.
		if(TourStatus.NOT_CHOOSEN != status) {
			// Query logging is switched off for these updates and the previous level is restored
			// afterwards.
			int previosLevel = DbHelper.queryLogLevel;
			DbHelper.queryLogLevel = -1;
			Db_Tour db = new Db_Tour(getTourId());
			int enableTracking;

			if(db.open()) {
				switch(status) {
				case PLANNED  : /* no break */
				case CHOOSEN  :
					// Fahrzeug aus Soll übernehmen, Status nur aus PLANNED heraus ändern
					String query = "";
					query += "UPDATE `tourenplan`";
					query += "  SET ";
					query += "    `ist_fahrzeug_tp` = CASE WHEN `ist_fahrzeug_tp` IS NULL";
					query += "      THEN `soll_fahrzeug_tp`";
					query += "      ELSE `ist_fahrzeug_tp`";
					query += "    END,";
					query += "    `status_tp` = CASE WHEN `status_tp` = " + TourStatus.PLANNED.ordinal();
					query += "      THEN " + status.ordinal();
					query += "      ELSE `status_tp`";
					query += "    END";

					// The CASE only moves a PLANNED row. On success the status is read back by
					// restoreTourState, so a tour stored as STARTED stays STARTED when CHOOSEN is
					// requested.
					if(db.doQuery(query)) {
						successfulChanged = true;
						status = restoreTourState();
					}
					break;
				// Copies planned staff, facility and kilometres into the actual columns and stamps
				// the begin time. The staff value is then taken from the mitarbeiter row linked to
				// the current user id.
				case STARTED  :

					query = "";
					query += "UPDATE `tourenplan`";
					query += "  SET ";
					query += "    `ist_mitarbeiter_tp` = `soll_mitarbeiter_tp`,";
					query += "    `ist_mitarbeiter_tp` = (SELECT id_ma FROM mitarbeiter WHERE anwender_ma = " + CareSmartState.current.getUserId() + "),";
					query += "    `ist_einrichtung_tp` = `soll_einrichtung_tp`,";
					query += "    `ist_km_tp`          = `soll_km_tp`,";
					query += "    `ist_beginn_tp`      = CURRENT_TIMESTAMP,";
                    // Geotracking defaults to DISABLED when no value is configured.
                    enableTracking = CareSmartApplication.getConfigValue("geotracking", _defines.config_options.geotracking.DISABLED.ordinal());

                    if(enableTracking != _defines.config_options.geotracking.DISABLED.ordinal()) {
                        int tourIdForGeo = getTourId(); // local Variable für AnonymeKlasse 

                        // The scan runs asynchronously. onFinalLocation later writes the final fix
                        // with its own UPDATE, on a new Db_Tour for the captured tour id.
                        DetectLocationTask detectTask = new DetectLocationTask(getApplicationContext());

                        detectTask.setLocationListener(new DetectLocationTask.LocationListener() {
                            @Override
                            public void onBetterLocation(Location newLocation, Location oldLocation) { }
                            @Override
                            public void onFinalLocation(Location finalLocation, long scanTime) {
                                if(finalLocation != null) {

                                    String geoquery = "";
                                    geoquery += "UPDATE `tourenplan`";
                                    geoquery += "  SET ";
                                    geoquery += "    `ist_beginn_longitude_tp`    = " + finalLocation.getLongitude() + ",";
                                    geoquery += "    `ist_beginn_latitude_tp`     = " + finalLocation.getLatitude()  + ",";
                                    // getTime is in milliseconds and the column takes whole
                                    // seconds, so 12,345 ms is stored as 12.
                                    geoquery += "    `ist_beginn_timestamp_tp`    = " + finalLocation.getTime() /1000 + ",";
                                    geoquery += "    `ist_beginn_provider_tp`     = " + DbHelper.QuoteStr(finalLocation.getProvider()) + ",";
                                    geoquery += "    `ist_beginn_genauigkeit_tp`  = " + finalLocation.getAccuracy();

                                    Db_Tour tourDb = new Db_Tour(tourIdForGeo);
                                    if(tourDb.open()) {
                                        tourDb.doQuery(geoquery);
                                    }
                                }
                            }
                        });

                        // Location detection gives up after the scan timeout unless
                        // getQuitCondition ends it earlier.
                        detectTask.setTimeout(_defines.conf_geo.locationScanTimout);
                        // The scan stops at the timeout or earlier once getQuitCondition's
                        // criteria are met.
                        detectTask.setQuitCondition(getQuitCondition());
                        detectTask.execute(_defines.conf_geo.locationProviders);

                        // The last known location goes into this same UPDATE right away. A later
                        // final fix overwrites these columns.
                        Location oldLocation = detectTask.getLastKnownLocation();
                        if(oldLocation != null) {
                            query += "    `ist_beginn_longitude_tp`    = " + oldLocation.getLongitude() + ",";
                            query += "    `ist_beginn_latitude_tp`     = " + oldLocation.getLatitude()  + ",";
                            query += "    `ist_beginn_timestamp_tp`    = " + oldLocation.getTime() /1000 + ",";
                            query += "    `ist_beginn_provider_tp`     = " + DbHelper.QuoteStr(oldLocation.getProvider()) + ",";
                            query += "    `ist_beginn_genauigkeit_tp`  = " + oldLocation.getAccuracy() + ",";
                        }
                    }
					// The status comes last, so every clause added before it ends with a comma.
					query += "    `status_tp` = " + status.ordinal();

					if(db.doQuery(query))
						successfulChanged = true;
					break;
				// Same as STARTED, but for the end columns and the end time.
				case STOPPED   :
					query = "";
					query += "UPDATE `tourenplan`";
					query += "  SET `ist_ende_tp` = CURRENT_TIMESTAMP,";
                    enableTracking = CareSmartApplication.getConfigValue("geotracking", _defines.config_options.geotracking.DISABLED.ordinal());

                    if(enableTracking != _defines.config_options.geotracking.DISABLED.ordinal()) {
                        int tourIdForGeo = getTourId(); // local Variable für AnonymeKlasse 

                        DetectLocationTask detectTask = new DetectLocationTask(getApplicationContext());

                        detectTask.setLocationListener(new DetectLocationTask.LocationListener() {
                            @Override
                            public void onBetterLocation(Location newLocation, Location oldLocation) { }
                            @Override
                            public void onFinalLocation(Location finalLocation, long scanTime) {
                                if(finalLocation != null) {

                                    String geoquery = "";
                                    geoquery += "UPDATE `tourenplan`";
                                    geoquery += "  SET ";
                                    geoquery += "    `ist_ende_longitude_tp`    = " + finalLocation.getLongitude() + ",";
                                    geoquery += "    `ist_ende_latitude_tp`     = " + finalLocation.getLatitude()  + ",";
                                    geoquery += "    `ist_ende_timestamp_tp`    = " + finalLocation.getTime() /1000 + ",";
                                    geoquery += "    `ist_ende_provider_tp`     = " + DbHelper.QuoteStr(finalLocation.getProvider()) + ",";
                                    geoquery += "    `ist_ende_genauigkeit_tp`  = " + finalLocation.getAccuracy();

                                    Db_Tour tourDb = new Db_Tour(tourIdForGeo);
                                    if(tourDb.open()) {
                                        tourDb.doQuery(geoquery);
                                    }
                                }
                            }
                        });

                        detectTask.setTimeout(_defines.conf_geo.locationScanTimout);
                        detectTask.setQuitCondition(getQuitCondition());
                        detectTask.execute(_defines.conf_geo.locationProviders);

                        Location oldLocation = detectTask.getLastKnownLocation();
                        if(oldLocation != null) {
                            query += "    `ist_ende_longitude_tp`    = " + oldLocation.getLongitude() + ",";
                            query += "    `ist_ende_latitude_tp`     = " + oldLocation.getLatitude()  + ",";
                            query += "    `ist_ende_timestamp_tp`    = " + oldLocation.getTime() /1000 + ",";
                            query += "    `ist_ende_provider_tp`     = " + DbHelper.QuoteStr(oldLocation.getProvider()) + ",";
                            query += "    `ist_ende_genauigkeit_tp`  = " + oldLocation.getAccuracy() + ",";
                        }
                    }

					query += "      `status_tp` = " + status.ordinal();

					if(db.doQuery(query))
						successfulChanged = true;
					break;

				default : Log.write(MiraTixMessages.get("Keine Aktion fuer diesen [TourStatus] vorgesehn"), Log.WARN); break;
				}
			}
			DbHelper.queryLogLevel = previosLevel;
		} else {
			// Tour wurde abgewählt
			setTitle(MiraTixMessages.get("menu_title_default"));
			successfulChanged = true;
		}

		// A failed update leaves tourStatus and CareSmartState unchanged and only logs.
		if(!successfulChanged) {
			Log.write(MiraTixMessages.get("error") + ": " + MiraTixMessages.get("could not change [TourStatus] to") + " " + MiraTixMessages.get(status.name()), this);
		}
		else {
			// On success the local field and CareSmartState get the same status. ID_TOUR leaves
			// the launch Intent, and statusCorrection refreshes the items.
			tourStatus = status;
            CareSmartState.getTour().setStatus(status);
            try {
                getIntent().removeExtra(Extras.ID_TOUR.name());
            } catch (Exception e) {
                Log.write("setTourStatus(): could not remove Extra.ID_TOUR", Log.WARN);
            }

			Log.write(MiraTixMessages.get("[TourStatus] [" + status.name() + "]"), this);
			statusCorrection();
		}
	}

    /**
     * Reads the stored status and chosen Einsatz from the tour database and writes the status into
     * both the field and CareSmartState. Without a readable database the status already in
     * CareSmartState is kept.
     */
    private TourStatus restoreTourState() {
		tourStatus = restoreTourState(CareSmartState.getTour().getStatus());
        CareSmartState.getTour().setStatus(tourStatus);
		return tourStatus;
    }

	/**
	 * Returns the given status unchanged when no tour is chosen, when the database does not open
	 * or after a logged exception.
	 */
	private TourStatus restoreTourState(TourStatus status) {
        int tourIdToLoad = getTourId();
        if(tourIdToLoad != -1) {
            try {
                String query = "SELECT `status_tp`, `gewaehlter_einsatz_tp` FROM `tourenplan`";
                Db_Tour db = new Db_Tour(getTourId());
                if(db.open()) {
                    // First tourenplan row. Its values are read by key 0 and 1, in the order of
                    // the SELECT columns.
                    HashMap<Integer, String> tour = db.getData(query).get(0);
                    // status_tp holds the ordinal written by setTourStatus and resetTour.
                    status = TourStatus.getElement(Integer.valueOf(tour.get(0)));
                    String einsatzIdStr = tour.get(1);
                    // The empty value of gewaehlter_einsatz_tp means no Einsatz is selected,
                    // matching what setEinsatz(-1) writes.
                    if(!table_empty.tourplan_currentEinsatz.equals(einsatzIdStr)) {
                        setEinsatz(Integer.valueOf(einsatzIdStr));
                        // The Einsatz status column must hold an EinsatzStatus constant name, or
                        // valueOf throws and the catch below reports it.
                        einsatzStatus = EinsatzStatus.valueOf(db.getString("SELECT " +  table_coloumn.einsatz_status + " FROM `einsaetze` WHERE `id_te` = " + einsatzIdStr));
                    } else {
                        // No Einsatz chosen: extras, id, object, shared state and status are all
                        // cleared together.
                        getIntent().removeExtra(Extras.ID_EINSATZ.name());
                        getIntent().removeExtra(Extras.EINSATZ_OBJECT.name());
                        einsatzId = -1;
                        einsatz = null;
                        CareSmartState.getTour().setEinsatz(-1);
                        einsatzStatus = EinsatzStatus.PLANNED;
                    }
                }
            } catch(Exception e) {
                Log.write("restoreTourState(): DB Query failed or DB could was not opened", Log.ERROR);
                CareSmartActivity.unhandledError(e);
            }
        }
		return status;
	}

	/**
	 * Prüft den Tourstatus
	 */
	public boolean isTourStatus(TourStatus status) {
		return CareSmartState.getTour().getStatus() == status;
	}

    /**
     * The same non -1 id keeps the current tour. Otherwise the tour is replaced: -1 marks it
     * NOT_CHOOSEN, and a new id starts a download, first asking for confirmation when a database
     * already exists. Returns false only when a download without a dialog cannot be started.
     */
    private boolean setTour(int id) {
        boolean result = true;

		if(id == getTourId() && id != -1) {
			Log.write(MiraTixMessages.get("keep existing [Tour]"), this);
		}
		else {
			CareSmartState.setTour(new CareSmartDb_Tour(id));

			if(getTourId() == -1) { // Tourwahl wurde aufgehoben
				setTourStatus(MiraTixActivity.TourStatus.NOT_CHOOSEN);
			}
			else { // neue Tour ausgewählt
				// Downloads run as a background task, and their result returns under
				// DOWNLOAD_TOUR.
				int action = RESULT_BACKGROUND_PROGRESS; // Download als Hintergrund-Task
				boolean dbExists = false;
				try {
					// A failed check leaves dbExists false, so the tour is downloaded without
					// asking.
					if(!Db_Tour.getInstance(getTourId()).is_empty())
						dbExists = true;
					else
						Log.write(MiraTixMessages.get("no [Tour][database] found in [file system]"), Log.VERBOSE);
				} catch(Exception e) {
					Log.write("setTour(): " + MiraTixMessages.get("could not check [Tour][database] status"), Log.WARN);
				}

				if(dbExists) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
					String title = MiraTixMessages.get("Refresh [Tour]") + "?";
					Log.write(title);
					alertDialogBuilder.setTitle(title);
					String message = MiraTixMessages.get("info_overwrite_tour") + "!";
					Log.write(message);
					alertDialogBuilder.setMessage(message);
                    alertDialogBuilder.setIcon(CareSmartApplication.getIcon("dialog_alert"));
					alertDialogBuilder.setPositiveButton(MiraTixMessages.get("alert_button_yes"), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent data = getIntent();
											try {
												// Yes replaces the local database with a fresh
												// download.
												startActivityForMenu(DOWNLOAD_TOUR, RESULT_BACKGROUND_PROGRESS, data);
											} catch(MiraTixException e) {
												try {
													data.putExtra(Extras.LAST_ERROR_MSG.name(),  "could not start [Tour][download]");
													data.putExtra(Extras.LAST_ERROR_SOURCE.name(),  "setTour()");
													// A download that cannot start is reported as
													// RESULT_CANCELED, and the DOWNLOAD_TOUR case then
													// clears the tour.
													startActivityForMenu(DOWNLOAD_TOUR, RESULT_CANCELED, data);
												} catch (Exception unhandled) {
													CareSmartActivity.unhandledError(unhandled);
												}
											} catch(Exception unhandled) {
												CareSmartActivity.unhandledError(unhandled);
											}
										}
									});

					alertDialogBuilder.setNegativeButton(MiraTixMessages.get("alert_button_no"), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
											try {
												// No keeps the existing database. RESULT_OK goes
												// through the DOWNLOAD_TOUR success path, which sets
												// the title and CHOOSEN.
												startActivityForMenu(DOWNLOAD_TOUR, RESULT_OK, getIntent()); // Aktualisieren abgebrochen
											} catch (Exception unhandled) {
												CareSmartActivity.unhandledError(unhandled);
											}
										}
									});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} else { // DB nicht vorhanden
					try {
						startActivityForMenu(DOWNLOAD_TOUR, action, getIntent());
					} catch (MiraTixException e) {
						MiraTixMessages.alert("could not start [Tour][download]", Log.ERROR);
                        result = false;
					}
				}
			}
		}
        return result;
    }

	/**
	 * getter methode für Einsatz ID
     * @return int einsatzId
	 */
	public int getEinsatz() {
		return einsatzId;
	}

	/**
	 * getter methode für die Id der aktuellen Tour
	 * @return int tourId
	 */
	public int getTourId() {
		// The id comes from the shared state, so it is -1 after setTour(-1).
		return CareSmartState.getTour().getId();
	}
    
	/**
	 * Setzt den gewählten Einsatz und speichert ihn in der Tour-DB
	 * @param id Einsatz-Id, -1 für keinen Einsatz
	 */
	public void setEinsatz(int id) {
		// The same non -1 id is kept with no database write. Any other id, -1 included, replaces
		// the Einsatz and updates tourenplan.
		if(id == einsatzId && id != -1) {
			Log.write(MiraTixMessages.get("keep existing [Einsatz]"), this);
		}
		else {
			einsatzId = id;
			// The object is created even for -1, so setEinsatzStatus below can update it.
			einsatz = new CareSmartDb_Einsatz(id);
            CareSmartState.getTour().setEinsatz(einsatz);
			getIntent().putExtra(Extras.ID_EINSATZ.name(),  einsatzId);
			Log.write("setEinsatz(" + einsatzId+ ")");

			String query;
			if(einsatzId != -1) {
				// A chosen Einsatz gets CHOOSEN, which gives it order number 1 if it has none yet.
				setEinsatzStatus(EinsatzStatus.CHOOSEN);
				query = _defines_database.query.tourplan_set_currentEinsatz;
				query = String.format(query, String.valueOf(einsatzId));
			}
			else {
				// An ALL_FINISHED status survives clearing the choice, so statusCorrection keeps
				// the route item disabled.
				if(getEinsatzStatus() != EinsatzStatus.ALL_FINISHED)
					setEinsatzStatus(EinsatzStatus.PLANNED);
				query = _defines_database.query.tourplan_set_currentEinsatz;
				// The table_empty marker is what restoreTourState compares against to detect that
				// no Einsatz is chosen.
				query = String.format(query, table_empty.tourplan_currentEinsatz);
			}
			try {
				Db_Tour db = new Db_Tour(getTourId());
				if(db.open()) {
					if(!db.doQuery(query))
						throw new MiraTixException("[update] [choosen] [Einsatz] [failed]");
				}
			} catch(Exception e) {
				Log.write("setEinsatz(): DB Update failed", Log.ERROR);
				CareSmartActivity.unhandledError(e);
			}
		}
	}
	
	/**
	 * Writes the Einsatz status into the einsaetze row of the current Einsatz. PLANNED and
	 * ALL_FINISHED only remove the Einsatz extras. On success the field and the einsatz object are
	 * updated, and statusCorrection runs in every case.
	 */
	@SuppressWarnings("incomplete-switch")
	protected void setEinsatzStatus(EinsatzStatus status) {
		boolean successfulChanged = false;
		String query = null;
		String where = "";
		switch(status) {
			case PLANNED:
			case ALL_FINISHED:
				query = null;
				getIntent().removeExtra(Extras.ID_EINSATZ.name());
				getIntent().removeExtra(Extras.EINSATZ_OBJECT.name());
				successfulChanged = true;
				break;
			case CHOOSEN :
				query = "";
				query += "UPDATE einsaetze";
				// Sets the order only while it is still NULL, so choosing an Einsatz again keeps
				// an order set earlier.
				query += "  SET   `ist_reihenfolge_ein` = 1";
				where += "  WHERE `ist_reihenfolge_ein` IS NULL";
				where += "    AND `id_te` = %d";
				break;
			case STARTED :
				query = "";
				query += "UPDATE einsaetze";
				query += "  SET `ist_ein` = 1,";
				query += "      `ist_km_hin_ein`      = `soll_km_hin_ein`,";
				query += "      `ist_km_zurueck_ein`  = `soll_km_zurueck_ein`,";
				query += "      `ist_zeitraum_ein`    = `soll_zeitraum_ein`,";
				// A started Einsatz gets the next order after the highest in the table: with a
				// maximum of 3 it gets 4.
				query += "      `ist_reihenfolge_ein` = (SELECT MAX(`ist_reihenfolge_ein`)+1 FROM einsaetze),";
				query += "      `ist_beginn_ein`      = CURRENT_TIMESTAMP";

				where += "  WHERE `id_te` = %d";
				break;
			case STOPPED :
				query = "";
				query += "UPDATE einsaetze";
				query += "  SET ";
				query += "      `ist_ende_ein` = CURRENT_TIMESTAMP";
				
				where += "  WHERE `id_te` = %d";
				break;
			default : Log.write(MiraTixMessages.get("Keine Aktion fuer diesen [EinsatzStatus] vorgesehn"), Log.WARN); break;
		}

		// Only start and stop record a position. The prefix picks the columns, so STARTED writes
		// ist_beginn_longitude_ein and STOPPED writes ist_ende_longitude_ein.
		if(status == EinsatzStatus.STARTED || status == EinsatzStatus.STOPPED) {
            int enableTracking = CareSmartApplication.getConfigValue("geotracking", _defines.config_options.geotracking.DISABLED.ordinal());

            if(enableTracking != _defines.config_options.geotracking.DISABLED.ordinal()) {
                String s;
                // Captured now, so the later UPDATE targets the Einsatz that was current when the
                // scan began.
                int geoEinsatzId = getEinsatz(); // local Variable für AnonymeKlasse 

                if(status == EinsatzStatus.STARTED)
                    s= "ist_beginn_";
                else
                    s = "ist_ende_";

                final String tablePrefix = s; // local Variable für AnonymeKlasse 
                int tourIdForGeo = getTourId(); // local Variable für AnonymeKlasse 

                DetectLocationTask detectTask = new DetectLocationTask(getApplicationContext());

                detectTask.setLocationListener(new DetectLocationTask.LocationListener() {
                    @Override
                    public void onBetterLocation(Location newLocation, Location oldLocation) { }
                    @Override
                    public void onFinalLocation(Location finalLocation, long scanTime) {
                        if(finalLocation != null) {

                            String geoquery = "";
                            geoquery += "UPDATE `einsaetze`";
                            geoquery += "  SET ";
                            geoquery += "    `" + tablePrefix + "longitude_ein`    = " + finalLocation.getLongitude() + ",";
                            geoquery += "    `" + tablePrefix + "latitude_ein`     = " + finalLocation.getLatitude()  + ",";
                            geoquery += "    `" + tablePrefix + "timestamp_ein`    = " + finalLocation.getTime() /1000 + ",";
                            geoquery += "    `" + tablePrefix + "provider_ein`     = " + DbHelper.QuoteStr(finalLocation.getProvider()) + ",";
                            geoquery += "    `" + tablePrefix + "genauigkeit_ein`  = " + finalLocation.getAccuracy();
                            geoquery += "  WHERE `id_te` = " + geoEinsatzId;

                            Db_Tour tourDb = new Db_Tour(tourIdForGeo);
                            if(tourDb.open()) {
                                tourDb.doQuery(geoquery);
                            }
                        }
                    }
                });

                detectTask.setTimeout(_defines.conf_geo.locationScanTimout);
                detectTask.setQuitCondition(getQuitCondition());
                detectTask.execute(_defines.conf_geo.locationProviders);

                Location oldLocation = detectTask.getLastKnownLocation();
                if(oldLocation != null) {
                    // The clause starts with a comma because the SET list above ends without one.
                    // It is appended before where, so the WHERE clause stays last.
                    query += ",    `" + s + "longitude_ein`    = " + oldLocation.getLongitude() + ",";
                    query += "     `" + s + "latitude_ein`     = " + oldLocation.getLatitude()  + ",";
                    query += "     `" + s + "timestamp_ein`    = " + oldLocation.getTime() /1000 + ",";
                    query += "     `" + s + "provider_ein`     = " + DbHelper.QuoteStr(oldLocation.getProvider()) + ",";
                    query += "     `" + s + "genauigkeit_ein`  = " + oldLocation.getAccuracy();
                }
            }
		}
		if(query != null) {
			int previosLevel = DbHelper.queryLogLevel;
			DbHelper.queryLogLevel = -1;
			// The %d in where takes getEinsatz(): for Einsatz 17 the clause reads WHERE `id_te` =
			// 17.
			query = String.format(query + where, getEinsatz());
			Db_Tour db = new Db_Tour(getTourId());
			if(db.open()) {
				if(db.doQuery(query))
					successfulChanged = true;
			}
			DbHelper.queryLogLevel = previosLevel;
		}
		if(!successfulChanged) {
			Log.write(MiraTixMessages.get("error") + ": " + MiraTixMessages.get("could not change [EinsatzStatus] to ") + " " + MiraTixMessages.get(status.name()), this);
		}
		else {
			// einsatz is assigned in setEinsatz before that method calls this one, so the object
			// matches einsatzId.
			einsatzStatus = status;
			einsatz.setStatus(status);
			MiraTixMessages.alert("[EinsatzStatus] [" + status.name() + "]", Log.INFO);
		}
		// Runs even after a failed change, so the items always match the current fields.
		statusCorrection();
	}

	protected EinsatzStatus getEinsatzStatus() {
		return einsatzStatus;
	}

    /**
     * Handles both real child results and the direct calls from startActivityForMenu and the
     * dialogs. The request code is the menu position, or DOWNLOAD_TOUR.
     */
    @SuppressWarnings("incomplete-switch")
    @Override
	protected void onActivityResult(int menuItem, int resultCode, Intent data) {
		// RESULT_QUIT_APP is the result code that quitApp sets. Receiving it from a child makes this activity
		// quit with the same code, which passes it on to its own caller.
		if(resultCode == RESULT_QUIT_APP) { // Anwendung beenden
			String result = "USER(" + resultCode + ")";
			if(resultCode == RESULT_CANCELED)
				result = "CANC";
			if(resultCode == RESULT_OK)
				result = "OK  ";

			logMethodCall("onActivityResult(" + " " + menuItem + " - " + result + ")" + (resultCode == RESULT_QUIT_APP ? " --> EXIT" : ""));
			quitApp();
		}
        else {
			// Any result other than RESULT_QUIT_APP is first passed to the superclass, then
			// handled by position.
			super.onActivityResult(menuItem, resultCode, data);
            if(data == null) {
                Log.write(MiraTixMessages.get("onActivityResult: no return data in ActivityResult"), Log.WARN);
            } else {
			    _DebugActivity.showExtras(data, "Result");
            }
			switch(menuItem) {
				case CHOOSE_TOUR :
					// The tour is set, or cleared when there is no id, before the result is
					// checked. A failure other than Bad Gateway finishes this activity, and the
					// caller handles the error. Without result data no tour is chosen.
					setTour(data != null ? data.getIntExtra("id", -1) : -1);
					// handleReturnErrors returns true only for Bad Gateway, so that error keeps
					// the menu open.
					if(!(resultCode == RESULT_OK || handleReturnErrors(menuItem, data))) {
						setResult(RESULT_CANCELED, data); // Fehlerbehandlung im Login
						finish();
					}

					break;
				case CHOOSE_VEHICLE:
					if(resultCode == RESULT_OK) {
						// An id of -1 in the result means no vehicle was chosen. Both outcomes are
						// only logged.
						if(data.getIntExtra("id", -1) != -1) {
							Log.write(MiraTixMessages.get("[Vehicle] [" + TourStatus.CHOOSEN + "]"), this);
						}
						else {
							Log.write(MiraTixMessages.get("[Vehicle] [" + TourStatus.NOT_CHOOSEN + "]"), this);
						}
					} else handleReturnErrors(menuItem, data);
					
					break;
				case START_TOUR :
					if(resultCode == RESULT_OK) {
						// A started tour comes from the START_TOUR click, which sends RESULT_OK
						// without opening an Activity.
						setTourStatus(TourStatus.STARTED);
					}
                    else 
                        handleReturnErrors(menuItem, data);
					break;
				case RESET :
					try {
						// RESET_ITEM is removed after use, so the next reset result does not carry
						// a stale value.
						String resetWhat = data.getStringExtra(Extras.RESET_ITEM.name());
						if(resultCode == RESULT_OK)
							MiraTixMessages.alert("reseting [" + resetWhat + "] [successful]", Log.INFO);
						else
							MiraTixMessages.alert("reseting [" + resetWhat + "] [failed]", Log.ERROR);

						data.removeExtra(Extras.RESET_ITEM.name());
					} catch(Exception unhandled) {
						CareSmartActivity.unhandledError(unhandled);}
					break;
				case CHOOSE_EINSATZ:
					if(resultCode == RESULT_OK) {
						// The chosen Einsatz id comes back in the "id" extra, and setEinsatz marks
						// it CHOOSEN.
						setEinsatz(data.getIntExtra("id", -1));
					} else handleReturnErrors(menuItem, data);
					break;
				case STOP_TOUR:
					if(resultCode == RESULT_OK)
						setTourStatus(TourStatus.STOPPED);
                    else 
                        handleReturnErrors(menuItem, data);
                    break;
				case EXPORT :
					if(resultCode == RESULT_OK) {
                        MiraTixMessages.alert("[Export] [successful]", Log.INFO);
    
						// The tour database is closed before the tour list entry is deleted and
						// the tour choice is cleared.
						DbHelper.closeDb(getTourId());
						boolean removeTour = true;
						if(removeTour) {
							Db_Tourlist tourListDb = new Db_Tourlist();
							if(tourListDb.open())
								try {
									// touren_Delete_tour is formatted with the exported tour's id.
									if(tourListDb.doQuery(String.format(query.touren_Delete_tour, getTourId())))
										Log.write("IMAGEMENU.onActivityResult(" + menuItem + "): tourlist entry successful removed");
								} catch(Exception unhandled) {
									CareSmartActivity.unhandledError(unhandled);}
						}

						// setTour(-1) returns true on this path, so the warning is not written.
						if(!setTour(-1))
							Log.write(MiraTixMessages.get("could not change [TourStatus]"), Log.WARN);
                    } else { MiraTixMessages.alert("[Export] [failed]", Log.ERROR); 
                        handleReturnErrors(menuItem, data);}
					break;
				case DOWNLOAD_TOUR :
					if(resultCode == RESULT_OK) {
						// Nested query: tourenplan's soll_tour_tp selects the tourenzeitraeume row
						// whose name becomes the title. A missing row only logs, and CHOOSEN is
						// set either way.
						Db_Tour db = new Db_Tour(getTourId());
						try {
							if(db.open()) {
								String query = "SELECT soll_tour_tp FROM tourenplan WHERE id_tp = " + getTourId();
								query = "SELECT name_tz FROM tourenzeitraeume WHERE id_tz = (" + query + ")";
								setTitle(db.getString(query));
							}
						} catch(MiraTixException e) {
							Log.write("Tour nicht in Tourliste - ID: " + getTourId(), Log.WARN);
						} finally {
							db.close();
						}
						setTourStatus(TourStatus.CHOOSEN);
					} else {
						// A failed download clears the tour before the error is shown.
						setTour(-1);
						handleReturnErrors(menuItem, data);
					}
					break;
                // Positions such as TOUR_INFO, CHOOSE_EFFORT and SHOW_ROUTE only show errors and
                // refresh the items.
                default : 
                    if(resultCode != RESULT_OK) 
                        handleReturnErrors(menuItem, data);
                    statusCorrection();
                    break;
            }
        }
	}

    /**
     * Shows an alert built from the error extras of data, or of the launch Intent when data is
     * null. Returns true only for HTTP 502.
     */
    private boolean handleReturnErrors(int menuItem, Intent data) {
        Log.write("ImageMenuActivity.handleReturnErrors", Log.ERROR);
		String error_msg = null;
		Boolean result = false;
		int log_level = Log.WARN;

        if(data == null)
            data = getIntent();
		
		// -1 means the result carries no error code.
		int error_code = data.getIntExtra(Extras.LAST_ERROR_CODE.name(), -1);

		switch(error_code) {
		case HttpURLConnection.HTTP_BAD_GATEWAY:
			error_msg = data.getStringExtra(Extras.LAST_ERROR_MSG.name());
			if(error_msg != null)
				Log.write(error_msg, Log.ERROR);
			error_msg = "ERROR_BadGateway";
			log_level = Log.ERROR;
   			result = true;
			break;
		// 403 sets no message, so the fallback below shows "ErrorCode_403".
		case HttpURLConnection.HTTP_FORBIDDEN:
			break;
		// -1 with a message shows that message. Without one it falls into default, where a missing
		// LAST_ERROR_MSG gives "ErrorCode_-1".
		case -1:
			error_msg = data.getStringExtra(Extras.LAST_ERROR_MSG.name());
			if(error_msg != null)
				break; // ohne Fehlermeldung weiter mit default
		default:
			if(data.hasExtra(Extras.LAST_ERROR_MSG.name()))
				error_msg = data.getStringExtra(Extras.LAST_ERROR_MSG.name());
			else
				error_msg = "ErrorCode_" + error_code;
		}
		// Covers an extra that exists but holds null.
		if(error_msg == null)
			error_msg = "ErrorCode_" + error_code;
 
 		MiraTixMessages.alert(error_msg, log_level);

        return result;
    }

	/**
	 *  Aktiviert die Menüeinträge anhand von Tour- und Einsatzstatus
	 */
	private void statusCorrection() {
		Log.write(" ------- statusCorrection() -------"
				+ "\nStatic:             "
				+ "Tour["     +	String.format(format.TOUR_ID, tourId)    + "]"
				+ "="         +	String.format("%-15s", tourStatus)
				+ "- Einsatz["    + String.format("%06d", einsatzId) + "]"
				+ "="         + String.format("%-15s", einsatzStatus) + ""
				+ "\nObject:                             "
				+ einsatz + ""
				+ "\nState: " + CareSmartState.getTour() + ""
				+ "\nStateUser: " + (CareSmartState.current != null ? CareSmartState.current.getUserId() : "null") + ""
				+ "\n ----------------------------------"
				, Log.ASSERT);

		// A new tour can be chosen at any time except while the current one runs.
		setItemEnabled(CHOOSE_TOUR,
				!isTourStatus(TourStatus.STARTED)
				);

		setItemEnabled(CHOOSE_VEHICLE,
				isTourChoosen() &&
				!isTourStatus(TourStatus.STARTED)
				);

		setItemEnabled(TOUR_INFO, isTourChoosen());

		// START_TOUR stays enabled until the tour is STOPPED, which lets getPosition swap it for
		// STOP_TOUR while it runs.
		if(isTourChoosen()) {
			setItemEnabled(START_TOUR,
					!isTourStatus(TourStatus.STOPPED)
					);
			setItemEnabled(RESET,
					isTourStatus(TourStatus.STOPPED)
					||
					einsatzStatus == EinsatzStatus.STOPPED
					);
			// The tour can be stopped only while no Einsatz is running. When the tour is not
			// STARTED, STOP_TOUR keeps its previous state.
			if(isTourStatus(TourStatus.STARTED))
				setItemEnabled(STOP_TOUR,
						einsatzStatus != EinsatzStatus.STARTED
						);

		}
		else {
			setItemsEnabled(false, START_TOUR, STOP_TOUR, RESET);
		}

		setItemEnabled(CHOOSE_EINSATZ, isTourStatus(TourStatus.STARTED)
				&& einsatzStatus != EinsatzStatus.STARTED
				);

		// Efforts need a running tour and a chosen Einsatz.
		setItemEnabled(CHOOSE_EFFORT, isTourStatus(TourStatus.STARTED) && einsatzId != -1);

        setItemEnabled(SHOW_ROUTE,  isTourStatus(TourStatus.STARTED) &&
                einsatzStatus != EinsatzStatus.ALL_FINISHED);
        // Export is offered only after the tour is stopped.
        setItemEnabled(EXPORT, isTourStatus(TourStatus.STOPPED));

		setItemEnabled(LOGOUT,   isTourStatus(TourStatus.STOPPED));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MiraTixOptionsMenu.onCreateOptionsMenu(menu, this);
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MiraTixOptionsMenu.onOptionsItemSelected(item, this);

        return super.onOptionsItemSelected(item);
    }

    /**
     * Set in onCreate and cleared in onDestroy. Static helpers such as getNextEinsatzId reach the
     * menu through it.
     */
    protected static MiraTixActivity currentEinsatz = null;
	/**
	 * Logs when no menu is registered and returns null in that case.
	 */
	public static ImageMenuActivity getCurrentEinsatz(){
		if(currentEinsatz == null)
			Log.write("ImageMenu.getCurrentEinsatz(): variable currentEinsatz ist null", Log.ERROR);
		return (ImageMenuActivity) currentEinsatz;
	}

    /**
     * Ermittelt die nächste Einsatz ID der aktuellen Tour
     * @return einsatz id
     */
    public static int getNextEinsatzId() {
        int tourId = ImageMenuActivity.getCurrentEinsatz().getTourId();
        return getNextEinsatzId(tourId);
    }

    /**
     * Ermittelt die nächste Einsatz ID der Tour
     * @param tourId
     * @return einsatz id, -1 wenn keiner gefunden
     */
	public static int getNextEinsatzId(int tourId){
		// Returns the id selected by Einsatz_SelectNext, or -1 when the database does not open or
		// the query or number parsing throws.
		try {
			Db_Tour db = new Db_Tour(tourId);
			if(db.open()) {
				return Integer.valueOf(db.getString(query.Einsatz_SelectNext));
			}
		} catch(Exception e) {
			Log.write("getNextEinsatzId(): no [Einsatz] found", Log.WARN);
		}
		return -1;
	}

    /**
     * The caller receives RESULT_QUIT_APP, which makes a menu receiving it from a child quit in
     * turn, so the code passes up the chain.
     */
    @Override
    public void quitApp() {
		setResult(RESULT_QUIT_APP);
		finish();
	}

    /**
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Without a tour, back logs the user out and leaves the menu. With a tour the task goes to
        // the background, so the tour state stays in place.
        if(! isTourChoosen()) {
            CareSmartState.logout(this); // delete old Useridentification
            super.onBackPressed();
        }
        else
            moveTaskToBack(true);
    }

	/**
	 * Runs once the content is loaded: service objects, then buttons, then item states. A failure
	 * returns RESULT_CANCELED with error extras and finishes.
	 */
	@Override
	public void onLoadedViewContent() {
		super.onLoadedViewContent();
		try {
            CareSmartApplication.init_ServiceObjects(this);
            initButtons();
			statusCorrection();
		} catch (MiraTixException e) {
			Intent data = getIntent();
			String Error = Log.write(MiraTixMessages.get("Could not init buttons"), e);
			data.putExtra(Extras.LAST_ERROR_MSG.name(), Error);
			data.putExtra(Extras.LAST_ERROR_CODE.name(), e.getErrorCode());
			data.putExtra(Extras.LAST_ERROR_SOURCE.name(),  "ImageMenuActivity.onLoadedViewContent()");
			setResult(RESULT_CANCELED, data);
			finish();
		}
	}

    /**
     * Clears both static references so getCurrentEinsatz no longer returns the destroyed instance.
     */
    @Override
    protected void onDestroy() {
		CareSmartActivity.currentEinsatz = null;
		currentEinsatz = null;
		super.onDestroy();
	}

	/**
	 * Ends the location scan once the best fix is under 60 seconds old, more than ten locations
	 * were checked and the accuracy is under 50 metres. A fix 30 s old with 11 checks and accuracy
	 * 20 stops it, while the same fix after 10 checks does not.
	 */
	protected DetectLocationTask.QuitCondition getQuitCondition() {
		return new DetectLocationTask.QuitCondition() {

			@Override
			public boolean checkQuitCondition(Location currentBestLocation, DetectLocationTask task) {
				if(currentBestLocation != null)
					if (System.currentTimeMillis() - currentBestLocation.getTime() < 60000)
						if(task.getLocationsChecked() > 10)
							if(currentBestLocation.getAccuracy() < 50)
								return true;
				return false;
			}
		};
	}
}
