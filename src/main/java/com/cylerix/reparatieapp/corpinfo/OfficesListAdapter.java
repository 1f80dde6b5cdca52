/*
 * Turns an array of offices into list rows. getView fills a two-line row with the office's name
 * and a one-line address. getObject lets the screen map a clicked position back to the office
 * behind it.
 */
package com.cylerix.reparatieapp.corpinfo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.model.ModelObjectOffice;

//---------------------------------------------------------------------------------------------------------------
/*
 * ArrayAdapter for the list of a corporation's offices: each row shows the office's name and address.
 */
public class OfficesListAdapter extends ArrayAdapter<ModelObjectOffice>
{
	//---------------------------------------------------------------------------------------------------------------
	// PRIVATE PROPERTIES

	private Context				context;
	/**
	 * This is the same array handed to the superclass. getView and getObject index it directly, so
	 * row positions follow the array's order.
	 */
	private ModelObjectOffice[]	objects;

	//---------------------------------------------------------------------------------------------------------------
	// PUBLIC METHODS

	public OfficesListAdapter(Context context, int layoutResouceId, ModelObjectOffice[] objects)
	{
		super(context, layoutResouceId, objects);

		this.context = context;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		if (row == null)
		{
			// The cast needs the adapter to be built with an Activity as its context. Any other
			// Context throws ClassCastException here, on the first row that must be inflated.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			// The row is inflated with attachToRoot false because the ListView attaches each
			// returned row itself.
			row = inflater.inflate(R.layout.layout_list_select_corporation, parent, false);
		}

		TextView name = (TextView)row.findViewById(R.id.list_select_corporation_text_header);
		TextView address = (TextView)row.findViewById(R.id.list_select_corporation_text_detail);

		ModelObjectOffice office = objects[position];
		name.setText(office.getName());
		// The address is street and number, a comma, then postal code and city: street "Kade",
		// number "5", postal code "1234 AB" and city "Stad" give "Kade 5, 1234 AB Stad".
		address.setText(office.getStreet() + " " + office.getNumber() + ", " + office.getPostalCode() + " " + office.getCity());

		return row;
	}

	public ModelObjectOffice getObject(int position)
	{
		// There is no bounds check: a position outside the array throws
		// ArrayIndexOutOfBoundsException.
		return objects[position];
	}
}
//---------------------------------------------------------------------------------------------------------------
