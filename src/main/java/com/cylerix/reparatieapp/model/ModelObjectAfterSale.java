/*
 * Record of five text fields filled from JSON through the ModelObject arrays. Each field is a
 * StringBuffer that stays the same instance for the object's whole life and is also stored in
 * _propertyValues. Because of this, the setters edit text in place and the array always shows
 * current values. After populate writes plain strings into the array, repopulateProperties copies
 * them into the buffers and points the array back at them.
 */
package com.cylerix.reparatieapp.model;

public class ModelObjectAfterSale extends ModelObject
{
	
	public static final	String ID 							= "id";
	public static final	String OBJECT_NAME_ID 	= "objectNameId";
	public static final	String CODE 						= "Code";
	public static final	String CODE_TYPE_ID 		= "CodetypeId";
	public static final	String NAME 						= "Naam";
	
	
	private StringBuffer _id 							= new StringBuffer("");
	private StringBuffer _objectNameId 		= new StringBuffer("");
	private StringBuffer _code 						= new StringBuffer("");
	private StringBuffer _codeTypeId 			= new StringBuffer("");
	private StringBuffer _name 						= new StringBuffer("");
	

	public ModelObjectAfterSale()
	{
		_modelName = "AFTER SALES ITEM";
		
		_propertyCount = 5;
		
		setPropertyNames();
		setPropertyValues();
	}
	
		
	public String getId()
	{
		return _id.toString();
	}
	
	
	/**
	 * Clearing and appending, rather than assigning a new buffer, keeps the instance that
	 * _propertyValues[0] refers to. The other setters follow the same pattern.
	 */
	public void setId( String id )
	{
		_id.delete( 0, _id.length() );
		_id.append( id );
	}
	
	
	public String getObjectNameId()
	{
		return _objectNameId.toString();
	}
	
	
	public void setObjectNameId( String objectNameId )
	{
		_objectNameId.delete( 0, _objectNameId.length() );
		_objectNameId.append( objectNameId );
	}
	
	
	public String getCode()
	{
		return _code.toString();
	}
	
	
	public void setCode( String code )
	{
		_code.delete( 0, _code.length() );
		_code.append( code );
	}
	
	
	public String getCodeTypeId()
	{
		return _codeTypeId.toString();
	}
	
	
	public void setCodeTypeId( String codeTypeId )
	{
		_codeTypeId.delete( 0, _codeTypeId.length() );
		_codeTypeId.append( codeTypeId );
	}
	
	
	public String getName()
	{
		return _name.toString();
	}
	
	
	public void setName( String name )
	{
		_name.delete( 0, _name.length() );
		_name.append( name );
	}
	
	
	private void setPropertyNames()
	{
		_propertyNames = new String[ _propertyCount ];
		
		_propertyNames[0] 	= ID;
		_propertyNames[1] 	= OBJECT_NAME_ID;
		_propertyNames[2] 	= CODE;
		_propertyNames[3] 	= CODE_TYPE_ID;
		_propertyNames[4] 	= NAME;
	}
	
	
	/**
	 * Index i here must match index i in setPropertyNames, because populate pairs a key with its
	 * slot by position.
	 */
	private void setPropertyValues()
	{
		_propertyValues = new Object[ _propertyCount ];
		
		_propertyValues[0] 	= _id;
		_propertyValues[1] 	= _objectNameId;
		_propertyValues[2] 	= _code;
		_propertyValues[3] 	= _codeTypeId;
		_propertyValues[4] 	= _name;
	}
	
	
	/**
	 * Each slot is turned into a String before its setter clears the buffer. A slot that still
	 * holds its own buffer, because the key was missing, therefore keeps its text.
	 */
	@Override
	public void	repopulateProperties()
	{
		/* Populate the properties of this object with the new content that is provided */
		
		setId				( _propertyValues[0].toString() );
		setObjectNameId		( _propertyValues[1].toString() );
		setCode				( _propertyValues[2].toString() );
		setCodeTypeId		( _propertyValues[3].toString() );
		setName				( _propertyValues[4].toString() );
		
		/* Update with new */
		
		setPropertyValues( );
	}
}
