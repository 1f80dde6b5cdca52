/*
 * Holds ModelObjectAfterSale items under the single property key "list" for toString. Items are
 * added one at a time, and getList returns the live list, not a copy.
 */
package com.cylerix.reparatieapp.model;

import java.util.ArrayList;

public class ModelObjectAfterSales extends ModelObject
{
	public static final	String LIST 			= "list";
	
	
	private ArrayList<ModelObjectAfterSale> _list			= new ArrayList<ModelObjectAfterSale>(0);
	
	
	public ModelObjectAfterSales()
	{
		_modelName = "AFTER SALES";
		
		_propertyNames	= new String[1];
		_propertyNames[0] = LIST;
		
		_propertyValues = new Object[1];
		_propertyValues[0] = _list;
	}
	
	
	public ArrayList<ModelObjectAfterSale> getList()
	{
		return _list;
	}
	
	
	public void	addItem( ModelObjectAfterSale item )
	{
		_list.add( item );
	}
}
