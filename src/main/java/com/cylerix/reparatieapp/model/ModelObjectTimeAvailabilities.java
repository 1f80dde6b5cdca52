/*
 * Collects time-availability items in one list, registered as the only entry of the inherited
 * property name and value arrays.
 */
package com.cylerix.reparatieapp.model;

import java.util.ArrayList;

/**
 * Model Object to hold time availabilities
 */
public class ModelObjectTimeAvailabilities extends ModelObject
{
	public static final String LIST						= "list";
	
	// Data
	private ArrayList<ModelObjectTimeAvailability> _list = new ArrayList<ModelObjectTimeAvailability>(0);
	
	/**
	 * Init model object values
	 */
	public ModelObjectTimeAvailabilities()
	{
		super();
		
		_modelName = "TIME AVAILABILITIES";
		_propertyNames = new String[1];
		_propertyNames[0] = LIST;
		
		_propertyValues = new Object[1];
		_propertyValues[0] = _list;
	}
	
	/**
	 * @return the _list
	 */
	public ArrayList<ModelObjectTimeAvailability> getList()
	{
		// Returns the live list, not a copy, so changes made by callers also show up in the
		// registered property value.
		return _list;
	}
	
	public void addItem(ModelObjectTimeAvailability moTimeAvailability)
	{
		_list.add(moTimeAvailability);
	}
}
