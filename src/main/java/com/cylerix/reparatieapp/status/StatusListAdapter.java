/*
 * Turns each ModelObject in a fixed array into a list_item_issue row with a short description, a
 * date and a status icon. getView picks the fields by the object's model name: reports always get
 * the no-appointment icon, while work orders get the completed or appointment icon depending on
 * their status. The activity that creates the adapter reads rows back through getObject, which
 * indexes the same array.
 */
package com.cylerix.reparatieapp.status;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.model.ModelObject;
import com.cylerix.reparatieapp.model.ModelObjectListReport;
import com.cylerix.reparatieapp.model.ModelObjectListWorkOrder;

//---------------------------------------------------------------------------------------------------------------
/*
 * ArrayAdapter for implementing a view with a list of reported or ongoing repair issues.
 */
public class StatusListAdapter extends ArrayAdapter<ModelObject>
{
	//---------------------------------------------------------------------------------------------------------------
	// PRIVATE PROPERTIES
	
	private Context				context;
	private ModelObject[]		objects;
	
	//---------------------------------------------------------------------------------------------------------------
	// PUBLIC METHODS
	
	public StatusListAdapter(Context context, int layoutResouceId, ModelObject[] objects)	
	{
		// The context must be an Activity, since getView casts it to get a layout inflater; the
		// layout id given here is not used by the overridden getView, which always inflates
		// list_item_issue.
		super(context, layoutResouceId, objects);

		this.context = context;
		this.objects = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reuse the recycled view or create a new view for a single issue.
		View row = convertView;
		if (row == null)
		{
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(R.layout.list_item_issue, parent, false);
		}
		
		// Connect this row to its member views
		TextView description = (TextView)row.findViewById(R.id.list_item_issue_description);
		TextView date = (TextView)row.findViewById(R.id.list_item_issue_date);
		ImageView image = (ImageView) row.findViewById(R.id.list_item_issue_status_icon);
		
		// Read object at given position
		ModelObject mObject= objects[position];
		
		// Fill data for reports
		if (mObject.getModelName().equals("LIST REPORT"))
		{
			ModelObjectListReport moListReport = (ModelObjectListReport)mObject;
			// Reports show only the last part of their problem type, plus the submit date.
			description.setText(getShortProblemType(moListReport.getProblemType()));
			date.setText(moListReport.getSubmitDate());
			image.setImageResource(R.drawable.issue_state_no_appointment);
		}
		
		// Fill data for work orders
		if (mObject.getModelName().equals("LIST WORK ORDER"))
		{
			ModelObjectListWorkOrder moListWorkOrder = (ModelObjectListWorkOrder)mObject;
			// A work order still being processed shows placeholder text instead of its problem
			// type, matching the rows the activity refuses to open.
			if (moListWorkOrder.getWorkOrderStatus().equals("processing"))
				description.setText("Verwerken...");
			else
				description.setText(getShortProblemType(moListWorkOrder.getProblemType()));
			// Work orders show their report date rather than a submit date.
			date.setText(moListWorkOrder.getReportDate());
			// Any status other than closed, processing included, gets the appointment icon.
			if (moListWorkOrder.getWorkOrderStatus().equals("closed"))
				image.setImageResource(R.drawable.issue_state_completed);
			else
				image.setImageResource(R.drawable.issue_state_appointment);
		}
		return row;
	}

	public ModelObject getObject(int position)
	{
		return objects[position];
	}
	
	//---------------------------------------------------------------------------------------------------------------
	// PRIVATE METHODS
	
	// Returns the last part of a problem type separated by " - "
	private String getShortProblemType(String problemType)
	{
		// Example: "Kitchen - Tap - Leaking" gives "Leaking"; text without the separator comes
		// back whole, and split drops the empty piece after a trailing " - ", so "Heating - "
		// gives "Heating".
		String[] values = problemType.split(" - ");
		return values[values.length - 1];
	}
}
//---------------------------------------------------------------------------------------------------------------
