/*
 * Builds a TableLayout row by row from plain objects: addRow makes a TableRow, addColumn turns
 * each object into a TextView cell, and an optional ContentController is called once for the row
 * and once per cell. setContentView must run first, because it looks up the TableLayout that
 * addRow appends to. A row whose first cell matches a phone, mail or web label becomes clickable.
 * A click launches a dial, mail or browser intent built from the second cell, or shows a toast if
 * no app handles it.
 */
package de.miratix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

public abstract class TableViewActivity extends _DebugActivity  {

	/**
	 * Null until setContentView or setTableView assigns it, so addRow cannot append a row before
	 * then.
	 */
	private TableLayout table;
	@Override
	public void setContentView(int layoutResID) {
	    // With only a layout given, the table is looked up under android.R.id.list.
	    setContentView(layoutResID, android.R.id.list);
	}
    public void setContentView(int layoutResID, int tableViewLayoutResID) {
        super.setContentView(layoutResID);
        table=(TableLayout) findViewById(tableViewLayoutResID);
    }

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
    /**
     * onRowAdded fires once, before any cell is created. onColumnAdded fires for each cell with
     * its zero-based index, before the cell is attached, so it can still change layout params.
     */
    public interface ContentController {
        public void onRowAdded(TableRow row);
        public void onColumnAdded(View view, int columnIndex);
    }
    
    public final TableLayout getTableView() {  return table; }
    public final void setTableView(TableLayout table){ this.table = table; }
    
    /**
     * The first cell is compared to these labels with exact, case-sensitive equals.
     */
    private final static String TYPE_STRING_PHONE_EMERGENCY_DE = "Notruf";
    private final static String TYPE_STRING_PHONE_EMERGENCY = "emergency number";
    private final static String TYPE_STRING_PHONE_MOBILE = "Handy";
    private final static String TYPE_STRING_PHONE_LANDLINE = "Festnetz";
    private final static String TYPE_STRING_MAIL = "Email";
    private final static String TYPE_STRING_WEB = "Internet";
    
    /**
     * Adds one empty cell spanning rowSpan columns, with the divider drawable as the row
     * background.
     */
    public void addRowDivider(final int rowSpan) {
    	addEmptyRow(new ContentController() {
			@Override
			public void onRowAdded(TableRow row) {
				row.setBackgroundResource(R.drawable.menu_item_list_divider_ios);
			}
			@Override
			public void onColumnAdded(View view, int columnIndex) {
			}
		}, rowSpan);
    }
    
    public void addEmptyRow(int rowSpan) {
    	addRow(new ContentController() {
    		@Override
    		public void onRowAdded(TableRow row) {
    		}
    		@Override
    		public void onColumnAdded(View view, int columnIndex) {
    			TextView textview = (TextView)view;
    			TableRow.LayoutParams params = new TableRow.LayoutParams();
    			// A span of, say, 3 stretches the single empty cell across three columns, so the
    			// row does not break the grid.
    			params.span = rowSpan;
    			textview.setLayoutParams(params);
    		}
    	}, "");
    }
    /**
     * The given controller is called without a null check, so it must not be null. Span is set
     * before delegating, so the controller sees the final layout params.
     */
    public void addEmptyRow(final ContentController controller, final int rowSpan) {
    	addRow(new ContentController() {
			@Override
			public void onRowAdded(TableRow row) {
				controller.onRowAdded(row);
			}
			@Override
			public void onColumnAdded(View view, int columnIndex) {
				TextView textview = (TextView)view;
				TableRow.LayoutParams params = new TableRow.LayoutParams();
				params.span = rowSpan;
				textview.setLayoutParams(params);
				controller.onColumnAdded(view, columnIndex);
			}
		}, "");
    }
	public void addRow(Object... contents) {
		addRow(null, contents);
	}
    public void addRow(ContentController controller, Object... contents) {
    	// An empty contents array adds nothing to the table.
    	if(contents.length > 0) {
		    TableRow layoutRow = new TableRow(this);
		    if(controller != null)
		    	controller.onRowAdded(layoutRow);
        	addColumn(layoutRow, controller, contents);
        	String firstContent, secondContent;
        	// Click handling needs at least two cells. Unlike addColumn, these toString calls
        	// require the first two contents to be non-null.
        	if(contents.length > 1) {
        		firstContent = contents[0].toString();
        		secondContent = contents[1].toString();
        	} else {
        		firstContent = secondContent = null;
        	}
        	// A null first content, meaning fewer than two cells, leaves the row without a click
        	// listener.
        	if(firstContent == null);
        	else if(firstContent.equals(TYPE_STRING_PHONE_EMERGENCY_DE)
        	  || firstContent.equals(TYPE_STRING_PHONE_EMERGENCY)
        	  || firstContent.equals(TYPE_STRING_PHONE_MOBILE)
        	  || firstContent.equals(TYPE_STRING_PHONE_LANDLINE)) {
        		// The lambda captures the second cell, so the row's value is dialed as "tel:"
        		// followed by that text.
        		layoutRow.setOnClickListener(view -> startActivityIntent(getPhoneIntent(secondContent)));
        	} else if(firstContent.equals(TYPE_STRING_MAIL)) {
        		layoutRow.setOnClickListener(view -> startActivityIntent(getMailIntent(secondContent)));
        	} else if(firstContent.equals(TYPE_STRING_WEB)) {
        		layoutRow.setOnClickListener(view -> startActivityIntent(getWebIntent(secondContent)));
        	}
		    // The row is attached only after its cells and listener are set up.
		    getTableView().addView(layoutRow);
    	}
	}
    
    /**
     * Only ActivityNotFoundException is handled; the toast replaces a crash when no app accepts
     * the intent.
     */
    private void startActivityIntent(Intent intent) {
    	try
		{startActivity(intent);}
		catch (ActivityNotFoundException ex)
		{
			Toast.makeText(this, R.string.error_msg_no_activity_found, Toast.LENGTH_SHORT).show();
		}
    }
    private Intent getPhoneIntent(String phoneNumber) {
    	Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:"+phoneNumber));
		return intent;
    }
    private Intent getWebIntent(String url) {
    	String modUrl;
		if(!url.startsWith("http://") && !url.startsWith("https://"))
			modUrl = "http://" + url;
		else
			modUrl = url;
    	return new Intent(Intent.ACTION_VIEW, Uri.parse(modUrl));
    }
    private Intent getMailIntent(String mail) {
    	Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+mail));
    	// Subject and body are preset to empty strings; the recipient comes only from the mailto
    	// URI.
    	intent.putExtra(Intent.EXTRA_SUBJECT, "");
    	intent.putExtra(Intent.EXTRA_TEXT, "");
    	return intent;
    }
    
    public void addColumn(TableRow parentRow, Object... contents) {
		addColumn(parentRow, null, contents);
    }
    /**
     * A null content is shown as empty text. The controller runs before addView, so the cell is
     * attached with whatever params it set.
     */
    public void addColumn(TableRow parentRow, ContentController controller, Object... contents) {
    	for(int i = 0; i < contents.length; i++) {
    		Object content = contents[i];
    		String stringContent = content != null ? content.toString() : "";
		    TextView textview = new TextView(this);
		    textview.setText(stringContent);
		    if(controller != null)
		    	controller.onColumnAdded(textview, i);
		    parentRow.addView(textview);
    	}
	}
}
