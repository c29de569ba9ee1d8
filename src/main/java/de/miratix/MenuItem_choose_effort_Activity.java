/*
 * Shows the services linked to one Einsatz, whose id comes from the ID_EINSATZ extra, and lets the
 * user start, stop or move on to the next Einsatz. It also edits per-service counts through a
 * change-effort dialog, and edits the Einsatz notes and blood sugar unit in an alert dialog.
 * onCreate resolves the Einsatz object from CareSmartState or the intent, and reads the id before
 * the superclass builds the list from getInitQuery. The status is read from
 * ImageMenuActivity.getCurrentEinsatz() first, and from the local einsatz field only when that is
 * null; onPrepareOptionsMenu, getTranslatedTitle and changeMenuState all use this order. Each
 * status menu item's id is an EinsatzStatus ordinal plus OPTIONS_GROUP_EINSATZSTATUS, and the
 * handlers subtract the group again to get the ordinal back.
 */
package de.miratix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.HashMap;

public class MenuItem_choose_effort_Activity extends DbListActivity {
	/**
	 * %1$s takes the Einsatz id and %2$s the selected column expression, so callers pass the id
	 * first even though the column appears first in the text.
	 */
	private static final String QUERY_EINSATZNAME_MASK = "SELECT  %2$s  FROM einsaetze, patienten, tourenplan_sondereinsaetze    WHERE id_pat=patient_ein      AND id_ts =sondereinsatz_ein      AND id_te = %1$s";

	/**
	 * Kept as the raw extra string and concatenated into every query of this activity; onCreate
	 * finishes when it is null or parses to -1.
	 */
	private String einsatzId;
	private static final int OPTIONS_GROUP_ALERT = 50;
	private static final int OPTIONS_GROUP_EINSATZSTATUS = 30;
	private static final int OPTIONS_GROUP_START_ACTIVITY = 60;
	/**
	 * Menu item ids are these ordinals plus OPTIONS_GROUP_EINSATZSTATUS; for example, an ordinal
	 * of 2 gives item id 32, and subtracting 30 restores 2.
	 */
	private static final int OPTIONS_MENU_START = MiraTixActivity.EinsatzStatus.STARTED
			.ordinal();
	private static final int OPTIONS_MENU_STOP = MiraTixActivity.EinsatzStatus.STOPPED
			.ordinal();
	private static final int OPTIONS_MENU_NEXT = MiraTixActivity.EinsatzStatus.CHOOSEN
			.ordinal();

	// DEFINE column of Dialog
	private static final int INDEX_FILED_NOTE = 5;

	// default value for 'ist_anzahl_el'
	private static final String START_VALUE = "1";

	/**
	 * Fallback status holder used when no ImageMenuActivity is current; it is replaced by a new
	 * object for the next Einsatz when CHOOSEN is picked.
	 */
	private CareSmartDb_Einsatz einsatz = null;
	private Dialog_change_effort.Builder edit = null;
	private AlertDialog edit_notes = null;
	/**
	 * One field per entry of einsatz_notesArr in the same index order, so index i maps to the same
	 * column when saving and when loading.
	 */
	private EditText notes[];
	private Spinner bloodSugarUnit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The Einsatz in CareSmartState is preferred; a null object or an id of -1 counts as
		// absent, and then the parcelable from the intent is used instead.
		CareSmartState.loadFrom(this);
		einsatz = CareSmartState.getTour().getEinsatz();
		if (einsatz == null || einsatz.getId() == -1) {
			Log.write("CareSmartState funzt noch nicht, lade einzelnes EinsatzObject", Log.ERROR);
			einsatz = getIntent().getParcelableExtra(MiraTixActivity.Extras.EINSATZ_OBJECT.name());
			if (einsatz != null)
				einsatz.showContent();
		} else
			einsatz.showContent();

		// Set before super.onCreate, so that any overridden method the superclass calls, such as
		// getInitQuery, already sees the id.
		einsatzId = getExtraAsString(MiraTixActivity.Extras.ID_EINSATZ);
		super.onCreate(savedInstanceState);

		// parseInt throws NumberFormatException for a non-numeric id; a null or -1 id cancels the
		// activity with RESULT_CANCELED and stops setup here.
		if (einsatzId == null || Integer.parseInt(einsatzId) == -1) {
			Log.write(getTitleTranslationString() + ": "
					+ MiraTixActivity.Extras.ID_EINSATZ.name() + " nicht gefunden oder ungueltig", Log.ERROR);
			setReturnData(Activity.RESULT_CANCELED);
			finish();
			return;
		}

		// Both dialogs are built once here, after the id check; prepare_viewOrChange_notes must
		// run before viewOrChange_notes, which fills and shows edit_notes.
		edit = new Dialog_change_effort.Builder(this);
		prepare_viewOrChange_notes();

		// zusätzliche ContextMenu-Einträge
		addContextItem(MiraTixMessages.get("context_menu_DELETE"),
				"DELETE FROM einsaetze_leistungen WHERE leistung_el = %d AND einsatz_el = "
						+ einsatzId);

	}

	/**
	 * Erzeugt RowsSource
	 */
	@Override
	protected String getInitQuery() {
		// A query from the superclass takes precedence; only on null is the default built,
		// labelling each row as count, "x  " and service name, sorted by area then name.
		String query = super.getInitQuery();
		if (query == null)
			query = "SELECT id_lei, name_bereich_lei, ist_anzahl_el || 'x  ' || name_lei AS 'name'  FROM leistungen, einsaetze_leistungen    WHERE einsatz_el = "
					+ einsatzId
					+ "     AND id_lei = leistung_el    ORDER BY name_bereich_lei, name_lei ASC";
		return query;
	}

	
	// Begin Dialog Einsatz-Notes
	
	protected void prepare_viewOrChange_notes() {

		// Ok-Button saves the notes
		AlertDialog.Builder edit_notes_builder = new AlertDialog.Builder(this);
		// The positive button builds the SET clause for Einsatz_UpdateNotes: each non-null note
		// field adds "`column` = quoted text,", and the blood sugar column always comes last, so
		// every comma is followed by another assignment.
		edit_notes_builder
				.setTitle(MiraTixMessages.get("notes"));
		edit_notes_builder.setCancelable(true);
		edit_notes_builder.setPositiveButton(MiraTixMessages.get("Ok"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Any exception while saving is passed to CareSmartActivity.unhandledError
						// instead of propagating out of the click handler.
						try{
						DbHelper db = getDB();
						if (db.open()) {
							String updateString = "";
							
							
							/* SAVE NOTES */
							for (int i=0; i<_defines_database.table_coloumn.einsatz_notesArr.length;i++)
								if (notes[i] != null)
									updateString += "`" + _defines_database.table_coloumn.einsatz_notesArr[i] +"` = " + DbHelper.QuoteStr(notes[i].getText()) + ",";
							
							// The empty default from table_empty is kept unless the spinner exists
							// and has a selection; getSelectedItemId returns Long.MIN_VALUE,
							// Android's invalid row id, when nothing is selected.
							String bloodSugarUnitValue = _defines_database.table_empty.einsatz_BloodSugarUnit;
							if (bloodSugarUnit != null && bloodSugarUnit.getSelectedItemId() != Long.MIN_VALUE)
								bloodSugarUnitValue = String.valueOf(bloodSugarUnit.getSelectedItemId());
							
							updateString += "`blutzucker_einheit_ein` = " + bloodSugarUnitValue;

							Log.write("effort.notes:UpdateQuery:\t" + String.format(_defines_database.query.Einsatz_UpdateNotes, updateString, einsatzId), Log.DEBUG);

							// The format gets the SET clause first and the Einsatz id second;
							// success or failure is only reported as an alert.
							if (db.doQuery(String.format(_defines_database.query.Einsatz_UpdateNotes, updateString, einsatzId)))
								MiraTixMessages.alert("notes saved", Log.INFO);
							else
								MiraTixMessages.alert("could not save notes", Log.ERROR);
						
						}
 }catch(Exception ex)
						 {CareSmartActivity.unhandledError(ex);
						 }
						
					}
				});

		LayoutInflater inflater = getLayoutInflater();
		View scroll = inflater.inflate(R.layout.alert_notes,
				(ViewGroup) getCurrentFocus());

		
		LinearLayout notes_spinner_layout = (LinearLayout) scroll.findViewById(R.id.content);

		// The array is created fresh, so the null check below holds on this pass, and every field
		// is a new EditText appended to the content layout in column order.
		notes = new EditText[_defines_database.table_coloumn.einsatz_notesArr.length];
		for (int i=0; i<_defines_database.table_coloumn.einsatz_notesArr.length;i++) {
			if (notes[i] == null) {
				notes[i]  = new EditText(this);
				notes_spinner_layout.addView(notes[i]);			
			}
			
			notes[i].setHint(MiraTixMessages.get("text_hint_einsatz_" +_defines_database.table_coloumn.einsatz_notesArr[i]));
			// The returned view replaces the stored one, so whatever formatInputFields returns is
			// what save and load later read.
			notes[i] = CareSmartActivity.formatInputFields(notes[i], _defines_database.table_coloumn_type.einsatz_notesArr[i]);
		}

		// Looked up inside the inflated content layout; if it is not found it stays null, and both
		// save and load skip the unit.
		if (bloodSugarUnit == null)
			bloodSugarUnit = (Spinner)notes_spinner_layout.findViewById(R.id.bloodSugarUnit);

		edit_notes_builder.setView(scroll);

		edit_notes = edit_notes_builder.create();

	}

	protected void viewOrChange_notes() {
		try{
		DbHelper db = getDB();
		if (db.open()) {
			
			db.NULL_VALUE = null;
			String notesRows = String.format(_defines_database.query.Einsatz_SelectNotes, einsatzId);

			// Only the first result row is used, keyed by column index: note columns follow
			// einsatz_notesArr order and the blood sugar unit is in the last column; an empty
			// result throws and lands in the outer catch.
			HashMap<Integer, String> tableRow = db.getData(notesRows).get(0);
			for (int i=0; i<_defines_database.table_coloumn.einsatz_notesArr.length;i++) {
				// Null columns are skipped, so the field keeps its current text instead of being
				// cleared.
				if (tableRow.size() < i || tableRow.get(i) == null)
					continue;
				
				notes[i].setText(tableRow.get(i));
			}

			
			if (bloodSugarUnit != null) {
				int selection = -1;
				
				// last column holds the blood sugar unit
				try {
					// A non-numeric value makes Integer.valueOf throw; that is reported through
					// unhandledError, and the selection stays -1.
					String selectionRow = tableRow.get(tableRow.size()-1);
					if(selectionRow != null)
						selection = Integer.valueOf(selectionRow);
					Log.write("effort.notes: Selection = " + selectionRow);
				}catch (Exception ex) {
					CareSmartActivity.unhandledError(ex);
				}
				
				bloodSugarUnit.setSelection(selection);
			}

			}
		}catch(Exception e)
		{ 
			Log.write(MiraTixMessages.get("notes"), e, this);
		}

		// Runs after the catch, so the dialog opens even when loading failed, with fields holding
		// whatever text they had.
		edit_notes.show();
	}
	
	// End Dialog Einsatz-Notes

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status = true;
		// The superclass handles the item first; only items it rejects reach this switch, and
		// status tracks whether they were handled.
		if (!super.onOptionsItemSelected(item)) {
			switch (item.getGroupId()) {

			case OPTIONS_GROUP_EINSATZSTATUS:
				/*****************************************************************************************************************************
				 * BEGIN: Click on menu items start stop order
				 *****************************************************************************************************************************/

				
				MiraTixActivity.EinsatzStatus setStatus;
				try {
					// Subtracting the group reverses the id scheme of onCreateOptionsMenu; an id
					// outside the enum throws ArrayIndexOutOfBoundsException and goes to the catch
					// below.
					setStatus = MiraTixActivity.EinsatzStatus.values()[item.getItemId()
					                                   - OPTIONS_GROUP_EINSATZSTATUS];
					ImageMenuActivity menuActivity = ImageMenuActivity.getCurrentEinsatz();
					
					// 1. Holen, und setzen, des Status, den wir bekommen
					if (setStatus == MiraTixActivity.EinsatzStatus.CHOOSEN) {
						// getNextEinsatzId returns -1 when the tour has no further Einsatz; the
						// menu activity is then marked ALL_FINISHED instead of opening the next
						// choose-effort screen.
						int nextEinsatz = ImageMenuActivity.getNextEinsatzId(CareSmartState.getTour().getId());
						if (menuActivity != null) {
							menuActivity.setEinsatz(nextEinsatz);
							if (nextEinsatz != -1) {
								menuActivity.startActivityForMenu(
										ImageMenuActivity.CHOOSE_EFFORT, RESULT_FIRST_USER, null);
							}
							else 
								menuActivity.setEinsatzStatus(MiraTixActivity.EinsatzStatus.ALL_FINISHED);
						}
						// The shared state gets a new object for nextEinsatz even when it is -1;
						// the activity then returns RESULT_OK and finishes.
						einsatz = new CareSmartDb_Einsatz(nextEinsatz);
						CareSmartState.getTour().setEinsatz(einsatz);
						// Result
						setReturnData(Activity.RESULT_OK);
						finish();
					} else {
						// STOP and START
						if (einsatz != null)
							einsatz.setStatus(setStatus);
						// For START and STOP, all three holders of the status are updated so later
						// reads agree; then the title colour and the list rows' enabled state are
						// refreshed.
						if (CareSmartState.getTour().getEinsatz() != null)
							CareSmartState.getTour().getEinsatz().setStatus(setStatus);
						if (menuActivity != null)
							menuActivity.setEinsatzStatus(setStatus);
						setTitle(getTranslatedTitle());
						changeMenuState();
					}
				} catch (Exception e) {
					Log.write(MiraTixMessages.get("[invalid] [EinsatzStatus]"), Log.ERROR);
					if (release_Status == _defines.ReleaseStatus.DEBUG)
						Log.write(Log.getStackTraceString(e), Log.ERROR);
					
					
					// Error details go into this activity's own intent extras: the message and
					// source are set, and LAST_ERROR_CODE is removed so it does not pair with this
					// message.
					Intent data = getIntent();
					status = false;
					data.putExtra(MiraTixActivity.Extras.LAST_ERROR_MSG.name(), e.getMessage());
					data.removeExtra(MiraTixActivity.Extras.LAST_ERROR_CODE.name());
					data.putExtra(MiraTixActivity.Extras.LAST_ERROR_SOURCE.name(), getLocalClassName()
							+ ".OptionsItemSelected");

				}
				break;

			case OPTIONS_GROUP_ALERT:
        		viewOrChange_notes();
				// falls through: reported as not handled

			default:
				Log.write("TODO implementieren: einsatz.onOptionsItemSelected("
						+ item + "): ");
				status = false;
			}
		}
		return status;
	}

	/**
	 * Wenn ein Listitem angeklickt wurde
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Rows are disabled by changeMenuState once the Einsatz is STOPPED, so clicks on them do
		// nothing; otherwise the dialog is bound to the clicked row view.
		if (v.isEnabled()) {
			edit.setEffort(v);

			edit.show();
		}
	}

	/**
	 * Setzt Einheiten je Leistung
	 * 
	 * @param id
	 * @param anzahl
	 * @return
	 */
	protected boolean setAnzahl(int id, float anzahl) {
		String query;
		// Returns true only when the database opened and the update succeeded; the connection is
		// closed only on the path where it opened.
		boolean status = false;
		DbHelper db = getDB();
		if (db.open()) {
			query = "UPDATE einsaetze_leistungen SET ist_anzahl_el = "
					+ DbHelper.QuoteStr(anzahl);
			query += "  WHERE leistung_el = " + id + " AND einsatz_el = "
					+ einsatzId;
			if (db.doQuery(query))
				status = true;
			db.close();
		}
		return status;
	}

	/**
	 * Erhaelt Einheiten je Leistung
	 * 
	 * @param id
	 * @return
	 */
	public String getAnzahl(long id) {
		// START_VALUE "1" is returned when the database cannot be opened or getString throws
		// MiraTixException; this method does not close the connection.
		String anzahl = START_VALUE, findForQuery = "";
		DbHelper db = getDB();
		if (db.open()) {
			findForQuery = "SELECT ist_anzahl_el FROM einsaetze_leistungen";
			findForQuery += "  WHERE leistung_el = " + id + " AND einsatz_el = "
					+ einsatzId;

			try {
				anzahl = db.getString(findForQuery);
			} catch (MiraTixException careException) {
				Log.write("'ist_anzahl_el' nicht gesetzt, benutze Defaultwert", Log.WARN);
			}
		}
		return anzahl;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		String FUNCTION = getLocalClassName() + ".onPrepareOptionsMenu";
		Log.write(FUNCTION);

		// The menu activity's status is used first and the local object second; if both are null,
		// item states stay unchanged and an error alert is shown.
		ImageMenuActivity menuActivity = ImageMenuActivity.getCurrentEinsatz();
		MiraTixActivity.EinsatzStatus status_Einsatz = null;
		if (menuActivity != null) {
			status_Einsatz = menuActivity.getEinsatzStatus();
		}
		else {
			Log.write(FUNCTION + " ImageMenu.EinsatzStatus == null", Log.WARN);
			if (einsatz != null) {
				status_Einsatz = einsatz.getStatus();
				Log.write(FUNCTION + ": EinsatzObj == " + status_Einsatz, Log.ASSERT);
			} else
				Log.write(FUNCTION + ": EinsatzObj == null", Log.WARN);
		}
		
		if ( status_Einsatz != null) {

			Log.write(FUNCTION + ".Status=" + status_Einsatz);
			MenuItem submenu_item;
			for (int i=0;i<menu.size();i++) {
				submenu_item = menu.getItem(i);
				// At most one status item is visible per status: STOP while STARTED, START while
				// CHOOSEN or MOBIL_PLANNED, NEXT while STOPPED. For example, STOPPED with no later
				// Einsatz shows NEXT disabled.
				if (submenu_item.getGroupId() == OPTIONS_GROUP_EINSATZSTATUS ) {
					int submenu = submenu_item.getItemId()
							- OPTIONS_GROUP_EINSATZSTATUS;
					if (submenu == OPTIONS_MENU_STOP)
						submenu_item
								.setVisible(status_Einsatz == MiraTixActivity.EinsatzStatus.STARTED);
					if (submenu == OPTIONS_MENU_START)
						submenu_item
								.setVisible(status_Einsatz == MiraTixActivity.EinsatzStatus.CHOOSEN || status_Einsatz == MiraTixActivity.EinsatzStatus.MOBIL_PLANNED);
					if (submenu == OPTIONS_MENU_NEXT) {
						submenu_item
								.setVisible(status_Einsatz == MiraTixActivity.EinsatzStatus.STOPPED);
						submenu_item
						.setEnabled(ImageMenuActivity.getNextEinsatzId(CareSmartState.getTour().getId()) != -1);
					}
				}
				else {
					// Every item outside the status group is hidden once the status is
					// ALL_FINISHED.
					submenu_item
					.setVisible(status_Einsatz != MiraTixActivity.EinsatzStatus.ALL_FINISHED);
				}
				
				// Neue Leistungen nur verfuegbar, wenn Einsatz noch nicht beendet 
				if (submenu_item.getGroupId() == OPTIONS_GROUP_PICK ) {
					submenu_item
					.setEnabled(status_Einsatz != MiraTixActivity.EinsatzStatus.STOPPED);
				}
				
				// Anmerkungen nur verfuegbar, wenn Einsatz noch nicht beendet 
				if (submenu_item.getGroupId() == OPTIONS_GROUP_ALERT ) {
					submenu_item
					.setEnabled(status_Einsatz != MiraTixActivity.EinsatzStatus.STOPPED);
				}
			}
			
			
		} else {
			MiraTixMessages.alert("ERROR_Unknown", Log.ERROR);
			Log.write(FUNCTION + "(): Error, Einsatz Activity ist NULL");
		}
		
		// Returns true in every case, so the menu is always displayed.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.write(getLocalClassName() + ".onCreateOptionsMenu()");
		MenuItem item;

		String titleNewEntry = MiraTixMessages.get("new " + getTitleTranslationString());
		
		// The order values 31 to 33 place start, finish and next in that sequence; each id is an
		// ordinal plus the group value.
		item = menu.add(OPTIONS_GROUP_EINSATZSTATUS, OPTIONS_MENU_START + OPTIONS_GROUP_EINSATZSTATUS, 31, MiraTixMessages.get("start choose_einsatz"));
		item.setIcon(CareSmartApplication.getIcon("menu_start"));
		item = menu.add(OPTIONS_GROUP_EINSATZSTATUS, OPTIONS_MENU_STOP + OPTIONS_GROUP_EINSATZSTATUS, 32, MiraTixMessages.get("finish choose_einsatz"));
		item.setIcon(CareSmartApplication.getIcon("menu_stop"));
		item = menu.add(OPTIONS_GROUP_EINSATZSTATUS, OPTIONS_MENU_NEXT + OPTIONS_GROUP_EINSATZSTATUS, 33, MiraTixMessages.get("next choose_einsatz"));
		item.setIcon(CareSmartApplication.getIcon("menu_next"));

		// new entry: choose from the services of the patient's service areas
		item = menu.add(OPTIONS_GROUP_PICK, OPTIONS_GROUP_PICK, 43,
				titleNewEntry);
		
		// The insert intent carries a selection query formatted with the Einsatz id and an insert
		// template whose %d gets the chosen service id; new rows start with count 1, matching
		// START_VALUE.
		Intent IntentNewEntry = getInsertIntent(String.format(
				_defines_database.query.Effort_Select,
				einsatzId),
				"INSERT INTO einsaetze_leistungen (leistung_el, einsatz_el, ist_anzahl_el) VALUES (%d,"
						+ einsatzId + ", 1)");
		item.setIcon(CareSmartApplication.getIcon("menu_add"));
		IntentNewEntry.putExtra(MiraTixActivity.Extras.TITLE.name(), titleNewEntry);
		item.setIntent(IntentNewEntry);

		item = menu.add(OPTIONS_GROUP_ALERT, OPTIONS_GROUP_ALERT, 54,
		MiraTixMessages.get("notes"));
		item.setIcon(CareSmartApplication.getIcon("menu_edit"));
		
		//Test if package is installed

		if(this.release_Status == _defines.ReleaseStatus.DEBUG) {
			Intent IntentCareDoku = new Intent();
			IntentCareDoku.setPackage(conf_external_apps.wounddoku);

			if (IntentCareDoku.resolveActivity(getPackageManager()) != null) {

			item = menu.add(MiraTixMessages.get(conf_external_apps.wounddoku));
			item.setIntent(IntentCareDoku);
			}
			else{
				MiraTixMessages.alert("CareDoku ist nicht installiert", Log.WARN);
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public String getTranslatedTitle() {
		String FUNCTION = getLocalClassName()+".getTranslatedTitle";
		String title = super.getTranslatedTitle();
		// PLANNED is the default; if the database cannot open or the query throws, the title lacks
		// the name and the status stays at whatever was set before the failure.
		MiraTixActivity.EinsatzStatus einsatzStatus = MiraTixActivity.EinsatzStatus.PLANNED;
		DbHelper db = getDB();
		if (db.open()) {
			// Lade Name und Status
			String query = String.format(QUERY_EINSATZNAME_MASK, einsatzId, _defines_database.table_coloumn.einsatz_name_single+ " as 'EinsatzName'");
			try {
				title = title + ": " + db.getString(query);
				ImageMenuActivity menuActivity = ImageMenuActivity.getCurrentEinsatz();
				if (menuActivity != null) {
					einsatzStatus = menuActivity.getEinsatzStatus();
				}
				else {
					_DebugActivity.manageNulledVariables(this, "getTranslatedTitle: Current Einsatz == null");
					Log.write(FUNCTION + ": ImageMenu.EinsatzStatus == null", Log.WARN);
					if (einsatz != null) {
						einsatzStatus = einsatz.getStatus();
						Log.write(FUNCTION + ": EinsatzObj == " + einsatzStatus, Log.DEBUG);
					} else
						Log.write(FUNCTION + ": EinsatzObj == null", Log.WARN);
				}
			} catch (Exception ex) {
				Log.write(Log.getStackTraceString(ex), Log.ERROR);
				Log.write("choose_effort.getTranslatedTitle(): could not get [Einsatz]name / Status", Log.WARN);
			}
		}
	    
	    // For PLANNED and any other unlisted status, col stays -1, which as an ARGB colour int is
	    // opaque white.
	    int col = -1;
		switch (einsatzStatus) {
			case STARTED:
				col = getResources().getColor(R.color.yellow);
				break;
			case STOPPED:
				col = getResources().getColor(R.color.darkgreen);
				break;
			case CHOOSEN:
				col = getResources().getColor(R.color.orange);
				break;
			default:
				break;
		}
		setTitleColor(col);
		
		// The result looks like "<base title>: <Einsatz name> [<translation of Einsatz_STARTED>]",
		// with the status name as the translation key suffix.
		return title + " [" + MiraTixMessages.get("Einsatz_" + einsatzStatus.name()) + "]";
	}
	
    @Override
	public void onLoadedViewContent() {
		// The list contents are loaded first, then rows are enabled by status, then the title is
		// rebuilt from the current status.
		super.onLoadedViewContent();
		changeMenuState();
		setTitle(getTranslatedTitle());
	}
	
	
	protected boolean changeMenuState() {
		// When called from onLoadedViewContent, this runs the superclass hook a second time before
		// adjusting the adapter.
		super.onLoadedViewContent();
		try {
			// A null adapter or an adapter of another type throws; the exception is caught and
			// logged, and the method returns false.
			@SuppressWarnings("unchecked")
			SelectableHashMapAdapter<String> list = (SelectableHashMapAdapter<String>)this.getListAdapter();
			
			// list items are only editable while the Einsatz is not stopped
			ImageMenuActivity activity = ImageMenuActivity.getCurrentEinsatz();
			// Same status order as elsewhere; if neither the menu activity nor the local object
			// exists, the rows keep their current enabled state.
			if (activity != null)
				list.setAllEnabled( activity.getEinsatzStatus() != MiraTixActivity.EinsatzStatus.STOPPED );
			else if (einsatz != null)
				list.setAllEnabled( einsatz.getStatus() != MiraTixActivity.EinsatzStatus.STOPPED );
			
		}
		catch(Exception e) {
			Log.write("Effort.onLoadedViewContent() could not disable list items", Log.ERROR);
			Log.write("Effort.onLoadedViewContent(): "+Log.getStackTraceString(e));
			return false;
		}
		
		return true;
    }
}
