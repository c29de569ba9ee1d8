package de.miratix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * Diese abstrakte Klasse wird für den Aufbau von AsyncTasks verwendet, die
 * einen 'ProgressDialog' besitzen, bzw. diesen öffnen. Im {@link #onPostExecute(Object)}
 * kann dann ein OnTaskCompletedListener informiert werden, der an den Task via {@link #setOnTaskCompletedListener(OnTaskCompletedListener)} gebunden ist.
 *
 * @param <Result> Ergebnis des AsyncTasks
 */
public abstract class AsyncTaskProgress<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	/**
	 * Verwendet von {@link #setProgessDialog(ProgressDialog)} und
	 * {@link #getProgressDialog()}
	 */
	protected ProgressDialog dialog;

	/**
	 * Verwendet von {@link #setOnTaskCompletedListener(OnTaskCompletedListener)}
	 */
	protected OnTaskCompletedListener<Result> listener = null;

	/**
	 * Erzeugt einen neuen 'AsyncTaskProgress' und verwendet für den internen
	 * Progressdialog den Kontext 'context'.
	 *
	 * @param context Kontext für den internen Progressdialog.
	 */
	public AsyncTaskProgress(Context context) {
		// The dialog is created here and then goes through the same preparation as one passed in
		// directly.
		this(new ProgressDialog(context));
	}

	/**
	 * Erzeugt einen neuen 'AsyncTaskProgress' und verwendet für den internen
	 * Progressdialog den übergebenen.
	 *
	 * @param dialog Instanz, die den Progressdialog darstellt.
	 */
	public AsyncTaskProgress(ProgressDialog dialog) {
		// This calls the overridable onPrepareProgressDialog from the constructor, so an override
		// runs before subclass fields are initialised. A null dialog throws in the base
		// preparation.
		setProgessDialog(dialog);

		// Dialog ist zunächst nicht abbrechbar
		setCancelable(false);
	}

	/**
	 * Funktion, die den internen Progressdialog vor der ersten Anzeige
	 * modifizieren kann.
	 *
	 * @param progressDialog Gekapselter Progress-Dialog.
	 * @return Der vorbereitete Dialog
	 */
	protected ProgressDialog onPrepareProgressDialog(ProgressDialog progressDialog) {
		progressDialog.setIndeterminate(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog cancels the task with interruption, so onCancelled runs
				// instead of onPostExecute.
				AsyncTaskProgress.this.cancel(true);
			}
		});
		return progressDialog;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (listener != null) {
			// The listener is told before the dialog closes, with (true, result) here and (false,
			// null) on cancel.
			listener.onTaskCompleted(true, result);
		}
		setCancelable(true);
		dismiss();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (listener != null) {
			listener.onTaskCompleted(false, null);
		}
		// The close goes through onCancel, then onDismiss, which dismisses only while the internal
		// dialog is showing.
		onCancel();

	}

	/**
	 * Setzt den Listener, der von dieser Klasse informiert wird, wenn die
	 * Arbeit beendet ist.
	 *
	 * @param listener Zu informierender Listener
	 */
	public final void setOnTaskCompletedListener(OnTaskCompletedListener<Result> listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		try {
			// If show() fails, the error is reported and the task still runs without a visible
			// dialog.
			dialog.show();
		} catch (Exception e) {
			CareSmartActivity.unhandledError(e);
		}
	}

	/**
	 * Ermöglicht Zugriff auf den internen Progressdialog.
	 *
	 * @return Der Dialog dieses Tasks.
	 */
	public final ProgressDialog getProgressDialog() {
		return dialog;
	}

	/**
	 * Setzt den internen 'ProgressDialog'.
	 *
	 * @param dialog Neuer Dialog. <b>!=null!</b>
	 */
	public final void setProgessDialog(ProgressDialog dialog) {
		this.dialog = onPrepareProgressDialog(dialog);
	}

	/**
	 * Listener, der nach Beendigung des Tasks informiert wird.
	 *
	 * @param <T> Ergebnis des Tasks.
	 */
	public static interface OnTaskCompletedListener<T> {
		/**
		 * Wird nach dem Beenden des AsyncTasks aufgerufen, oder wenn der Task
		 * gecancelt wurde.
		 *
		 * @param finished Ob der Task erfolgreich abgeschlossen wurde, oder nicht
		 * @param result   Ergebnis des AsyncTasks
		 */
		public void onTaskCompleted(boolean finished, T result);
	}

	// ---------------------------------------------------------------------------------------------------------------------------

	/**
	 * Leerer Hook, der von Unterklassen überschrieben werden kann.
	 */
	protected void onStart() {

	}

	/**
	 * Ermöglicht das Verarbeiten der {@link #onDismiss(DialogInterface)}-Methode,
	 * ohne das {@link #onPrepareProgressDialog(ProgressDialog)} überschrieben werden
	 * müsste.
	 */
	protected void onStop() {
		onDismiss();
	}

	/**
	 * Ermöglicht das Verarbeiten der {@link #onDismiss(DialogInterface)}-Methode,
	 * ohne das {@link #onPrepareProgressDialog(ProgressDialog)} überschrieben werden
	 * müsste. Wird gleichbedeutend mit
	 * onDismiss({@link #getProgressDialog()}) aufgerufen.
	 */
	protected void onDismiss() {
		onDismiss(dialog);
	}

	/**
	 * Schließt 'dialogParam', sofern der interne Dialog gerade angezeigt wird.
	 *
	 * @param dialogParam Dialog, der geschlossen wird.
	 */
	protected void onDismiss(DialogInterface dialogParam) {
		try {
			// The showing check uses the internal dialog, but dialogParam is the one dismissed.
			if (dialog.isShowing()) {
				dialogParam.dismiss();
			}
		} catch (Exception e) {
			CareSmartActivity.unhandledError(e);
		}
	}

	/**
	 * Ermöglicht das Verarbeiten der {@link #onCancel(DialogInterface)}
	 * -Methode, ohne das {@link #onPrepareProgressDialog(ProgressDialog)} überschrieben
	 * werden müsste. Wird gleichbedeutend mit
	 * onCancel({@link #getProgressDialog()}) aufgerufen.
	 */
	protected void onCancel() {
		onCancel(dialog);
	}

	/**
	 * Wird von {@link #onCancel()} aufgerufen.
	 *
	 * @param dialogParam Dialog, der geschlossen wird.
	 */
	protected void onCancel(DialogInterface dialogParam) {
		onDismiss(dialogParam);
	}

	// ===============================================================

	/**
	 * Steuert den Progress so, als würde er ein 'dialog.dismiss()' oder
	 * 'dialog.cancel()' erhalten, bzw. geschlossen werden.
	 */
	public void dismiss() {
		// Closes through onStop, then onDismiss, so subclasses that override those hooks see every
		// close.
		onStop();
	}

	/**
	 * Setzt den 'Cancelable'-Status des internen ProgressDialoges.
	 *
	 * @param cancelable Ob der Dialog abgebrochen werden kann, oder nicht.
	 */
	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}
}
