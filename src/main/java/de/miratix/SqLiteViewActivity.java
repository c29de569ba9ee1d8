/*
 * Runs a SQL query read from the QUERY_INIT extra against the DbHelper built from the intent's
 * extras, then adds the column names as a headline and each result row's values as one row.
 * Success sets RESULT_OK. Any exception, including a result with no columns, stores its message
 * and a source tag in the intent, returns RESULT_CANCELED with it and finishes.
 */
package de.miratix;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public class SqLiteViewActivity extends InfoMenuActivity
	{
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent data = this.getIntent();

        String Query=this.getInitQuery();

        DbHelper db = this.getDB();
		try {
		    DbHelper.RecordSet table = db.getData(Query);
	        // An empty column list is turned into an exception so it takes the same
	        // cancel-and-finish path as a failed query.
	        if (table.getColumnNames().size()==0)
                throw new CSEmptySqlResultException("result musst have minimum 1 coloumn");

            db.NULL_VALUE=" - ";
            addHeadline2(table.getColumnNames().toArray());
            for (HashMap<Integer, String> row : table.values())
                addRow (row.values().toArray());

            this.setResult(RESULT_OK);
		}
		catch (Exception ex)
        {
            data.putExtra(Extras.LAST_ERROR_MSG.name(), ex.getMessage());
            data.putExtra(Extras.LAST_ERROR_SOURCE.name(), this.getLocalClassName() + ".onCreate()->" + ex.getClass().getSimpleName());
			this.setResult(RESULT_CANCELED, data);
			finish();
		}
	}
    protected String getInitQuery() {
        // Without the extra this returns null, and that null is handed to getData.
        String result = getExtra(Extras.QUERY_INIT,(String)null);
        return result;
    }

    protected DbHelper getDB() {
        return DbHelper.getInstance(this.getIntent().getExtras());
    }
}
