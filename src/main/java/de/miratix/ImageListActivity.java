/*
 * Shows a grid of image buttons. onCreate picks an iOS-style or default layout. initButtons then
 * looks up each id in btnIds, sets this class as its click listener, stores it and sets its
 * background from imgIds. setImgIds must be called before initButtons, and each imgIds row holds
 * the enabled image at index 0 and the disabled one at index 1. A click is mapped from view id to
 * position and passed to onItemClick, which here only logs.
 */
package de.miratix;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;

public class ImageListActivity extends _DebugActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	protected GridView                      g;
	protected int[]                         btnIds        = {R.id.ibtn_0, R.id.ibtn_1, R.id.ibtn_2, R.id.ibtn_3, R.id.ibtn_4, R.id.ibtn_5, R.id.ibtn_6, R.id.ibtn_7, R.id.ibtn_8, R.id.ibtn_3};
	/**
	 * Sized from btnIds, so a position indexes btnIds, btnAr and imgIds alike.
	 */
	private ImageButton[]                   btnAr         = new ImageButton[btnIds.length];

	protected int[][]                       imgIds        = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// The iOS layout is used only when that design is configured and the target is not
			// BlackBerry.
			if( _defines.debug.default_design == _defines.config_options.design.IOS && targetOs != _defines.os.BLACKBERRY ) {
				setContentView(R.layout.image_menu_ios);
			} else {
				setContentView(R.layout.image_menu);
			}
		} catch(Exception e) {
			// A layout inflation error is logged frame by frame instead of propagating.
			StackTraceElement[] tmp = e.getStackTrace();
			for(int i = 0; tmp.length > i; i++) {
				Log.write("Exc " + i + ": " + tmp[i].toString(), Log.ERROR);
			}
		}

	}

	public ListAdapter getListAdapter() {
		return g.getAdapter();
	}

	public void setListAdapter(ListAdapter adapter) {
		g.setAdapter(adapter);
	}

	protected void initButtons() throws MiraTixException {
		if( imgIds == null ) {
			throw new MiraTixException("ImageIds are Missing");
		}

		// getCount equals btnIds.length, so every listed id must exist in the current layout, or
		// findViewById returns null and the cast call fails.
		for(int position = 0; position < this.getCount(); position++) {
			ImageButton item = (ImageButton) findViewById(btnIds[position]);
			item.setOnClickListener(this);

			setItemImage(position, item);
			addItem(position, item);
		}
	}

	/* (non-Javadoc)
	* @see android.view.View.OnClickListener#onClick(android.view.View)
	*/
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// getPosition throws ArrayIndexOutOfBoundsException for a view whose id is not in btnIds;
		// the raw view id is passed as the item id.
		onItemClick(g, v, this.getPosition(id), id);
	}

	protected int getPosition(int id) throws ArrayIndexOutOfBoundsException {
		// Returns the first matching index, so an id listed twice always maps to its first
		// position.
		for(int i = 0; i < this.getCount(); i++) {
			if( btnIds[i] == id ) {
				return i;
			}
		}

		throw new ArrayIndexOutOfBoundsException();
	}

	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View v, int position, long id) {
		Log.write("Image.Click: " + position + " ID: " + id, Log.INFO);
	}

	public Object getItem(int position) {
		return btnAr[position];
	}

	public void addItem(int position, ImageButton button) {
		btnAr[position] = button;
	}


	public int getCount() {
		return btnAr.length;
	}

	protected void setItemImage(View item) {
		this.setItemImage(this.getPosition(item.getId()), item);
	}
	private void setItemImage(int position, View item) {
		if( item.isEnabled() ) {
			// Column 0 for enabled, 1 for disabled; a disabled button at position 2 gets
			// imgIds[2][1].
			item.setBackgroundResource(this.imgIds[position][0]);
		} else {
			item.setBackgroundResource(this.imgIds[position][1]);
		}
	}

	public void setItemEnabled(int position, boolean enabled) {
		ImageButton item = (ImageButton) this.getItem(position);
		item.setEnabled(enabled);
		// Refreshes the background after the state change so the image matches the new state.
		setItemImage(item);
	}


	public void setItemsEnabled(boolean enabled, int... positions) {
		for(int position : positions) {
			setItemEnabled(position, enabled);
		}
	}

	public void setItemsEnabled(int[] positions, boolean enabled) {
		setItemsEnabled(enabled, positions);
	}


	@Override
	public void onLoadedViewContent() {

	}

	public void setImgIds(int[][] imgIds) {
		this.imgIds = imgIds;
	}
}
