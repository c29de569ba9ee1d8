/*
 * Builds tabular info screens. Plain rows from addRow use this activity as the ContentController,
 * so onColumnAdded styles each cell with CS_Text. addHeadline1 and addHeadline2 pass their own
 * controllers for header styling, and addHeadline1 also appends a one-cell rule row under the
 * headline. The options menu is only filled in DEBUG release status.
 */
package de.miratix;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

public abstract class InfoMenuActivity
	extends TableViewActivity
	implements _defines_database, TableViewActivity.ContentController
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_info);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if(release_Status == _defines.ReleaseStatus.DEBUG) {
			MiraTixOptionsMenu.onCreateOptionsMenu(menu,this);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void addRow(Object... objects)
	{
		// Passes this activity as the controller, so plain rows get the onRowAdded/onColumnAdded
		// styling further down.
		super.addRow(this, objects);
	}
	public void addHeadline1(Object... values)
	{
		// The Object[] argument matches the inherited controller-taking overload directly, so this
		// anonymous controller styles the headline row instead of this activity.
		addRow(new TableViewActivity.ContentController()
		{
			@Override
			public void onRowAdded(TableRow row)
			{
				row.setBackgroundResource(R.drawable.headerline_bg);
			}

			@Override
			public void onColumnAdded(View column, int index)
			{
				TextView col_view = (TextView) column;

				TableRow.LayoutParams col_params = new TableRow.LayoutParams();
				col_view.setLayoutParams(col_params);

				col_view.setTextAppearance(getApplicationContext(), R.style.CS_Text_tourInfo_th);
			}
		}, values);

		// horizontal rule below the headline, spanning all columns
		TableRow row = new TableRow(this);

		TextView col_view = new TextView(this);

		TableRow.LayoutParams col_params = new TableRow.LayoutParams();
		// Spanning values.length columns makes the rule as wide as the headline; three values, for
		// example, give a span of 3.
		col_params.span = values.length;
		col_params.height = (int) getResources().getDimension(R.dimen.hr_height);

		col_view.setLayoutParams(col_params);
		col_view.setText("");

		row.setBackgroundResource(R.color.hr_background);

		row.addView(col_view);
		getTableView().addView(row);
	}

	public void addHeadline2(Object... values)
	{
		addRow(new TableViewActivity.ContentController()
		{
			@Override
			public void onRowAdded(TableRow row)
			{

			}

			@Override
			public void onColumnAdded(View column, int index)
			{
				TextView col_view = (TextView) column;

				TableRow.LayoutParams col_params = new TableRow.LayoutParams();
				col_view.setLayoutParams(col_params);

				col_view.setPaintFlags(col_view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				col_view.setTextAppearance(getApplicationContext(), R.style.CS_Text_th);
			}
		}, values);
	}


	@Override
	public void addColumn(TableRow row, Object... objects)
	{
		super.addColumn(row, this, objects);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every selection goes to MiraTixOptionsMenu first, then to the superclass, whose result
		// is returned.
		MiraTixOptionsMenu.onOptionsItemSelected(item, this);
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onRowAdded(TableRow row)
	{
	}
	@Override
	public void onColumnAdded(View column, int index)
	{
		TextView col_view = (TextView) column;

		TableRow.LayoutParams col_params = new TableRow.LayoutParams();
		col_view.setLayoutParams(col_params);

		col_view.setTextAppearance(getApplicationContext(), R.style.CS_Text);
	}

	protected String getTimeFromTimestamp(String dbTime_utc) {

		// Needs at least 16 characters. For a value shaped yyyy-MM-dd HH:mm..., characters 11 to
		// 15 give HH:mm. Null or shorter input yields an empty string.
		if(dbTime_utc != null && dbTime_utc.length() >= 16) {
			dbTime_utc = dbTime_utc.substring(11, 11 + 5);
		} else dbTime_utc = "";
		return dbTime_utc;
	}

	protected String getDateFromTimestamp(String dbTime_utc) {

		// Uses the same length rule as getTimeFromTimestamp; the first 10 characters give the
		// yyyy-MM-dd part.
		if(dbTime_utc != null && dbTime_utc.length() >= 16) {
			dbTime_utc = dbTime_utc.substring(0, 10);
		} else dbTime_utc = "";

		return dbTime_utc;
	}
}
