/*
 * Base for flat record models filled from a JSON object through two parallel arrays:
 * _propertyNames holds the JSON keys and _propertyValues the value at the same index. populate
 * copies the string of each key that is present into its slot, then calls repopulateProperties so
 * a subclass can move those strings into its own fields. toString prints the same name and value
 * pairs. Subclasses must fill both arrays, equally long, before populate or toString is used.
 */
package com.cylerix.reparatieapp.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelObject
{
	public static final String 	SUPPLIER_START_EXP 	= "<sup>";
	public static final String 	SUPPLIER_END_EXP 	= "</sup>";
	public static final String 	CALL_START_EXP 		= "<tel>";
	public static final String 	CALL_END_EXP 		= "</tel>";
	public static final String 	DATA_DELIMETER 		= " ";
	public static final String 	DATE_DELIMETER 		= "-";
	public static final String 	TIME_DELIMETER 		= ":";
	
	
	protected String _modelName = "";
	
	protected	int		_propertyCount 		= -1;
	protected	String[]	_propertyNames;
	protected	Object[]	_propertyValues;
	
	
	/**
	 * A key that is absent, or whose getString call throws, leaves its slot unchanged, so the
	 * earlier value survives. Any exception from the subclass step is logged, not thrown.
	 */
	public void populate(JSONObject data) 
	{
		for ( int i = 0 ; i < _propertyNames.length ; i++ )
		{
			if ( data.has( _propertyNames[i] ) )
			{
				try
				{
					_propertyValues[i] = data.getString( _propertyNames[i] );
				} 
				catch (JSONException error) 
				{
					Log.println				( Log.ERROR, "ModelObject", "populate> ERROR: JSONException " + error.getMessage() + " @" + _propertyNames[i] );
				}
			}
			else
			{
				// Missing data package
				Log.println				( Log.WARN, "ModelObject", "populate> WARNING missing field " + _propertyNames[i] );
			}
		}
		
		try
		{
			repopulateProperties();
		}
		catch ( Exception e )
		{
			Log.println				( Log.ERROR, "ModelObject", "populate> ERROR repopulateProperties failed" );
		}
	}
	
	
	protected void				repopulateProperties()
	{
		
	}
	
	
	public void setModelName( String name )
	{
		_modelName = name;
	}
	
	
	public String getModelName()
	{
		return _modelName;
	}
	
	
	public String toString()
	{
		String toString = "";
		
		toString += "\n*** " + _modelName + "***";
		
		if(( _propertyNames == null ) || ( _propertyValues == null ))
		{
			toString = "";
		}
		else
		{
			int i = 0;
			int L = 0;
			
			L = _propertyNames.length;
			
			for ( i = 0 ; i < L ; i++ )
			{
				toString += "\n       " + _propertyNames[i] + ": " + _propertyValues[i];
			}
		}
		
		return toString;
	}
}
