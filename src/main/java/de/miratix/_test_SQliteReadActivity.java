/*
 * On creation, opens the database through DbHelper, calls getData, logs any exception and closes
 * it again; if opening fails, it only logs that.
 */
package de.miratix;

import android.app.Activity;
import android.os.Bundle;

/** eine Testklasse, um die Datenbank über {@link DbHelper}
 * auszulesen
 */
@Deprecated
public class _test_SQliteReadActivity extends Activity
{
	@Deprecated
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.write("SQRead.create");
		
		
		DbHelper myHelper = new DbHelper(this);
		
		if (myHelper.open())
		{
			Log.write("DB isOpen");
			try
			{
				myHelper.getData();
			}
			catch (Exception e)
			{
				Log.write(e);
			}
			// Placed after the try block, so close also runs after a caught exception.
			myHelper.close();
		}
		else
		{
			Log.write("Could not open Database");
		}
		
	}
}
