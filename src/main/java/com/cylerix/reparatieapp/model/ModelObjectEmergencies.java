/*
 * Collects emergency records in one list stored under the property name "list"; the property array
 * entry and getList share that ArrayList, so items added through addItem appear in both.
 */
package com.cylerix.reparatieapp.model;

import java.util.ArrayList;

public class ModelObjectEmergencies extends ModelObject {

	public static final String LIST = "list";

	private ArrayList<ModelObjectEmergency> _list = new ArrayList<ModelObjectEmergency>(0);



	public ModelObjectEmergencies() {

		_modelName = "EMERGENCIES";
		
		_propertyNames = new String[1];
		_propertyNames[0] = LIST;

		_propertyValues = new Object[1];
		_propertyValues[0] = _list;
	}



	public ArrayList<ModelObjectEmergency> getList() {
		return _list;
	}
	public void addItem(ModelObjectEmergency modelObjectEmergency) {
		_list.add(modelObjectEmergency);
	}

}
