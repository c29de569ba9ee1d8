/*
 * List adapter over a HashMap of items keyed by integer id. It tracks one selected position plus
 * per-id enabled and locked flags, which getView turns into text color and background. Positions
 * map to ids through a key array built at construction in the map's iteration order, and getItem
 * and getItemId both go through it. Ids missing from the flag maps fall back to defaults that
 * setAllEnabled and setAllLocked reset. The selection and per-id flag setters refresh the list
 * when notify-on-change is on.
 */
package de.miratix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;

public class SelectableHashMapAdapter<V> extends ArrayAdapter<V> {
	/**
	 * Integer.MIN_VALUE means nothing is selected.
	 */
	private int selection = Integer.MIN_VALUE;
	private boolean defaultEnableState = true;
	private boolean defaultLockState = false;

	private HashMap<Integer, V> items = new HashMap<Integer, V>();
	private HashMap<Integer, Boolean> isEnabled = new HashMap<Integer, Boolean>();
	private HashMap<Integer, Boolean> isLocked = new HashMap<Integer, Boolean>();
	private Integer[] keys;
	private Context context = null;
	protected boolean myNotifyOnChange = true;

	public SelectableHashMapAdapter(Context context, HashMap<Integer, V> data, int textViewResourceId, int initSelection) {
		super(context, textViewResourceId, (V[]) data.values().toArray());
		this.context = context;
		items = data;
		// Position i shows the value whose key is keys[i].
		keys = items.keySet().toArray( new Integer[ items.size() ] );
		selection = initSelection;
		setNotifyOnChange( true );
	}

	public SelectableHashMapAdapter(Context context, HashMap<Integer, V> data, int textViewResourceId) {
		this( context, data, textViewResourceId, Integer.MIN_VALUE);
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public V getItem(int position) {
		return getItemWithType(position);
	}
	
	public V getItemWithType(int position) {
		return items.get(getMapKey(position));
	}
	
	private Integer getMapKey(int position) {
		return keys[position];
	}
	
	@Override
	public long getItemId(int position) {
		// The item id is the map key, so list clicks report the key as id.
		return getMapKey(position);
	}
	
	/**
	 * Builds the item view and styles it according to its enabled, locked
	 * and selected state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tmpView = (TextView) super.getView(position, convertView, parent);
		int id = (int) getItemId(position);
		// The view id is set to the map key too.
		tmpView.setId(id);
		
		tmpView.setEnabled(isEnabledById(id));
		
		// Selected styling needs the item to be enabled as well; a disabled selected item is drawn
		// unselected.
		if( position == getSelection() && tmpView.isEnabled() ) { // Ausgewählt (selektiert)
	        tmpView.setTextColor( context.getResources().getColorStateList( R.color.menu_item_text_selected ) );	
	        tmpView.setBackgroundResource( R.drawable.menu_textbutton_selected  );
	    } else {
	    	// A locked but unselected item uses the selected text color on the normal background.
	    	if( !isLockedById(id) )
	    		tmpView.setTextColor(context.getResources().getColorStateList(R.color.menu_item_text));
	    	else
	    		tmpView.setTextColor(context.getResources().getColorStateList(R.color.menu_item_text_selected));	
	    	tmpView.setBackgroundResource( R.drawable.menu_item_background );
	    }

		return tmpView;
	}

	public final int getSelection() { return selection; }
	public final void setSelection(int selection) { setSelection(selection, false); }
	
	public final void setSelection(int selection, boolean toggle) {
		Log.write("SelectableHashMapAdapter.setSelection(" + selection + ") -> Notify: " + (myNotifyOnChange ? "True" : "false"), Log.DEBUG );
		// With toggle, choosing the current selection again clears it. Example: with selection 3,
		// setSelection(3, true) gives MIN_VALUE, while setSelection(3, false) keeps 3.
		this.selection = ( toggle && (this.selection == selection) ? Integer.MIN_VALUE : selection );
		if( myNotifyOnChange )
			notifyDataSetChanged();
	}
	
	public boolean setSelectionById(long id) {
		// Linear search for the position holding the key; an unknown id clears the selection and
		// returns false.
		for( int pos = 0; pos < keys.length; pos ++ ) {
			if( keys[pos] == id ) {
				setSelection(pos);
				return true;
			}
		}
		setSelection(Integer.MIN_VALUE);
		return false;
	}

	public boolean isEnabledById(long id) {
		int intId = (int) id;
		Boolean status = isEnabled.get(intId);
		return status != null ? status : defaultEnableState;
	}

	/**
	 * Returns the previous state, or the default if the id was never set.
	 */
	public boolean setEnabledById(long id, boolean enabled) {
		Boolean old = isEnabled.put((int) id, enabled);
		if( myNotifyOnChange )
			notifyDataSetChanged();
		return old != null ? old : defaultEnableState;
	}
	
	public void setAllEnabled( boolean enabled ) {
		// Clearing per-id entries makes every id report the new default; no refresh is triggered
		// here.
		isEnabled.clear();
		defaultEnableState = enabled;
	}
	
	// Selected
	public boolean isLockedById(long id) {
		int intId = (int) id;
		Boolean status = isLocked.get(intId);
		return status != null ? status : defaultLockState;
	}

	public boolean setLockedById(long id, boolean locked) {
		Boolean old = isLocked.put((int) id, locked );
		if( myNotifyOnChange )
			notifyDataSetChanged();
		return old != null ? old : defaultLockState;
	}
	
	public void setAllLocked( boolean locked ) {
		isLocked.clear();
		defaultLockState = locked;
	}

	/**
	 * Gives the map key of the selected position, or Long.MIN_VALUE when nothing is selected.
	 */
	public long getSelectedItemId() {
		return getSelection() != Integer.MIN_VALUE
				? getMapKey(getSelection())
				: Long.MIN_VALUE;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public void setNotifyOnChange(boolean notifyOnChange) {
		super.setNotifyOnChange(notifyOnChange);
		// Mirrored in myNotifyOnChange, which the setters here check before calling
		// notifyDataSetChanged.
		myNotifyOnChange = notifyOnChange;
	}
}
