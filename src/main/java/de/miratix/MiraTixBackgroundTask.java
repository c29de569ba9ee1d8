/*
 * Base for background tasks that report progress to a progress dialog. The first progress value is
 * turned into text, passed through MiraTixMessages.get and becomes the dialog message. The task
 * also carries the creating context and an integer request code for the caller.
 */
package de.miratix;

import android.content.Context;
import android.content.Intent;

public abstract class MiraTixBackgroundTask
		extends AsyncTaskProgress<Object, Object, Integer>
{
	protected Context activityContext = null;
	protected int requestCode;
	protected Intent data = null;

	public static enum RequestCode { REFRESH_CONTENT }

	public MiraTixBackgroundTask(Context context) {
		super(context);
		activityContext = context;
	}
	
	public MiraTixBackgroundTask(Context context, int requestCode) {
		this(context);
		this.requestCode = requestCode;
	}
	
	public MiraTixBackgroundTask(Context context, RequestCode requestCode) {
		// The enum is stored by its ordinal, so REFRESH_CONTENT becomes request code 0.
		this(context, requestCode.ordinal());
	}
	
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
	}
	
	/*										
	* Shows the first progress value as message of the progress dialog.
	*/										
	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		// Further progress values are ignored, and an empty call leaves the message unchanged.
		if (values.length > 0) {
			setMessage(values[0].toString());
		}
	};

	public void setMessage(CharSequence message) {
		// The text is passed through MiraTixMessages.get before it is logged and shown.
		String msg = MiraTixMessages.get(message.toString());
		Log.write("MiraTixBackgroundActivity:Message("+msg+")", Log.INFO);
		
		getProgressDialog().setMessage(msg);
	}
}
