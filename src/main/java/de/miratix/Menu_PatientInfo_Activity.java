/*
 * Shows one patient's details, chosen by the ID_PATIENT extra, as an info table: a name headline,
 * then master data, insurance with care level, and contacts. Each section appears only when the
 * tour database version is at least the version that added its data. onCreate opens the database
 * and reads the name, throwing if it is missing, then calls addStammdaten and addVersicherung.
 * These share the open dbTour and the patientId field, and the finally block closes the database
 * only after every section is added. Failures finish with RESULT_CANCELED and error extras.
 */
package de.miratix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.apache.http.message.BasicNameValuePair;

public class Menu_PatientInfo_Activity extends InfoMenuActivity {
	private DbHelper dbTour;
	/**
	 * Stays -1 when the intent carries no patient id; the queries are then run with -1.
	 */
	private int patientId = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = getIntent();
		try {
			setTitle(MiraTixMessages.get("patient info"));

			patientId = getExtra(MiraTixActivity.Extras.ID_PATIENT, -1);

			String queryStr = String.format(_defines_database.query.Patient_SelectName, patientId);
			dbTour = new Db_Tour( getExtra(MiraTixActivity.Extras.BASE_DATABASE, (String) null));
			if( dbTour.open() ) {
				String name = dbTour.getValue(queryStr, (String) null);
				// A missing name counts as an error, so the catch block cancels the activity
				// instead of showing an empty page.
				if (name == null)
					throw new MiraTixException("Name kann nicht ausgelesen werden: Query:" + queryStr);
				addHeadline1(name);
				setResult(Activity.RESULT_OK, data);
			} else {
				data.putExtra( MiraTixActivity.Extras.LAST_ERROR_MSG.name(), "could not open database" );
				data.putExtra( MiraTixActivity.Extras.LAST_ERROR_SOURCE.name(), getLocalClassName() + ".onCreate()" );
				setResult(Activity.RESULT_CANCELED, data);
				finish();
				// Returning skips the version-gated sections; the finally block still closes the
				// database.
				return;
			}
			
			// Older schema versions lack the tables behind later sections, so each section is
			// gated by the version stored in the file.
			int dbVersion = dbTour.getVersion();
			if( dbVersion >= VERSION_CODES.tour.PATIENTEN_STAMMDATEN )
				addStammdaten();
			if( dbVersion >= VERSION_CODES.tour.PATIENTEN_STAMMDATEN_VERS )
				addVersicherung();
			if( dbVersion >= VERSION_CODES.tour.CONTACT_LISTS ) {
				// Kontakte
				String QueryContacts = _defines_database.query.Contact_SelectFor;
				// The second format argument is the ordinal of PATIENT_CONTACT, selecting patient
				// contact links; every column value of a result row becomes one cell.
				LinkedHashMap<Integer, HashMap<Integer, String>> resContacts = dbTour.getData(String.format(	QueryContacts, patientId, _defines_database.table_coloumn.ContactLinkTable.PATIENT_CONTACT.ordinal() ));
				
				if (resContacts.size() > 0) {
					addHeadline2( MiraTixMessages.get( "contacts" ) );
					for (HashMap<Integer, String> row : resContacts.values())
						addRow(row.values().toArray());
					addRowDivider( resContacts.get(0).size() );
				}
			}
		} catch (Exception e) {
			data.putExtra(MiraTixActivity.Extras.LAST_ERROR_MSG.name(), e.getMessage());
			data.putExtra(MiraTixActivity.Extras.LAST_ERROR_SOURCE.name(), getLocalClassName() + ".onCreate()");
			setResult(Activity.RESULT_CANCELED, data);
			finish();
		} finally {
			if (dbTour != null) dbTour.close();
		}
	}
	
	protected void addStammdaten() throws MiraTixException {
		dbTour.NULL_VALUE = "";
		String QueryStammdaten = _defines_database.query.Patient_SelectOne;
		
		// Each pair maps a message key (name) to a database column (value); list order fixes both
		// the selected column order and the order of the rows shown.
		Vector<BasicNameValuePair> StammdatenCols = new Vector<BasicNameValuePair>();
		StammdatenCols.add( new BasicNameValuePair("name", "name_pat") );
		StammdatenCols.add( new BasicNameValuePair("address", "strasse_pat") );
		StammdatenCols.add( new BasicNameValuePair("", _defines_database.table_coloumn.patient_ort) );
		StammdatenCols.add( new BasicNameValuePair("birthday", "geburtstag_pat") );
		
		// Gender and marital status columns exist only from PATIENTEN_STAMMDATEN_2 on, so only
		// then are they added before the emergency number.
		if( dbTour.getVersion() >= VERSION_CODES.tour.PATIENTEN_STAMMDATEN_2 ) {
			StammdatenCols.add(new BasicNameValuePair("gender", "name_gsl"));
			StammdatenCols.add(new BasicNameValuePair("marital status", "name_fam"));
		}
		StammdatenCols.add( new BasicNameValuePair("emergency number", "notruf_pat") );
		
		String tmp[] = new String[ StammdatenCols.size() ];
		for( int i=0; i < StammdatenCols.size(); i++ ) tmp[i] = StammdatenCols.get(i).getValue();
		
		// The column names are joined with ", " into one select list and formatted into the query
		// together with patientId.
		String dbCols = _utils.Strings.join(tmp, ", ");
		QueryStammdaten = String.format( QueryStammdaten, dbCols, patientId );
		
		// Only the first result row is used; values are read by column index i, which matches the
		// pair's position in StammdatenCols.
		HashMap<Integer, String> resStammdaten = dbTour.getData(QueryStammdaten).get(0);
		// An empty row sets the master data apart from the name headline.
		addRow("");
		addHeadline2( MiraTixMessages.get( "master data" ) );
		for( int i=0; i < StammdatenCols.size(); i++ ) {
			String line[] = { MiraTixMessages.get( StammdatenCols.get(i).getName() ), resStammdaten.get(i) };
			addRow(line);
		}
		// each row shows a label and a value
		addRowDivider( 2 );
	}

	@SuppressLint("DefaultLocale")
	protected void addVersicherung() throws MiraTixException {
		dbTour.NULL_VALUE = "";
		String QueryVersicherung = _defines_database.query.Patient_VersicherungSelectOne;
		LinkedHashMap<Integer, HashMap<Integer, String>> resVersicherung = dbTour.getData( String.format(QueryVersicherung, patientId) );
		
		if (resVersicherung.size() > 0) {
			addHeadline2( MiraTixMessages.get("insurance") );
			for (HashMap<Integer, String> row : resVersicherung.values()) {
				// Only the first two columns of each insurance row are shown, as label and value.
				String line[] = { row.get(0), row.get(1) };
				addRow(line);
			}
			// let's show the level of care
			String pfQuery = String.format( _defines_database.query.Pflegestufe_SelectOne, patientId );
			// -1 when the query yields no value, which falls to the default branch.
			int carelevel = dbTour.getValue(pfQuery, -1);
			String line[] = new String[2];
			// Codes 1 to 5 are care levels shown one lower, so 1 shows 0 and 5 shows 4; codes 100
			// to 105 are care grades shown minus 100, e.g. 103 shows 3, and 100 shows the no-grade
			// message. Any other code shows "no entry", labelled as care grade only if the
			// pflegegrad module is enabled.
			switch( carelevel ) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:	// Pflegestufe 0+
					line[0] = MiraTixMessages.get("care_level");
					line[1] = (carelevel-1) + "";
					break;

				case 100:
				case 101:
				case 102:
				case 103:
				case 104:
				case 105:
					line[0] = MiraTixMessages.get("care_grade");
					line[1] = (carelevel==100 ? MiraTixMessages.get("no_care_grade") : (carelevel-100) + "");
					break;
					
				default:
				    // Module "Pflegegrad"
				    if( CareSmartApplication.getConfigValue("modul_pflegegrad", _defines.config_options._modul_status.DISABLED) == _defines.config_options._modul_status.ENABLED)
					    line[0] = MiraTixMessages.get("care_grade");
                    else
					    line[0] = MiraTixMessages.get("care_level");
					line[1] = MiraTixMessages.get("no entry");
					break;
			}
			addRow(line);
			addRowDivider( resVersicherung.get(0).size() );
		}
	}
}
