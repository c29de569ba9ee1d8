package de.miratix;

import android.os.Bundle;

public class URLConnectionTestActivity extends _DebugActivity  {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
}
