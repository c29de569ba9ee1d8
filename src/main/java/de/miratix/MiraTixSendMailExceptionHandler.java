/*
 * Handles an uncaught exception by composing a report from the message, the stack trace and debug
 * information. It offers the report through an email chooser started from the stored context. It
 * then passes the exception on to the superclass handler. The context given to the constructor is
 * its only state.
 */
package de.miratix;

import android.content.Context;
import android.content.Intent;

public class MiraTixSendMailExceptionHandler extends MiraTixExceptionHandler
{

	private Context ctx = null;
	
	public MiraTixSendMailExceptionHandler(Context c)
	{
		super();
		ctx = c;
	}
	
	@Override
	public void uncaughtException( Thread t, Throwable e) {

		Log.write(this+".uncaughtException()",Log.ASSERT);
		
		// getMessage may return null, which then appears as the text "null".
		String msg = e.getMessage()+"\n\n";
		
		msg += "---------------------------------------------------------\n";
		msg += android.util.Log.getStackTraceString( e );
		msg += "---------------------------------------------------------\n";		
		msg += " DEBUG INFORMATION \n";
		msg += "---------------------------------------------------------\n";
		
		// Debug details are appended after the stack trace, between separator lines.
		msg += _DebugActivity.getDebugInfos();

		msg += "---------------------------------------------------------\n";		

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "CareSmart Fehlerbericht");
		
		String[] recipients = new String[]{"support@mail.example",""};
		
		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
		emailIntent.putExtra(Intent.EXTRA_TEXT, msg);
		// The chooser lets the user pick the mail app; subject, recipients and body are prefilled.
		ctx.startActivity( Intent.createChooser(emailIntent, "Fehlerbericht senden"));

		// Runs after the chooser is started, so the superclass handling follows the report.
		super.uncaughtException(t, e);
	}

	@Override
	public String toString()
	{
		return "MiraTixSendMailExceptionHandler [c=" + ctx + "]";
	}
}
