/*
 * Callbacks that report a tapped TextView, or a rating and description change, for an item
 * position.
 */
package de.miratix.ui.interfaces;

import android.widget.TextView;

public interface CustomEffortItemListener {
	
	void onClick(TextView view, int position);
	
	void itemCheckChanged(int position, float rating, String description );
	
}
