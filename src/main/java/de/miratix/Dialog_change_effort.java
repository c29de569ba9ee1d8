/*
 * Dialog for editing the Anzahl of one effort entry. Builder.setEffort takes a TextView and shows
 * its text as the message. It uses the view's id as the entry's database id and loads the current
 * Anzahl into a numeric input field. On OK the input is parsed as a float and handed back to the
 * owning activity. If the activity accepts it, the dialog reports success and refreshes the
 * activity's content.
 */
package de.miratix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class Dialog_change_effort extends AlertDialog implements _defines, DialogInterface.OnClickListener {

	/**
	 * Only the one-argument constructor sets context and input; setEffortId, onCreate and onClick
	 * all use them.
	 */
	protected MenuItem_choose_effort_Activity context = null;
	EditText  input  = null;
	String    value = "";
	/**
	 * Stays -1 until setEffortId stores the entry's id.
	 */
	private int dbId = -1;
	
	public Dialog_change_effort(MenuItem_choose_effort_Activity context) {
		super(context);
		this.context = context;
		input = new EditText(context);
		input.setSingleLine(true);
		// Allows digits and a decimal point, so the value can be parsed as a float on OK.
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		input.setHint("Anzahl");
	}

	public Dialog_change_effort(MenuItem_choose_effort_Activity context, int theme) {
		super(context, theme);
	}

	public Dialog_change_effort(MenuItem_choose_effort_Activity context,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Eingabefeld hinzufügen
		this.setView(input);
		// Buttons einbinden, dieser Dialog ist selbst der Listener
		this.setButton(BUTTON_POSITIVE, MiraTixMessages.get("Ok"), this);
		this.setButton(BUTTON_NEGATIVE, MiraTixMessages.get("Cancel"), this);
		// The view and buttons are set before super.onCreate so AlertDialog includes them when it
		// builds its layout.
		super.onCreate(savedInstanceState);
	}

	/**
	 * @param effort_id
	 */
	public void setEffortId(int effort_id) {
		this.dbId      = effort_id;		
		input.setText  (context.getAnzahl(effort_id));
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		if (whichButton == BUTTON_POSITIVE) {
			try {
				// For example "2.5" becomes 2.5f. Empty or unparsable text goes to the
				// NumberFormatException branch, which only shows a warning.
				float effort = Float.valueOf(input.getText().toString());
				if (context.setAnzahl(this.dbId, effort)) {
					MiraTixMessages.alert("[Anzahl ändern] [successful]", Log.INFO);
					context.refreshContent();
				}
				// Dismisses even when setAnzahl returns false; only success is reported to the
				// user.
				this.dismiss();
			}
			catch (NumberFormatException e) {
				MiraTixMessages.alert("invalid entry", Log.WARN);
			}
			catch (Exception e) {
				CareSmartActivity.unhandledError(e);
				this.cancel();
			}
		}
		else cancel();
	}	
	public void onCancel(DialogInterface dialog) {}

	@Override
	public void cancel() {
		super.cancel();
	}

	public final static class Builder {
		
		protected MenuItem_choose_effort_Activity context = null;
		protected Dialog_change_effort  dialog = null;
		
		public Builder (MenuItem_choose_effort_Activity context) {
			this.context = context;
			dialog = new Dialog_change_effort(this.context);
		}
		/**
		 * Zeigt den Dialog an
		 * @return der angezeigte Dialog
		 */
		public Dialog_change_effort show() {
			dialog.setTitle (MiraTixMessages.get("Anzahl ändern"));
			dialog.show();
			return dialog;
		}
		/**
		 * @param v
		 */
		public void setEffort(View v) {
			CharSequence text = ((TextView)v).getText();
			dialog.setMessage(text.toString());
			// The view's id is used as the database id of the effort, so setEffort needs a
			// TextView whose id is that entry's id.
			dialog.setEffortId(v.getId());
		}
		
	}

}
