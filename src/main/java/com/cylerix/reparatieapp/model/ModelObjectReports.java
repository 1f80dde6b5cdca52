/*
 * Collects report items in one list, registered as the only entry of the inherited property name
 * and value arrays.
 */
package com.cylerix.reparatieapp.model;

import java.util.ArrayList;

/**
 * Model Object to hold reports
 */
public class ModelObjectReports extends ModelObject
{
	public static final String LIST						= "list";
	
	// Data
	private ArrayList<ModelObjectReport> _list = new ArrayList<ModelObjectReport>(0);
	
	/**
	 * Init model object values
	 */
	public ModelObjectReports()
	{
		super();
		
		_modelName = "REPORTS";
		_propertyNames = new String[1];
		_propertyNames[0] = LIST;
		
		_propertyValues = new Object[1];
		// The same list object is stored, so items added later through addItem or getList appear
		// here too.
		_propertyValues[0] = _list;
	}
	
	/**
	 * @return the _list
	 */
	public ArrayList<ModelObjectReport> getList()
	{
		return _list;
	}
	
	public void addItem(ModelObjectReport report)
	{
		_list.add(report);
	}
}
