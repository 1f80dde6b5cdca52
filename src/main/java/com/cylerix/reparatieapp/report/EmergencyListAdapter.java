/*
 * Renders each EmergencyItem as one MultiButtonView row, with the role name as text and a
 * background picture found by the name that EmergencyItem.getImage returns. getObject hands the
 * tapped item back by position.
 */
package com.cylerix.reparatieapp.report;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.views.MultiButtonView;

public class EmergencyListAdapter extends ArrayAdapter<EmergencyItem> {

	private Context						context;
	private EmergencyItem[] 			objects;
	
	public EmergencyListAdapter(Context context, int layoutResouceId, EmergencyItem[] objects) {
		super(context, layoutResouceId, objects);
		// Store variables
		this.context = context;
		// As in getView, the context must be an Activity so the layout inflater can be obtained
		// from it.
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Create view
		View row = convertView;
		// Recycled rows are reused, and each row gets its image and text set again below, so a
		// reused row shows no values left from its previous item.
		if (row == null) {
			// Inflate layout
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.list_item_emergency, parent, false);
		}

		// Set image
		int resId = context.getResources().getIdentifier(
			objects[position].getImage(), 
			"drawable", 
			context.getPackageName()
		);

		// Fill in details; a role without a picture of its own (resId 0) gets no image
		MultiButtonView button = (MultiButtonView) row.findViewById(R.id.multi_button_view);
		button.setBackgroundImage(resId != 0 ? context.getResources().getDrawable(resId) : null);
		button.setText(objects[position].getName());

		return row;
	}

	public EmergencyItem getObject(int position) {
		return objects[position];
	}
}
