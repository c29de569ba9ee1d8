/*
 * Lists patients and, on a click, opens the patient info screen for the clicked item's id. The
 * launching intent is reused, so its extras, such as the database, are passed on. When that screen
 * returns, the selection is cleared.
 */
package de.miratix;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

public class Menu_choose_patientinfo_Activity extends DbListActivity {
	
	private static final int REQUEST_REMOVE_SELECTION = 1;

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		setSelection(position, false);
		
		Intent Int = getIntent();
		Int.setClass(this, Menu_PatientInfo_Activity.class );
		Int.putExtra(MiraTixActivity.Extras.ID_PATIENT.name(), (int) id);
		startActivityForResult(Int, REQUEST_REMOVE_SELECTION);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_REMOVE_SELECTION == requestCode) {
			setSelectionById( -1 );
		}		
	}
}
