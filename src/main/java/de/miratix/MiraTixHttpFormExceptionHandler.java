package de.miratix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Exception handler that opens an HTTP form for gathering additional
 * information about a crash and then passes the exception on to the
 * default exception handling.
 */ 
public class MiraTixHttpFormExceptionHandler 
	extends MiraTixExceptionHandler 
{
	private Activity activity = null;
	
	public MiraTixHttpFormExceptionHandler(Activity activity) { this.activity = activity; }
	/**
	 * Opens the error report form with the exception details in a browser.
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		// Only the message is URL-encoded. Class, method and line come from the first stack frame,
		// so the stack trace must not be empty.
		String link = 	"/~/MiraTix/website/error_report.php?"+
						"_&" +
						"text=" +Uri.encode(ex.getMessage())+"&" +
						"k="+CareSmartApplication.getConfigValue("kundennummer", null)+"&" +
						"e="+ex.getClass().getSimpleName()+"&" +
						"c="+ex.getStackTrace()[0].getClassName()+"&" +
						"m="+ex.getStackTrace()[0].getMethodName()+"&" +
						"l="+ex.getStackTrace()[0].getLineNumber();

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// The browser is started before super is called, because super ends the process.
		activity.startActivity(browserIntent);

		// Logs the error, hands it to the application's error handling and exits the process.
		super.uncaughtException(thread, ex);
	}

	public String toString() {
		return "MiraTixHttpFormExceptionHandler ["+
						"a="+activity+
						"]";
	}

}
