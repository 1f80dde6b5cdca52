/*
 * Holds report records in one list stored under the property name "list"; addItem, getList and the
 * property array entry share the same ArrayList, so callers can change it in place.
 */
package com.cylerix.reparatieapp.model;

import java.util.ArrayList;

public class ModelObjectListReports extends ModelObject {

	public static final String LIST = "list";
	
	private ArrayList<ModelObjectListReport> _list = new ArrayList<ModelObjectListReport>(0);



	public ModelObjectListReports() {

		_modelName = "LIST REPORTS";
		
		_propertyNames = new String[1];
		_propertyNames[0] = LIST;

		_propertyValues = new Object[1];
		_propertyValues[0] = _list;
	}



	public ArrayList<ModelObjectListReport> getList() {
		return _list;
	}
	public void addItem(ModelObjectListReport modelObjectListReport) {
		_list.add(modelObjectListReport);
	}

}
