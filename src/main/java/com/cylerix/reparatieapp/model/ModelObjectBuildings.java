/*
 * Keeps ModelObjectBuilding items in insertion order and hands out filtered lists split on each
 * item's isCustomer flag.
 */
package com.cylerix.reparatieapp.model;

import java.util.ArrayList;

public class ModelObjectBuildings extends ModelObject
{
	public static final	String LIST 			= "list";
	
	
	private ArrayList<ModelObjectBuilding> _list = new ArrayList<ModelObjectBuilding>( 0 );
	
	
	public ModelObjectBuildings()
	{
		_modelName = "BUILDINGS";
			
		_propertyNames	= new String[1];
		_propertyNames[0] = LIST;
		
		_propertyValues = new Object[1];
		_propertyValues[0] = _list;
	}
	
	
	public ArrayList<ModelObjectBuilding> getList()
	{
		return _list;
	}
	
	
	/**
	 * Builds a new list on each call, holding the same building objects in stored order whose
	 * customer field is exactly "1". getNonCustomerList gives the complement, so together the two
	 * lists cover every item once.
	 */
	public ArrayList<ModelObjectBuilding>	getCustomerList()
	{
		ArrayList<ModelObjectBuilding> 	list = new ArrayList<ModelObjectBuilding>();
		
		for ( int i = 0 ; i < _list.size(); i++ )
		{
			if ( _list.get(i).isCustomer() )
			{
				list.add( _list.get(i) );
			}
		}
		
		return list;
	}
	
	
	public ArrayList<ModelObjectBuilding>	getNonCustomerList()
	{
		ArrayList<ModelObjectBuilding> 	list = new ArrayList<ModelObjectBuilding>();
		
		for ( int i = 0 ; i < _list.size(); i++ )
		{
			if ( !_list.get(i).isCustomer() )
			{
				list.add( _list.get(i) );
			}
		}
		
		return list;
	}
	
	
	public void			addItem( ModelObjectBuilding item )
	{
		_list.add( item );
	}
}
