/*
 * A login screen that checks a username and its MD5-hashed password against the anwender table of
 * the tour list database, and reports the outcome through the activity result. If that table is
 * empty and AUTOLOAD_USERLIST is not false, the user list is first downloaded in the background; a
 * failed login offers the same download through a dialog. The result starts as RESULT_CANCELED,
 * and only onLoginSuccessful sets RESULT_OK, with the user id in ID_USER. When tour transfer is
 * disabled in the configuration, a successful login deletes every other user row.
 */
package de.miratix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class LoginMenuActivity
	extends CareSmartBaseActivity
{
	protected TextView editLogin,editPassword;
	protected Button btSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_menu);
		this.setTitle(MiraTixMessages.get("login menu"));

		// Defaults to true, so a caller must pass false explicitly to suppress the automatic
		// download.
		boolean autoload_userdata = getIntent().getBooleanExtra(Extras.AUTOLOAD_USERLIST.name(),true);


		Log.write("LoginMenu: hasUserdata?: "+hasUserdata() + " AUTOLOAD?: "+ autoload_userdata,Log.DEBUG);

		if(!hasUserdata() && autoload_userdata){
			fetchDB();
		}

		// Binds the views right away; fetchDB calls this again after a successful download.
		onLoadedViewContent();

		// A preset cancel result, so leaving the screen without a successful login reports "not
		// logged in".
		setResult(RESULT_CANCELED,getIntent().putExtra(Extras.LAST_ERROR_MSG.name(),"not logged in"));
	}

	public void Submit()
	{
		// The login name is trimmed; the password is passed exactly as typed.
		onLogin(editLogin.getText().toString().trim(),editPassword.getText().toString());
	}

	public void onLogin(String username,String Password)
	{

		String md5Password = _utils.Strings.md5(Password);

		Db_Tourlist Db = new Db_Tourlist();

		// only if the database could be opened
		if(Db.open())
		{
			try {
				// user input is quoted by QuoteStr
				String query = String.format(
					"SELECT id_anw FROM anwender WHERE " +
					"loginname_anw = %s AND passwort_anw = %s",
					DbHelper.QuoteStr(username),DbHelper.QuoteStr(md5Password));
				// getValue falls back to -1 when no row matches, which is treated as invalid
				// credentials.
				int userId = Db.getValue(query,-1).intValue();
				if(userId != -1) {

					onLoginSuccessful(username, userId);

				} else { //No User Record with this user and passwortd

					String log = Log.write(MiraTixMessages.get("invalid login"), this);
					setResult(RESULT_CANCELED,getIntent().putExtra(Extras.LAST_ERROR_MSG.name(),log));
					// A wrong login and a failed query both end in the dialog that offers to
					// reload the user list.
					askForDB();
				}
			} catch (Exception e) {
				Log.write(e);
				setResult(RESULT_CANCELED,getIntent().putExtra(Extras.LAST_ERROR_MSG.name(),Log.getStackTraceString(e)));
				askForDB();
			}
			Db.close();
		} else{
			Log.write("");
		}
	}
	private void onLoginSuccessful(String username, int userId)
	{
		Log.write(MiraTixMessages.get("login successful"), this);

		Intent data = getIntent();
		// Read before removeExtras drops FINISH_ON_SUCCESS from the same intent. It defaults to
		// false, so the activity stays open unless the caller asked otherwise.
		boolean finishNow = data.getBooleanExtra(Extras.FINISH_ON_SUCCESS.name(), false);
		data.putExtra(Extras.ID_USER.name(), userId);

		removeExtras(data,
			Extras.LAST_ERROR_CODE,Extras.LAST_ERROR_MSG,
			Extras.LAST_ERROR_SOURCE, Extras.FINISH_ON_SUCCESS
		);

		config_options.tour_transfer config_tour_transfer = CareSmartApplication.getConfigValue("caresmart_tour_transfer", _defines.debug.tour_transfer_default );
		// if tourtransfer for this smartphone is disabled then delete all userdata except the
		// now logged in user.
		if(config_tour_transfer == config_options.tour_transfer.DISABLED)
		{
			boolean successful = false;
			try {
				Db_Tourlist Db = new Db_Tourlist();
				if(Db.open()) {
					// Keeps only the logged-in user's row. A failure here is logged as a warning
					// and does not block the login.
					successful = Db.doQuery("DELETE FROM anwender WHERE id_anw != "+userId);
					Db.close();
				}
			} catch (Exception e) {
				Log.write(e);
			}
			if(!successful)
			{
				Log.write("cleaning userdata failed", Log.WARN);
			} else {
				Log.write("userdata cleaned", Log.VERBOSE);
			}
		} else {
			Log.write("userdata not cleaned, TOUR TRANSFER = "+ config_tour_transfer , Log.VERBOSE);
		}


		setResult(LoginMenuActivity.RESULT_OK, data);
		if(finishNow)
		{
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MiraTixOptionsMenu.onCreateOptionsMenu(menu,this);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The superclass gets the item first; MiraTixOptionsMenu is consulted only when the
		// superclass returns false.
		return super.onOptionsItemSelected(item) ? true : MiraTixOptionsMenu.onOptionsItemSelected(item,this);
	}
	public void askForDB()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(
			MiraTixMessages.get("Do you like to reload [" + "userdata" + "]") + "?"
		);
		alertDialogBuilder.setPositiveButton(MiraTixMessages.get("alert_button_yes"),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				fetchDB();
			}
		});

		alertDialogBuilder.setNegativeButton(MiraTixMessages.get("alert_button_no"),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	public void fetchDB()
	{

		// The activity passed to execute arrives in doInBackground as objects[0] and serves as the
		// Context for the database download.
		AsyncTaskProgress<Object, String, Boolean> fetchDb = new AsyncTaskProgress<Object, String, Boolean>(this)
		{
			@Override
			protected Boolean doInBackground(Object... objects)
			{
				Boolean success = false;
				try {

					success = CareSmartApplication.getTransferManager().fetchTourDBfromJSONUrl((Context) objects[0]);

				} catch (MiraTixException e) {
					// On any exception, the error details are put on the result intent and the
					// activity finishes. success stays false, so onPostExecute reports a failed
					// download.
					Intent data = getIntent().putExtra(Extras.LAST_ERROR_MSG.name(), e.getMessage());
					data.putExtra(Extras.LAST_ERROR_CODE.name(), e.getErrorCode());
					setResult(LoginMenuActivity.RESULT_CANCELED, data);
					finish();
				} catch (Exception e) {

					Intent data = getIntent().putExtra(Extras.LAST_ERROR_MSG.name(), e.getMessage());
					data.putExtra(Extras.LAST_ERROR_SOURCE.name(),"LoginMenu.fetchDB():BackgroundTask.doInBackground() - " + e.getClass().getSimpleName());
					setResult(LoginMenuActivity.RESULT_CANCELED, data );
					CareSmartActivity.unhandledError(e);
					finish();
				}
				return success;
			}

			@Override
			protected void onProgressUpdate(String... strings)
			{
				super.onProgressUpdate(strings);
				// The first progress string is a message key, translated through MiraTixMessages
				// before it is shown in the dialog.
				String msg = MiraTixMessages.get(strings[0].toString());
				Log.write("LoginDownload:Message(" + msg + ")", Log.INFO);
				dialog.setMessage(msg);
			}

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				dialog.setMessage(MiraTixMessages.get("loading userdata"));
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				super.onPostExecute(result);
				String msg = "[userdata] [download] ";
				int type;
				if(result) {
					msg += "[success]";
					type = Log.INFO;
					// Rebinds the login views after new user data has arrived.
					onLoadedViewContent();
				}else{
					msg += "[failed]";
					// activity finishes on exception
					type = Log.ERROR;
				}
				MiraTixMessages.alert(msg, type);
			}

		};
		fetchDb.execute(this);
	}

	@Override
	public void onLoadedViewContent()
	{
		super.onLoadedViewContent();
		editPassword = (TextView) findViewById(R.id.editPassword);
		editLogin = (TextView) findViewById(R.id.editLogin);

		btSubmit = (Button) findViewById(R.id.btlogin);
		btSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Submit();
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		// Outside DEBUG builds, the back press is also forwarded to the root activity when one is
		// set.
		if(release_Status != _defines.ReleaseStatus.DEBUG && CareSmartActivity.root != null)
			CareSmartActivity.root.onBackPressed();
		removeExtras(
			Extras.FINISH_ON_SUCCESS, Extras.ID_USER,
			Extras.AUTOLOAD_USERLIST
		);
		super.onBackPressed();
	}

	public boolean hasUserdata()
	{
		Db_Tourlist Db = new Db_Tourlist();

		boolean hasData = false;

		// only if the database could be opened
		if(Db.open())
		{
			try {
				String query = "SELECT count(*) FROM anwender";

				// A count above zero means user data exists. A query error or a database that
				// cannot be opened both yield false, with a warning.
				int userCount = Db.getValue(query,0).intValue();

				if(userCount > 0){
					hasData = true;
				}
			} catch (Exception e) {
				Log.write("fehler beim Auslesen der Benutzer aus GeräteDB", Log.WARN);
			}
			Db.close();
		} else {
			Log.write("keine Benutzer db gefunden",Log.WARN);
		}
		return hasData;
	}
}
