/*
 * Backs an Android list of checkable rows from a map of integer ids to labels, and tracks a
 * selected position plus per-id enabled and locked state. Positions are translated to ids through
 * a key array taken once in the constructor. Labels are read from the same map. Each time a row is
 * drawn, its checkbox state is read from the database. Toggling the checkbox reports the id, a
 * quantity and the einsatz id to the listener, which also receives row clicks. Selection changes
 * redraw the list unless change notification has been switched off.
 */
package de.miratix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.miratix.MiraTixActivity;
import de.miratix.DbHelper;
import de.miratix.R;
import de.miratix.ui.interfaces.CustomEffortItemListener;

import java.util.HashMap;

public class CustomSelectableListAdapter extends ArrayAdapter<String> {

    /**
     * Marks that no row is selected; Integer.MIN_VALUE is never a valid list position.
     */
    private static final int NO_SELECTION = Integer.MIN_VALUE;
    private int selection = NO_SELECTION;
    private boolean defaultEnableState = true;
    private boolean defaultLockState = false;
    private Intent _intent;
    private String _einsatzId;

    protected boolean myNotifyOnChange = true;
    private HashMap<Integer,String> _items = new HashMap<Integer,String>();
    /**
     * Ids with no entry in this map or in isLocked fall back to defaultEnableState or
     * defaultLockState.
     */
    private HashMap<Integer,Boolean> isEnabled = new HashMap<Integer,Boolean>();
    private HashMap<Integer,Boolean> isLocked = new HashMap<Integer,Boolean>();
    private Integer[] _keys;
    private Context _context;
    private CustomEffortItemListener _listener;

    public CustomSelectableListAdapter(Context context, HashMap<Integer,String> data,
                                       CustomEffortItemListener listener, Intent intent) {
        super(context, 0);
        // The keys are copied in the map's iteration order at this moment, and that order fixes
        // which id each position shows.
        _keys = data.keySet().toArray(new Integer[data.size()]);
        _context=context;
        _items=data;
        _listener=listener;
        _intent=intent;
        // getStringExtra returns null when the extra is absent; the value is reused in every query
        // and every listener call.
        _einsatzId=_intent.getStringExtra(MiraTixActivity.Extras.ID_EINSATZ.toString());
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public String getItem(int position) {
        return getItemWithType(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the map key at that position, widened to long.
        return getMapKey(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row and ignores convertView, so the listeners below are bound
        // to this row alone.
        View rowView = inflater.inflate(R.layout.list_item_checkbox, parent, false);
        final TextView textView = (TextView) rowView.findViewById(R.id.textView);
        final CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.checkBox);

        textView.setText(_items.get(_keys[position]));
        final int id = (int)getItemId(position);
        // The text view carries the item id as its view id, so a receiver of this view can read
        // the id back with getId.
        textView.setId(id);
        textView.setEnabled(isEnabledById(id));
        // Selected styling applies only to an enabled row. A disabled selected row falls through
        // to the normal branch, where locked rows reuse the selected text color on the normal
        // background.
        if (position == getSelection() && textView.isEnabled()) {
            textView.setTextColor(_context.getResources().getColorStateList(R.color.menu_item_text_selected));
            textView.setBackgroundResource(R.drawable.menu_textbutton_selected);
        } else {

            if(!isLockedById(id))
                textView.setTextColor(_context.getResources().getColorStateList(R.color.menu_item_text));
            else
                textView.setTextColor(_context.getResources().getColorStateList(R.color.menu_item_text_selected));

            textView.setBackgroundResource(R.drawable.menu_item_background);
        }

        // The stored actual count is parsed as a float, and the box is checked only above zero:
        // "2.5" checks it, "0" leaves it clear.
        Float fl = Float.valueOf(getInitialCount(id));

        checkBox.setChecked(fl > 0);
        // The listener is attached after setChecked, so setting the initial state fires no
        // callback.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unchecking reports quantity 0, while checking reports the planned count from
                // getDefaultValue parsed as a float.
                if(b == false && _listener != null){
                    _listener.itemCheckChanged(id, 0, _einsatzId);
                }else if(_listener != null){
                    _listener.itemCheckChanged(id, Float.parseFloat(getDefaultValue(id)), _einsatzId);
                }
            }
        });

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(_listener != null){
                    _listener.onClick(textView, position);
                }
            }
        });
        return rowView;
    }

    /**
     * Reads the actual count for this item and einsatz. It returns "1" if the database does not
     * open or the query throws, and maps an empty or single-space result to "0".
     */
    private String getInitialCount(int id) {
        String result= "1";
        DbHelper db = DbHelper.getInstance(_intent.getExtras());
        if(db.open()){
            try {
                String query = "SELECT ist_anzahl_el FROM einsaetze_leistungen";
                // The item id is an int and the einsatz id goes through einsatzIdLiteral, so only
                // digits or the word NULL are concatenated into the SQL text.
                query +=  "  WHERE leistung_el = "+id+" AND einsatz_el = "+einsatzIdLiteral();
                result = db.getString(query);
            } catch (Exception e) {
                return result;
            }

        }
        if (result.equals("") || result.equals(" "))result = "0";
        return result;
    }
    /**
     * Works like getInitialCount but reads the planned count column: "1" when the database does
     * not open or the query throws, "0" for a blank result.
     */
    private String getDefaultValue(int id) {
        String result= "1";
        DbHelper db = DbHelper.getInstance(_intent.getExtras());
        if(db.open()){
            try {
                String query = "SELECT soll_anzahl_el FROM einsaetze_leistungen";
                query +=  "  WHERE leistung_el = "+id+" AND einsatz_el = "+einsatzIdLiteral();
                result = db.getString(query);
            } catch (Exception e) {
                return result;
            }
        }
        if (result.equals("") || result.equals(" "))result = "0";
        return result;
    }

    private String einsatzIdLiteral() {
        // Parsing and reprinting the trimmed id leaves only a plain long, so " 042 " becomes "42".
        // A non-numeric id throws NumberFormatException inside the callers' try, which returns
        // "1".
        return _einsatzId == null ? "NULL" : Long.toString(Long.parseLong(_einsatzId.trim()));
    }

    public boolean isLockedById(long id){
        // The id is narrowed to int to match the map keys.
        Boolean status = isLocked.get((int)id);
        return (status != null) ? status : defaultLockState;
    }

    public boolean isEnabledById(long id){
        Boolean status = isEnabled.get((int)id);
        return (status != null) ? status : defaultEnableState;
    }

    public  String getItemWithType(int position) {
        return _items.get(getMapKey(position));
    }

    private Integer getMapKey(int position) {
        return _keys[position];
    }

    /**
     * Get the position of the selected item within the list
     *
     * @return Position of the selected item within the list or {@link #NO_SELECTION} if no item is selected
     */
    final public int getSelection() {
        return selection;
    }

    /**
     * Get the row id for the currently selected item
     *
     * @return The row id of the currently selected item or {@link Long#MIN_VALUE} if no item is selected
     */
    public long getSelectedItemId() {
        // With no selection this returns Long.MIN_VALUE instead of indexing _keys with an invalid
        // position.
        return selection != NO_SELECTION ? getMapKey(selection) : Long.MIN_VALUE;
    }

    /**
     * Sets the selection to the given position
     *
     * @param position   Position to select
     * @param forceFlick Set to true, to deselect the item if it is already selected
     */
    final public void setSelection(int position, boolean forceFlick) {
        // With forceFlick, choosing the position that is already selected clears it. With
        // selection at 3, setSelection(3, true) gives NO_SELECTION, while setSelection(3, false)
        // keeps 3.
        selection = (forceFlick && selection == position) ? NO_SELECTION : position;
        if (myNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the selection to the specified position
     *
     * @param position Position within the list to select
     */
    final public void setSelection(int position) {
        setSelection(position, false);
    }

    /**
     * Attempt to set the selected item based on its id.
     *
     * @param id Id of the item to be selected.
     * @return true if the item was present in the list; otherwise, false.
     */
    public boolean setSelectionById(long id) {
        for (int pos = 0; pos < _keys.length; pos++) {
            // The Integer key is unboxed and widened to long before comparing, so equal values
            // match by value, not by object identity.
            if (_keys[pos] == id) {
                setSelection(pos);
                return true;
            }
        }
        // When no key matches, the selection is cleared, which also redraws the list when
        // notification is on.
        setSelection(NO_SELECTION);
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    @Override
    public void setNotifyOnChange(boolean notifyOnChange) {
        super.setNotifyOnChange(notifyOnChange);
        // The flag is mirrored here because setSelection decides its own redraws from this copy.
        myNotifyOnChange = notifyOnChange;
    }
}
