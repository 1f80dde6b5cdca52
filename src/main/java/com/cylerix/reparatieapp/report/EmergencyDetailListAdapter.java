/*
 * Renders each ModelObjectEmergency as a row showing the supplier's name and underlined phone
 * number. It keeps its own reference to the array so getObject can hand the tapped entry back to
 * ActivityEmergency.
 */
package com.cylerix.reparatieapp.report;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.model.ModelObjectEmergency;

public class EmergencyDetailListAdapter extends ArrayAdapter<ModelObjectEmergency> {

	private Context						context;
	private ModelObjectEmergency[] 		objects;
	
	public EmergencyDetailListAdapter(Context context, int layoutResouceId, ModelObjectEmergency[] objects) {
		super(context, layoutResouceId, objects);
		// Store variables
		this.context = context;
		// The context must be an Activity, since getView casts it to obtain the layout inflater.
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Create view
		View row = convertView;
		// A recycled row is reused and only refilled; a new row is inflated only when the list has
		// none to give.
		if (row == null) {
			// Inflate layout
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.list_item_emergency_phone, parent, false);
		}
		// Fill in details
		TextView name = (TextView) row.findViewById(R.id.emergency_phone_name);
		TextView phone = (TextView) row.findViewById(R.id.emergency_phone_number);
		name.setText(objects[position].getSupplierName());
		// The number is wrapped in an HTML underline tag so it is shown underlined, e.g. 112 is
		// displayed as an underlined 112.
		phone.setText(Html.fromHtml("<u>" + objects[position].getSupplierPhone() + "</u>"));

		return row;
	}

	public ModelObjectEmergency getObject(int position) {
		// There is no bounds check, so a position outside the array throws
		// ArrayIndexOutOfBoundsException.
		return objects[position];
	}
}
