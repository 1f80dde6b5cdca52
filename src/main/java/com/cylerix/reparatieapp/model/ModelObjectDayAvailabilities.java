/*
 * Groups day-availability records in one list stored under the property name "list"; the array
 * entry, getList and addItem all use the same ArrayList, so an item added by any route shows up in
 * all of them.
 */
package com.cylerix.reparatieapp.model;

import java.util.ArrayList;

public class ModelObjectDayAvailabilities extends ModelObject {

	public static final String LIST = "list";

	private ArrayList<ModelObjectDayAvailability> _list = new ArrayList<ModelObjectDayAvailability>(0);



	public ModelObjectDayAvailabilities() {

		_modelName = "DAY AVAILABILTIES";
		
		_propertyNames = new String[1];
		_propertyNames[0] = LIST;

		_propertyValues = new Object[1];
		_propertyValues[0] = _list;
	}



	public ArrayList<ModelObjectDayAvailability> getList() {
		return _list;
	}
	public void addItem(ModelObjectDayAvailability moDayAvailability) {
		_list.add(moDayAvailability);
	}

}
