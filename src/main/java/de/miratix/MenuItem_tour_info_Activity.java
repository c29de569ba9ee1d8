/*
 * Shows the details of one tour. onCreate reads the user id and tour id from the launching Intent,
 * initFields binds the layout's TextViews, and fillFields fills them from two databases:
 * Db_Tourlist for the tour name and Db_Tour for the tour's plan, einsaetze, vehicles and efforts.
 * Blocks whose data is empty are hidden. Setup failures are logged, written into the Intent as
 * error extras, and end the activity with RESULT_CANCELED. onCreateOptionsMenu adds entries
 * depending on the tour database version, and in DEBUG status fillFields also appends the
 * einstellungen rows through test.
 */
package de.miratix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class MenuItem_tour_info_Activity extends InfoMenuActivity {

	/**
	 * QueryVehicle and QueryEffort each take one id through String.format. QueryTourenplan and
	 * QueryEinsatz contain strftime('%H:%M') and are passed to getData unformatted, so they must
	 * never go through String.format. QueryEinsatzNumIst uses the same joins as QueryEinsatz, so
	 * the two counts cover the same rows.
	 */
	private static final String
			QueryVehicle =	"SELECT kennzeichen_fz, name_fz"
					+	" FROM fahrzeuge"
					+	" WHERE id_fz = %s",

			QueryTourenplan = "SELECT soll_fahrzeug_tp, ist_fahrzeug_tp, anmerkungen_tp, soll_beginn_tp, soll_ende_tp,"
					+ "    date(ist_beginn_tp,'localtime'), strftime('%H:%M',ist_beginn_tp,'localtime'),"
					+ "    date(ist_ende_tp  ,'localtime'), strftime('%H:%M',ist_ende_tp  ,'localtime')"
					+	"  FROM Tourenplan",

			QueryEinsatz =	"SELECT id_te, sondereinsatz_ein, soll_beginn_ein, soll_ende_ein,"
					+	"    date(ist_beginn_ein,'localtime'), strftime('%H:%M',ist_beginn_ein,'localtime'),"
					+	"    date(  ist_ende_ein,'localtime'), strftime('%H:%M',  ist_ende_ein,'localtime'),"
					+	"    anmerkungen_ein, "+ _defines_database.table_coloumn.patient_icon_name +" as  'name_pat',"
					+	"     schluesselnummer_pat, name_ts"
					+	"  FROM einsaetze, patienten, tourenplan_sondereinsaetze"
					+	"    WHERE id_pat=patient_ein"
					+	"      AND id_ts =sondereinsatz_ein"
					+	"    ORDER BY " + _defines_database.query.EinsatzOrder,

			QueryEinsatzNumIst =	"SELECT count(*)"
					+	"  FROM einsaetze, patienten, tourenplan_sondereinsaetze"
					+	"    WHERE id_pat=patient_ein"
					+	"      AND id_ts=sondereinsatz_ein"
					+	"      AND ist_ende_ein IS NOT NULL",

			QueryEffort =	"SELECT name_lei"
					+	" FROM leistungen "
					+	" WHERE id_lei    IN("
					+	"    SELECT leistung_el FROM einsaetze_leistungen"
					+	"      WHERE einsatz_el = %s"
					+	"    )";

	/**
	 * Each row map is keyed by column position. These indexes must match the SELECT order of
	 * QueryTourenplan and QueryEinsatz, so reordering a SELECT means renumbering here.
	 * DB_COL_NAME_TP indexes a SELECT * row of touren, so it depends on that table's column order.
	 */
	private static final int
			DB_COL_NAME_TP = 2,

			DB_COL_TOURENPLAN_SOLL_FAHRZEUG = 0,
			DB_COL_TOURENPLAN_IST_FAHRZEUG = 1,
			DB_COL_TOURENPLAN_NOTE = 2,
			DB_COL_TOURENPLAN_SOLL_BEGIN = 3,
			DB_COL_TOURENPLAN_SOLL_ENDE = 4,
			DB_COL_TOURENPLAN_IST_BEGIN_D = 5,
			DB_COL_TOURENPLAN_IST_BEGIN_T = 6,
			DB_COL_TOURENPLAN_IST_ENDE_D = 7,
			DB_COL_TOURENPLAN_IST_ENDE_T = 8,

			DB_COL_EINSATZ_ID = 0,
			DB_COL_EINSATZ_SONDEREINSATZ_ID = 1,
			DB_COL_EINSATZ_SOLL_BEGIN = 2,
			DB_COL_EINSATZ_SOLL_ENDE = 3,
			DB_COL_EINSATZ_IST_BEGIN_D = 4,
			DB_COL_EINSATZ_IST_BEGIN_T = 5,
			DB_COL_EINSATZ_IST_ENDE_D = 6,
			DB_COL_EINSATZ_IST_ENDE_T = 7,
			DB_COL_EINSATZ_NOTE = 8,
			DB_COL_EINSATZ_PATIENT_NAME = 9,
			DB_COL_EINSATZ_SCHLUESSEL_NR = 10,
			DB_COL_EINSATZ_SONDEREINSATZ = 11;

	/**
	 * Cells whose text equals this are treated as empty, the same as an empty string.
	 */
	private static final String
			DB_NULLSTR = "NULL";

	protected TextView
			textTourName,
			textTourSoll, textTourSollDate, textTourSollTimeStart, textTourSollTimeEnd, textTourSollNumEinsatz,
			textTourIst, textTourIstDate, textTourIstTimeStart, textTourIstTimeEnd, textTourIstNumEinsatz,
			textVehicleName, textVehicleSoll, textVehicleSollName, textVehicleIst, textVehicleIstName,
			textKeyNr, textKeyNrText, spacerKeyNr, textNote, textNoteMsg, spacerNote, textEinsatz, textEinsatzText;

	/**
	 * -1 marks an id that was not supplied.
	 */
	private int
			tourId = -1, userId = -1;

	/**
	 * Binds and fills every view, then returns the launching Intent with RESULT_OK. Any exception,
	 * including a MiraTixException from fillFields, is caught and ends the activity with
	 * RESULT_CANCELED plus error message and source extras.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(MiraTixMessages.get("title_tour_info"));
		setContentView(R.layout.menu_item_tour_info);

		Intent Int = getIntent();

		try {
			userId = CareSmartActivity.getUserId(Int);
			// Returns before any view is bound or filled, so the screen stays unfilled and no
			// result is set here.
			if(userId == -1) return;

			if(Int != null) {
				// Without the extra, tourId stays -1 and is still used for the database lookups
				// below.
				tourId = Int.getIntExtra(MiraTixActivity.Extras.ID_TOUR.name(), -1);
			}

			// initFields must run first, because fillFields writes to the fields it assigns.
			initFields();
			fillFields();

			setResult(RESULT_OK, Int);
		} catch (Exception e) {
			Log.write(e);
			Log.write(Log.getStackTraceString(e), Log.ERROR);
			Int.putExtra(MiraTixActivity.Extras.LAST_ERROR_MSG.name(), e.getMessage());
			Int.putExtra(MiraTixActivity.Extras.LAST_ERROR_SOURCE.name(), "Tour_Info.onCreate()->" + e.getClass().getSimpleName());

			setResult(RESULT_CANCELED, Int);
			finish();
		}
	}


	/*
	 * @see
	 * android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The tour database is opened only to read its version. Entries are added only when that
		// version reaches the given thresholds. If open fails, no entries are added. Each entry's
		// Intent copies the launching Intent, so its extras such as the user id reach the started
		// activity.
		Db_Tour db = new Db_Tour(tourId);
		if(db.open()) {
			int db_version = db.getVersion();
			MenuItem item;
			Intent Int;
			if(db_version >= VERSION_CODES.tour.PATIENTEN_STAMMDATEN) {

				item = menu.add(MiraTixMessages.get("patient_info"));
				item.setIcon(CareSmartApplication.getIcon("menu_patient"));

				Int = new Intent(getIntent());
				Int.setClass(this, Menu_choose_patientinfo_Activity.class);
				// The patient chooser receives its initial query through this extra.
				Int.putExtra(MiraTixActivity.Extras.QUERY_INIT.name(), _defines_database.query.Patient_Select);

				item.setIntent(Int);
			}
			if(db_version >= VERSION_CODES.tour.DOCU_SIGNALS) {
				item = menu.add(MiraTixMessages.get("docu_signals"));
				item.setIcon(CareSmartApplication.getIcon("docu_signals"));

				Int = new Intent(getIntent());
				Int.setClass(this, Menu_DocuSignals_Activity.class);

				item.setIntent(Int);
			}
			db.close();
	    }

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onLoadedViewContent() {}

	/**
	 * Assigns every TextView field from the layout set in onCreate. Views that fillFields hides
	 * are still bound here, so later calls never see a null field.
	 */
	protected void initFields() {
		Log.write("TourInfo.initFields()");
		textTourName				= (TextView)findViewById(R.id.textTourName);

		textTourSoll 				= (TextView)findViewById(R.id.textTourSoll);
		textTourSollDate			= (TextView)findViewById(R.id.textTourSollDate);
		textTourSollTimeStart		= (TextView)findViewById(R.id.textTourSollTimeStart);
		textTourSollTimeEnd			= (TextView)findViewById(R.id.textTourSollTimeEnd);
		textTourSollNumEinsatz		= (TextView)findViewById(R.id.textTourSollNumEinsatz);

		textTourIst 				= (TextView)findViewById(R.id.textTourIst);
		textTourIstDate				= (TextView)findViewById(R.id.textTourIstDate);
		textTourIstTimeStart		= (TextView)findViewById(R.id.textTourIstTimeStart);
		textTourIstTimeEnd			= (TextView)findViewById(R.id.textTourIstTimeEnd);
		textTourIstNumEinsatz		= (TextView)findViewById(R.id.textTourIstNumEinsatz);

		textVehicleName				= (TextView)findViewById(R.id.textVehicleName);
		textVehicleSoll				= (TextView)findViewById(R.id.textVehicleSoll);
		textVehicleSollName			= (TextView)findViewById(R.id.textVehicleSollName);
		textVehicleIst				= (TextView)findViewById(R.id.textVehicleIst);
		textVehicleIstName			= (TextView)findViewById(R.id.textVehicleIstName);

		textKeyNr					= (TextView)findViewById(R.id.textKeyNr);
		textKeyNrText				= (TextView)findViewById(R.id.textKeyNrText);
		spacerKeyNr					= (TextView)findViewById(R.id.spacerKeyNr);
		textNote					= (TextView)findViewById(R.id.textNote);
		textNoteMsg					= (TextView)findViewById(R.id.textNoteMsg);
		spacerNote					= (TextView)findViewById(R.id.spacerNote);
		textEinsatz					= (TextView)findViewById(R.id.textEinsatz);
		textEinsatzText				= (TextView)findViewById(R.id.textEinsatzText);
	}

	/**
	 * Fills every section in a fixed order: name, Soll and Ist summary, vehicles, key numbers,
	 * note, then the per-einsatz text. Throws when the tour database cannot be opened.
	 */
	protected void fillFields() throws MiraTixException {
		Log.write("TourInfo.fillFields()");
		Db_Tourlist dbTourPlan;
		HashMap<Integer, String> Tour = null;

		dbTourPlan = new Db_Tourlist();
		if(dbTourPlan.open()) {
			String QueryTouren ="SELECT *"
				+	" FROM touren"
				+	" WHERE anwender_tp = %d AND id_tp = %d";

			// Only the first matching row is used. If there is no match, or the tour list does not
			// open, Tour stays null and the "not found" text is shown.
			Tour = dbTourPlan.getData(String.format(QueryTouren, userId, tourId)).get(0);
		}
		if(Tour != null) {
			textTourName.setText( Tour.get(DB_COL_NAME_TP) );
		} else {
			Log.write("could not load [Tour]name, [Tour] and [Tour]list are not matching");
			textTourName.setText(MiraTixMessages.get("not found"));
		}


		Db_Tour dbTourContent = new Db_Tour(tourId);
		// This exception reaches the catch in onCreate and cancels the activity.
		if(!dbTourContent.open()) throw new MiraTixException("Could not TourDb ID: " + tourId);

		HashMap<Integer, HashMap<Integer, String>>
				tourenplan = dbTourContent.getData(QueryTourenplan),
				einsatze = dbTourContent.getData(QueryEinsatz);


		textTourSoll.setText(MiraTixMessages.get("Soll")+ ":");
		// Reads row 0 of the tour plan, so at least one tourenplan row is expected.
		textTourSollDate.setText( getDateFromTimestamp(tourenplan.get(0).get(DB_COL_TOURENPLAN_SOLL_BEGIN)) );
		textTourSollTimeStart.setText( getTimeFromTimestamp(tourenplan.get(0).get(DB_COL_TOURENPLAN_SOLL_BEGIN)) + " -");
		textTourSollTimeEnd.setText( getTimeFromTimestamp(tourenplan.get(0).get(DB_COL_TOURENPLAN_SOLL_ENDE)) );
		// The count covers all einsaetze, special ones included. A count of 1 uses the key
		// "Einsatz", while 0 or 3 use "Einsatz_pl".
		String msg =	einsatze.size() + " "
				+	MiraTixMessages.get(einsatze.size() != 1 ? "Einsatz_pl" : "Einsatz");

		textTourSollNumEinsatz.setText(msg);

		// The Ist block is shown only when an Ist start date exists. Otherwise all five Ist views
		// are hidden.
		if( !(tourenplan.get(0).get(DB_COL_TOURENPLAN_IST_BEGIN_D)).equals(DB_NULLSTR) ) {

			textTourIst.setText(MiraTixMessages.get("Ist") + ":");
			textTourIstDate.setText( tourenplan.get(0).get(DB_COL_TOURENPLAN_IST_BEGIN_D) );
			msg = tourenplan.get(0).get(DB_COL_TOURENPLAN_IST_BEGIN_T);
			// A missing start time shows " -" and a missing end time shows nothing.
			textTourIstTimeStart.setText(((msg == null || msg.equals(DB_NULLSTR))?" -":msg)  );
			msg =  tourenplan.get(0).get(DB_COL_TOURENPLAN_IST_ENDE_T);
			textTourIstTimeEnd.setText( msg == null || msg.equals(DB_NULLSTR) ? "" : msg );

			int num = 0;
			try {
				// If the count cannot be parsed, num stays 0 and "0" with the plural key is shown.
				num = Integer.valueOf( dbTourContent.getString(QueryEinsatzNumIst) );
			} catch (Exception e) {
				Log.write("TourInfo.fillFields() - NumberFormatException - could not fill IstNumEinsatz", Log.WARN);
				Log.write(Log.getStackTraceString(e), Log.WARN);
			}
			msg =	num + " "
				+	MiraTixMessages.get(num != 1 ? "Einsatz_pl" : "Einsatz");

			textTourIstNumEinsatz.setText(msg);
		} else {
			textTourIst.setVisibility(View.GONE);
			textTourIstDate.setVisibility(View.GONE);
			textTourIstTimeStart.setVisibility(View.GONE);
			textTourIstTimeEnd.setVisibility(View.GONE);
			textTourIstNumEinsatz.setVisibility(View.GONE);
		}

		textVehicleName.setText(MiraTixMessages.get("Vehicle")+ ":");
		textVehicleName.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		// An id of "0" means no vehicle was chosen. Otherwise the vehicle row's two columns are
		// joined, for example "AB-123 | Van".
		String id = tourenplan.get(0).get(DB_COL_TOURENPLAN_SOLL_FAHRZEUG);

		if(id.equals("0")) {
			msg = MiraTixMessages.get("[Vehicle] [NOT_CHOOSEN]");
		} else {
			HashMap<Integer, String> vehicle = dbTourContent.getData(String.format(QueryVehicle, id)).get(0);
			msg = vehicle.get(0) + " | " + vehicle.get(1);
		}
		textVehicleSoll.setText(MiraTixMessages.get("Soll")+ ":");
		textVehicleSollName.setText(msg);

		id = tourenplan.get(0).get(DB_COL_TOURENPLAN_IST_FAHRZEUG);
		if(id.equals("0")) {
			msg = MiraTixMessages.get("[Vehicle] [NOT_CHOOSEN]");
		} else {
			HashMap<Integer, String> vehicle = dbTourContent.getData(String.format(QueryVehicle, id)).get(0);
			msg = vehicle.get(0) + " | " + vehicle.get(1);
		}
		textVehicleIst.setText(MiraTixMessages.get("Ist")+ ":");
		textVehicleIstName.setText(msg);


		// Collects the key numbers of regular einsaetze, those with special id "0", keyed by
		// einsatz id. The LinkedHashMap keeps query order. Values are trimmed and checked with
		// containsValue, so "12", " 12 " and "7" become "12" and "7", shown as " - 12\n - 7".
		LinkedHashMap<String, String> SchluesselNrs = new LinkedHashMap<String, String>();
		for(HashMap<Integer, String> i: einsatze.values()) {
			if (i.get(DB_COL_EINSATZ_SONDEREINSATZ_ID).equals("0")) {
				String tmp = i.get(DB_COL_EINSATZ_SCHLUESSEL_NR);
				tmp = tmp.trim();
				if (!(tmp.equals("") || tmp.equals(DB_NULLSTR))) {
					if (!SchluesselNrs.containsValue(tmp))
						SchluesselNrs.put(i.get(DB_COL_EINSATZ_ID), tmp);
				}
			}
		}
		Log.write("Keys: " + SchluesselNrs, Log.DEBUG);
		if(SchluesselNrs.size() > 0) {
			textKeyNr.setText(MiraTixMessages.get("keynumbers")+ ":");
			textKeyNr.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

			textKeyNrText.setText(" - " + _utils.Strings.join(SchluesselNrs.values(), "\n - "));
		} else {
			textKeyNr.setVisibility(View.GONE);
			textKeyNrText.setVisibility(View.GONE);
			spacerKeyNr.setVisibility(View.GONE);
		}

		// The note block is shown only when the note is neither empty nor NULL text. Otherwise its
		// title, text and spacer are hidden.
		msg = tourenplan.get(0).get(DB_COL_TOURENPLAN_NOTE);
		if (!(msg.equals("") || msg.equals(DB_NULLSTR))) {
			textNote.setText(MiraTixMessages.get("notes")+ ":");
			textNote.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

			textNoteMsg.setText(msg);
		} else {
			textNote.setVisibility(View.GONE);
			textNoteMsg.setVisibility(View.GONE);
			spacerNote.setVisibility(View.GONE);
		}

		// Builds one text block per einsatz. Special rows use name_ts and regular rows the patient
		// name. Next come the Soll times, the Ist times (blank when missing), then the key number
		// and note if present. Regular rows also list their efforts. A blank line follows each
		// block.
		if(einsatze.size() > 0) {
			String tmp;
			msg = "";
			textEinsatz.setText(MiraTixMessages.get("[einsatz_pl]")+ ":");
			textEinsatz.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

			for(HashMap<Integer, String> i: einsatze.values()) {
				if (!i.get(DB_COL_EINSATZ_SONDEREINSATZ_ID).equals("0")) {
					msg += i.get(DB_COL_EINSATZ_SONDEREINSATZ);
				} else {
					msg += i.get(DB_COL_EINSATZ_PATIENT_NAME);
				}
				msg += "\n";
				msg += MiraTixMessages.get("Soll") + ":";
				msg += "\t";
				msg += getTimeFromTimestamp( i.get(DB_COL_EINSATZ_SOLL_BEGIN) ) + "-";
				msg += getTimeFromTimestamp( i.get(DB_COL_EINSATZ_SOLL_ENDE) );
				msg += "\t";
				msg += MiraTixMessages.get("Ist") + ":";
				msg += "\t";
				tmp = i.get(DB_COL_EINSATZ_IST_BEGIN_T);
				msg +=  tmp == null || tmp.equals(DB_NULLSTR) ? "" :tmp ;
				msg += "-";
				tmp =  i.get(DB_COL_EINSATZ_IST_ENDE_T);
				msg +=  tmp == null || tmp.equals(DB_NULLSTR) ? "" :tmp ;
				msg += "\n";


				tmp = i.get(DB_COL_EINSATZ_SCHLUESSEL_NR).trim();
				if(!(tmp.equals(DB_NULLSTR) || tmp.equals("")) ) {
					msg += MiraTixMessages.get("keynumber") + ": " + tmp + "\n";
				}
				if(!(i.get(DB_COL_EINSATZ_NOTE).trim().equals("") || i.get(DB_COL_EINSATZ_NOTE).equals(DB_NULLSTR)) ) {
					msg += MiraTixMessages.get("notes") + ": " + i.get(DB_COL_EINSATZ_NOTE).trim();
					msg += "\n";
				}
				if(i.get(DB_COL_EINSATZ_SONDEREINSATZ_ID).equals("0")) {
					msg += MiraTixMessages.get("efforts") + ": " ;
					msg += "\n";

					tmp = i.get(DB_COL_EINSATZ_ID);
					// Runs one effort query per regular einsatz, using its id.
					for(HashMap<Integer, String> j: dbTourContent.getData(String.format(QueryEffort, tmp)).values()) {
						msg += " - " + j.get(0);
						msg += "\n";
					}
				}
				msg += "\n";
				msg += "\n";
			}
			textEinsatzText.setText(msg);

		}

		// Both databases are closed here, including the tour list when its open failed.
		if(release_Status == _defines.ReleaseStatus.DEBUG)
			test(dbTourPlan);
		dbTourPlan.close();
		dbTourContent.close();
	}

	/**
	 * Adds two headlines, a header row of einstellungen column names and one table row per record.
	 * Column 0 spans two cells, column 1 spans four, and the rest keep default params. A
	 * MiraTixException only prints its stack trace.
	 */
	private void test(DbHelper dbTourPlan) {
		String Query;
		try{

			Query = "SELECT * FROM einstellungen";
			DbHelper.RecordSet table =  dbTourPlan.getData(Query );
			addHeadline1("Experimente");
			addHeadline1("Anw. Einst.");
			addHeadline2(table.getColumnNames().toArray());

			for( HashMap<Integer, String> row: table.values() ) {
				super.addRow(new TableViewActivity.ContentController() {
					@Override
					public void onRowAdded(TableRow row) {
					}

					@Override
					public void onColumnAdded(View column, int index) {
						TextView textview = (TextView)column;
						TableRow.LayoutParams params = new TableRow.LayoutParams();
						switch (index) {
							case 0:		params.span =  2; break;
							case 1:   	params.span =  4; break;
							default:
								break;
						}
						textview.setLayoutParams(params);
						textview.setTextAppearance(MenuItem_tour_info_Activity.this.getApplicationContext(), R.style.CS_Text);
					}
				}, row.values().toArray());
			}
			Query = "SELECT * FROM einstellungen";
			table =  dbTourPlan.getData(Query );
			dbTourPlan.NULL_VALUE = "Leer";
			for( HashMap<Integer, String> row: table.values() ) {
			}

		} catch(MiraTixException e) {
			e.printStackTrace();
		}

	}
}
