/*
 * Holds ModelObjectCorporation items and returns them sorted by name without regard to case:
 * either all of them, or only those whose customer flag is not "1".
 */
package com.cylerix.reparatieapp.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ModelObjectCorporations extends ModelObject
{
	public static final	String LIST 			= "list";
	
	
	private ArrayList<ModelObjectCorporation> _list 		= new ArrayList<ModelObjectCorporation>();
	
	
	public ModelObjectCorporations()
	{
		_modelName = "CORPORATIONS";
		
		_propertyNames	= new String[1];
		_propertyNames[0] = LIST;
		
		_propertyValues = new Object[1];
		_propertyValues[0] = _list;
	}
	
	
	/**
	 * Sorts the stored list itself before filtering, so later callers of getList also see the new
	 * order. Collections.sort is stable: "beta", "Alpha", "alpha" becomes "Alpha", "alpha",
	 * "beta".
	 */
	public ArrayList<ModelObjectCorporation>	getNonCustomerList()
	{
		Collections.sort( _list, new Comparator<ModelObjectCorporation>() { 
		        @Override
		        public int compare(	ModelObjectCorporation moCorporation1, ModelObjectCorporation moCorporation2 ) 
		        {
		            return moCorporation1.getName().compareToIgnoreCase( moCorporation2.getName() );
		        }});
		
		
		ArrayList<ModelObjectCorporation> 	list = new ArrayList<ModelObjectCorporation>();
		
		for ( int i = 0 ; i < _list.size(); i++ )
		{
			if ( !_list.get(i).isCustomer() )
			{
				list.add( _list.get(i) );
			}
		}
		
		return list;
	}
	
	
	/**
	 * Returns the live list after sorting it, so a later addItem can leave it unsorted until the
	 * next call.
	 */
	public ArrayList<ModelObjectCorporation>	getList()
	{
		Collections.sort( _list, new Comparator<ModelObjectCorporation>() { 
	        @Override
	        public int compare(	ModelObjectCorporation moCorporation1, ModelObjectCorporation moCorporation2 ) 
	        {
	            return moCorporation1.getName().compareToIgnoreCase( moCorporation2.getName() );
	        }});
		
		return _list;
	}
	
	
	public void					addItem( ModelObjectCorporation item )
	{
		_list.add( item );
	}
}
