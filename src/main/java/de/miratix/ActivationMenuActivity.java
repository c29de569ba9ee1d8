/*
 * Shows the activation screen, where the user enters an activation code (or 'demo'), and hands
 * that code back to the calling activity as an Intent extra. onCreate first sets a cancelled
 * result carrying a "device not registered" message and deletes the tour list database, so leaving
 * without a valid submit reports failure. The submit button goes through Submit and onLogin to
 * onLoginSuccessful, which replaces that result with RESULT_OK plus the code and finishes.
 */
package de.miratix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ActivationMenuActivity extends CareSmartBaseActivity {
	protected Button btSubmit;
	protected TextView editLogin;
	protected EditText editPassword;
	protected TextView textLableLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_menu);
		setTitle(MiraTixMessages.get("activation menu"));

		// Standardergebnis: Gerät nicht registriert
		setResult(RESULT_CANCELED, getIntent().putExtra(Extras.LAST_ERROR_MSG.name(), MiraTixMessages.get("device not registered")));

		// Tourliste-Datenbank entfernen
		DbHelper.removeDbFile(_TOURLIST_DB_NAME);
		editPassword = (EditText) findViewById(R.id.editPassword);
		editLogin = (EditText) findViewById(R.id.editLogin);
		btSubmit = (Button) findViewById(R.id.btlogin);

		// Texte setzen
		((TextView) findViewById(R.id.textLablePassword)).setText(MiraTixMessages.get("activation code"));
		editPassword.setHint(MiraTixMessages.get("[activation code] or") + " 'demo'");
		editLogin.setHint(MiraTixMessages.get("phone number"));
		btSubmit.setText(MiraTixMessages.get("submit registration"));

		// Telefonnummer setzen
		try {
			textLableLogin = (TextView) findViewById(R.id.textLableLogin);

			textLableLogin.setText(MiraTixMessages.get("phoneNR"));

			// Every path through this block throws MiraTixException, so the catch below always
			// runs and the phone number field and its label end up invisible.
			if (CareSmartApplication.getSystemValue(CareSmartApplication.SystemValue.PHONE_NR, null) == null) {
				throw new MiraTixException("no phoneNr");
			}

			// If a phone number exists, it is written into the field before the throw below, so
			// the hidden field still holds it and Submit passes it as login.
			editLogin.setText(CareSmartApplication.getSystemValue(CareSmartApplication.SystemValue.PHONE_NR, MiraTixMessages.get("enter your phonenumber")));
			editLogin.setEnabled(false);
			editLogin.setFocusable(false);
			throw new MiraTixException("ActivationMenu.onCreate(): showPhoneNrOnActivation == false");
		} catch (MiraTixException e) {
			editLogin.setVisibility(View.INVISIBLE);
			textLableLogin.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			// Other failures go to the global error handler, and the field and label stay visible.
			CareSmartActivity.unhandledError(e);
		}
		// Clearing the key listener blocks keyboard editing of the login field in every branch
		// above.
		editLogin.setKeyListener(null);

		btSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Submit();
			}
		});

		// Jetzt ist die View fertig
		onLoadedViewContent();
	}

	public void Submit() {
		onLogin(editLogin.getText().toString(), editPassword.getText().toString());
	}

	public void onLogin(String login, String password) {
		try {
			// Only emptiness is checked, so 'demo' and any other text pass. An empty code only
			// logs, and the cancelled result from onCreate stays in place.
			if (password.length() > 0) {
				onLoginSuccessful(login, password);
			} else {
				Log.write(MiraTixMessages.get("invalid activation"), this);
			}
		} catch (Exception e) {
			Log.write(e);
			// The stack trace replaces the earlier error message, and the activity stays open.
			setResult(RESULT_CANCELED, getIntent().putExtra(Extras.LAST_ERROR_MSG.name(), Log.getStackTraceString(e)));
		}
	}

	private void onLoginSuccessful(String login, String password) {
		Log.write("registration ok: " + password, Log.DEBUG);
		Intent data = getIntent();
		// The Intent still carries the error message set in onCreate, so it must be removed before
		// RESULT_OK is returned.
		data.removeExtra(Extras.LAST_ERROR_MSG.name());
		data.putExtra(Extras.REGISTRATION_CODE.name(), password);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// -------- Menü erstellen --------
		MiraTixOptionsMenu.onCreateOptionsMenu(menu, this);

		// -------- und anzeigen --------
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (super.onOptionsItemSelected(item)) {
			// Das Event wurde verarbeitet
			return true;
		}

		return MiraTixOptionsMenu.onOptionsItemSelected(item, this);
	}

	@Override
	public void onLoadedViewContent() {
		super.onLoadedViewContent();
	}

	@Override
	public void onBackPressed() {
		// After the root is told, super still finishes this activity with whatever result is set,
		// cancelled unless a submit succeeded.
		if (release_Status != _defines.ReleaseStatus.DEBUG && CareSmartActivity.root != null) {
			// Außerhalb des Debug-Modus die Root-Aktivität informieren
			CareSmartActivity.root.onBackPressed();
		}

		super.onBackPressed();
	}
}
