/*
 * Reads the telephony device id each time the activity resumes, shows it in the EditText and puts
 * it into the intent under "Emei". onCreate must first set tM and emeiWindow, since onResume calls
 * onLoadedViewContent, which uses both.
 */
package de.miratix;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.EditText;

public class _EmeiTestActivity extends _DebugActivity {

	EditText emeiWindow;
	TelephonyManager tM;
	String Emei = ""; 
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.test_device_id);

	    // Load Objektvariabes
	    tM = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	    emeiWindow  = (EditText) findViewById(R.id.editEmei);
	}
	
	 @Override
	protected void onResume() {
	    super.onResume();
        this.onLoadedViewContent(); 
	}
	 
	@Override
	public void onLoadedViewContent() {
	    // Tasks on loaded view
	    Emei = tM.getDeviceId();
		Log.write("DeviceId=\"" + Emei + "\"");

		Intent data = getIntent();
	    data.putExtra("Emei", Emei);
	    // A null id from getDeviceId yields RESULT_CANCELED; any id yields RESULT_OK, both
	    // carrying the intent.
	    if (Emei==null)
		    setResult(RESULT_CANCELED, data);
	    else
		    setResult(RESULT_OK, data);
		emeiWindow.setText(Emei);
	}
}
