/*
 * Builds an info table of documented signal entries for patients, read from the tour database
 * named by the launching intent. The query rows are walked in order, and consecutive rows with the
 * same patient_pze form one group under a single name headline. Entries inside a group are split
 * by dividers, and an empty row separates groups. When the query returns no rows, a single
 * centered placeholder row is shown instead. The database is closed in finally, and any failure
 * returns RESULT_CANCELED with error message and source extras.
 */
package de.miratix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Menu_DocuSignals_Activity extends InfoMenuActivity {
	private DbHelper dbTour;
	/**
	 * Span passed to divider and empty rows; each signal row holds a label and a value, so two
	 * columns.
	 */
	private int colSpan = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = getIntent();
		try {
			dbTour = new Db_Tour(getExtra(MiraTixActivity.Extras.BASE_DATABASE, (String) null));
			if( dbTour.open() ) {
				DbHelper.RecordSet resSignals = dbTour.getData( _defines_database.query.Patient_DocuSignals );
				if (resSignals.size() > 0) {
					// -1 means no previous row, so the first patient gets a headline but no
					// leading empty row. Example: ids 7, 7, 9 give headline, divider, then empty
					// row and a new headline.
					int last_patient_id = -1;
					for (DbHelper.RecordRow rowPatient : resSignals) {
						int patient_id = rowPatient.get("patient_pze", -1);
						if( patient_id != last_patient_id && last_patient_id != -1 ) {
							addEmptyRow( colSpan );
						}
						addPatient(rowPatient, patient_id != last_patient_id);
						last_patient_id = patient_id;
					}
				} else {
					addRow(new ContentController() {

						@Override
						public void onRowAdded(TableRow row) {
						}

						@Override
						public void onColumnAdded(View column, int columnIndex) {
							TextView textview = (TextView) column;
							TableRow.LayoutParams params = new TableRow.LayoutParams();
							params.gravity = Gravity.CENTER;
							textview.setLayoutParams(params);
							textview.setTextAppearance(getApplicationContext(), R.style.CS_Listview_empty);
							textview.setPadding(textview.getPaddingLeft(), (int) getResources().getDimension(R.dimen.listview_empty_PaddingTop), textview.getPaddingRight(),
									textview.getPaddingBottom());
						}

					}, new Object[] { MiraTixMessages.get("listview_empty") });
				}
				// The launching intent goes back as the result, so the caller gets its own extras
				// back.
				setResult(Activity.RESULT_OK, data);
			} else {
				data.putExtra( MiraTixActivity.Extras.LAST_ERROR_MSG.name(), "could not open database" );
				data.putExtra( MiraTixActivity.Extras.LAST_ERROR_SOURCE.name(), getLocalClassName() + ".onCreate()" );
				setResult(Activity.RESULT_CANCELED, data);
				finish();
			}
		} catch (Exception e) {
			Log.write(e);
			data.putExtra(MiraTixActivity.Extras.LAST_ERROR_MSG.name(), e.getMessage());
			data.putExtra(MiraTixActivity.Extras.LAST_ERROR_SOURCE.name(), getLocalClassName() + ".onCreate()");
			setResult(Activity.RESULT_CANCELED, data);
			finish();
		} finally {
			if (dbTour != null) dbTour.close();
		}
	}
	
	protected void addPatient(DbHelper.RecordRow rowPatient, boolean newPatient) throws MiraTixException {
		if( newPatient ) {
			addHeadline1( rowPatient.get("name"));
		} else {
			addRowDivider(colSpan);
		}
		// The timestamp is in seconds, hence the factor 1000 for Date; 0 means none and skips the
		// date headline.
		long t = rowPatient.get("create_timestamp", 0);
		if( t != 0 )
			addHeadline2( new SimpleDateFormat(format.DATETIME).format( new Date( t * 1000 ) ) );
		// The row's signal column holds comma-separated column names; each name is used both as
		// the message key for the label and as the column key for the value.
		String[] signalCols = rowPatient.get(table_coloumn.pflegemappen_z_eingaben_signalcol).split(",");
		for (String signal : signalCols) {
			addRow( MiraTixMessages.get( signal ), rowPatient.get( signal ) );
		}
	}
}
