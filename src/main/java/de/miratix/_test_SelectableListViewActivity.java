/*
 * Test screen that shows a fixed list of platform names with single-choice selection, starting
 * with the second entry checked. On back navigation, the checked position goes into the launching
 * intent as extra id and is returned as the activity result. The result is OK when a row is
 * checked, and CANCELED with position 0 otherwise. The lifecycle overrides save the checked
 * position under Selection, log the saved keys, and log pauses, resumes and clicks.
 */
package de.miratix;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

/** eine Testklasse, um Erkenntnisse mit ListView und
 * Auswahl von Elementen speichern zu können
 */
public class _test_SelectableListViewActivity extends ListActivity
{
	
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.selectable_list_view);
		
		String []os = new String[] 
		{
			"Symbian",
			"Android",
			"iPhone",
			"Blackberry",
			"Windows 9x",
			"Windows 2000",
			"Windows 2003",
			"Windows XP",
			"Windows 7",
			"Linux",
			"Mac",
		};
    	
		// use a simple_list_item_single_choice
		ArrayAdapter<String> adapter = new ArrayAdapter<>(
				                               this,
				                               android.R.layout.simple_list_item_single_choice,
		                                       android.R.id.text1,
		                                       os
		                                      );
		this.setListAdapter(adapter);
		
		// erlaubt eine einzelne Auswahl
		ListView lv = this.getListView();
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Index 1 is Android, so that row starts checked.
		lv.setItemChecked(1, true);
		
		// The framework also calls onRestoreInstanceState after onStart, so with a saved state the
		// keys are logged twice.
		if (savedInstanceState != null)
		{
			onRestoreInstanceState(savedInstanceState);
		}
    }
    
    @Override
    /**ListView
     * gibt beim Zurückgehen die gewählte Position als Ergebnis zurück
     */
    public void onBackPressed()
    {
		Log.write("Checked_Position: "+this.getListView().getCheckedItemPosition());
		// The activity's own starting intent is reused as the result data, so the id extra is
		// written into it.
		Intent data = this.getIntent();
    	int position = this.getListView().getCheckedItemPosition();
		if (position != ListView.INVALID_POSITION)
		{
	    	this.setResult(Activity.RESULT_OK, data);
		}
		else
		{
			// With no selection the id is reported as 0, the first row, even though the result is
			// CANCELED.
			position = 0;
	    	this.setResult(Activity.RESULT_CANCELED, data);
		}
		
		data.putExtra("id", position);
		
		super.onBackPressed();
    }
    
    
    @Override
	protected void onSaveInstanceState(Bundle outState)
	{
		Log.write(this.getLocalClassName()+".onSaveInstanceState", Log.DEBUG);
		super.onSaveInstanceState(outState);
		// Stored after super, next to the framework's view state; the value is -1
		// (ListView.INVALID_POSITION) when nothing is checked.
		outState.putInt("Selection", this.getListView().getCheckedItemPosition());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		Log.write(this.getLocalClassName()+".onRestoreInstanceState", Log.DEBUG);
		super.onRestoreInstanceState(savedInstanceState);
		
		if (savedInstanceState != null)
		{
			Log.write("Bundle enthaelt inhalt");
			for ( String key : savedInstanceState.keySet())
			{
				Log.write("Saved Extra: \""+key+"\" = "+savedInstanceState.get(key), Log.INFO);
			}

		}
	}

    
    @Override
	protected void onPause()
	{
		super.onPause();
		Log.write(this.getLocalClassName()+".onPause", Log.DEBUG);
	}

	@Override
    protected void onResume()
    {
    	super.onResume();
		Log.write(this.getLocalClassName()+".onResume", Log.DEBUG);
    }
    
    
    @Override
    /**ListView
     * Ausgabeinformationen für Click
     */
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
    	Log.write(".Click: "+position+" ID: "+id, Log.DEBUG);
    	// The cast relies on each row being a CheckedTextView, which the single-choice layout
    	// provides.
    	Log.write("IsChecked: "+((CheckedTextView)v).isChecked());
    	Log.write("IsSelected: "+v.isSelected());
    }
}
