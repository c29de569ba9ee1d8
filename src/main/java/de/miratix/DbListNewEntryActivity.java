/*
 * Sets the title from the TITLE extra before base setup, which replaces only titles equal to the
 * app name.
 */
package de.miratix;

import android.os.Bundle;

public class DbListNewEntryActivity extends DbListActivity {
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    String title =  this.getExtraAsString(Extras.TITLE);
	    if (title != null ) this.setTitle(title );
		super.onCreate(savedInstanceState);  
	}
	
}
