/*
 * Address record of sixteen text fields, filled from JSON through the ModelObject name and value
 * arrays and queried by the customer flag and by address. Each field is a StringBuffer kept for
 * the object's whole life. It is also placed in _propertyValues at the same index as its JSON key
 * in _propertyNames, so setters change text in place and toString and populate see it. populate
 * puts plain strings into the array; repopulateProperties then copies every slot into its buffer
 * and points the array back at the buffers.
 */
package com.cylerix.reparatieapp.model;

public class ModelObjectBuilding extends ModelObject
{
	public static final	String ID 							= "id";
	public static final	String OBJECT_NAME_ID 	= "objectNameId";
	public static final	String REGION_ID 				= "RegionId";
	public static final	String CUSTOMER 					= "Customer";
	public static final	String PROBLEM_TYPE_SCHEME_ID = "ProblemTypeSchemeId";
	public static final	String PROPERTY_ID 			= "PropertyId";  
	public static final	String ADDRESS_ID 			= "AddressId";
	public static final	String POSTAL_CODE 			= "Postalcode";
	public static final	String NUMBER 					= "Number";
	public static final	String LETTER 					= "Letter";
	public static final	String ADDITION 					= "Addition";
	public static final	String 	STREET 					= "Street";
	public static final	String 	CITY 					= "City";
	public static final	String 	TENANT_PERSON_ID 		= "TenantPersonId";
	public static final	String 	TENANT_CONTACT_ID 	= "TenantContactId";
	public static final	String INDICATION 				= "Indication";
	
	
	/**
	 * Buffers start empty, so a getter returns "" for any field that was never set or was missing
	 * from the JSON.
	 */
	private StringBuffer _id 							= new StringBuffer("");
	private StringBuffer _objectNameId 		= new StringBuffer("");
	private StringBuffer _regionId 				= new StringBuffer("");
	private StringBuffer _customer 				= new StringBuffer("");
	private StringBuffer _problemTypeSchemeId 	= new StringBuffer("");
	private StringBuffer _propertyId					= new StringBuffer("");
	private StringBuffer _addressId					= new StringBuffer("");
	private StringBuffer _postalCode					= new StringBuffer("");
	private StringBuffer _number						= new StringBuffer("");
	private StringBuffer _letter						= new StringBuffer("");
	private StringBuffer _addition						= new StringBuffer("");
	private StringBuffer _street						= new StringBuffer("");
	private StringBuffer _city							= new StringBuffer("");
	private StringBuffer _tenantPersonId		= new StringBuffer("");
	private StringBuffer _tenantContactId		= new StringBuffer("");
	private StringBuffer _indication				= new StringBuffer("");
	
	
	public ModelObjectBuilding()
	{
		_modelName = "BUILDING";
		
		// Must be set before setPropertyNames and setPropertyValues, which size both arrays from
		// it. It has to equal the sixteen entries each of them writes, or writing index 15 fails.
		_propertyCount = 16;
		
		setPropertyNames();
		setPropertyValues();
	}
	
	
	/**
	 * Only the exact text "1" counts: "01", " 1", "true" or an empty field all give false.
	 * ModelObjectBuildings splits its list on this.
	 */
	public boolean isCustomer()
	{
		return _customer.toString().equals( "1" );
	}


	/**
	 * A four-string overload, not an override of Object.equals, so collections do not use it. It
	 * matches only when all four parts are equal character for character, case included. A null
	 * argument never matches, since String.equals(null) is false. Example: a stored 1234AB, 10,
	 * "", "" matches ("1234AB","10","","") but not ("1234ab","10","","") or
	 * ("1234AB","10",null,"").
	 */
	public boolean equals( String postalCode, String number, String letter, String addition )
	{
		if ( _postalCode.toString().equals( postalCode ))
		{
			if ( _number.toString().equals( number ))
			{
				if ( _letter.toString().equals( letter ))
				{
					if ( _addition.toString().equals( addition ))
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	
	
	public String getId()
	{
		return _id.toString();
	}
	
	
	/**
	 * Deleting and then appending keeps this same buffer, which _propertyValues[0] refers to; a
	 * new StringBuffer would leave the array showing stale text. A null id is appended as the text
	 * "null". Every setter below works the same way.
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
	
	
	public String getRegionId()
	{
		return _regionId.toString();
	}
	
	
	public void setRegionId( String regionId )
	{
		_regionId.delete( 0, _regionId.length() );
		_regionId.append( regionId );
	}
	
	
	public String getCustomer()
	{
		return _customer.toString();
	}
	
	
	public void setCustomer( String customer )
	{
		_customer.delete( 0, _customer.length() );
		_customer.append( customer );
	}
	
	
	public String getPropertyId()
	{
		return _propertyId.toString();
	}
	
	
	public void setPropertyId( String propertyId )
	{
		_propertyId.delete( 0, _propertyId.length() );
		_propertyId.append( propertyId );
	}
	
	
	public String getAddressId()
	{
		return _addressId.toString();
	}
	
	
	public void setAddressId( String addressId )
	{
		_addressId.delete( 0, _addressId.length() );
		_addressId.append( addressId );
	}
	
	
	public String getProblemTypeSchemeId()
	{
		return _problemTypeSchemeId.toString();
	}
	
	
	public void setProblemTypeSchemeId( String problemTypeSchemeId )
	{
		_problemTypeSchemeId.delete( 0, _problemTypeSchemeId.length() );
		_problemTypeSchemeId.append( problemTypeSchemeId );
	}
	
	
	public String getPostalCode()
	{
		return _postalCode.toString();
	}
	
	
	public void setPostalCode( String postalCode )
	{
		_postalCode.delete( 0, _postalCode.length() );
		_postalCode.append( postalCode );
	}
	
	
	public String getNumber()
	{
		return _number.toString();
	}
	
	
	public void setNumber( String number )
	{
		_number.delete( 0, _number.length() );
		_number.append( number );
	}
	
	
	public String getLetter()
	{
		return _letter.toString();
	}
	
	
	public void setLetter( String letter )
	{
		_letter.delete( 0, _letter.length() );
		_letter.append( letter );
	}
	
	
	public String getAddition()
	{
		return _addition.toString();
	}
	
	
	public void setAddition( String addition )
	{
		_addition.delete( 0, _addition.length() );
		_addition.append( addition );
	}
	
	
	public String getStreet()
	{
		return _street.toString();
	}
	
	
	public void setStreet( String street )
	{
		_street.delete( 0, _street.length() );
		_street.append( street );
	}
	
	
	public String getCity()
	{
		return _city.toString();
	}
	
	
	public void setCity( String city )
	{
		_city.delete( 0, _city.length() );
		_city.append( city );
	}
	
	
	public String getTenantPersonId()
	{
		return _tenantPersonId.toString();
	}
	
	
	public void setTenantPersonId( String tenantPersonId )
	{
		_tenantPersonId.delete( 0, _tenantPersonId.length() );
		_tenantPersonId.append( tenantPersonId );
	}
	
	
	public String getTenantContactId()
	{
		return _tenantContactId.toString();
	}
	
	
	public void setTenantContactId( String tenantContactId )
	{
		_tenantContactId.delete( 0, _tenantContactId.length() );
		_tenantContactId.append( tenantContactId );
	}
	
	
	public String getIndication()
	{
		return _indication.toString();
	}
	
	
	public void setIndication( String indication )
	{
		_indication.delete( 0, _indication.length() );
		_indication.append( indication );
	}
	
	
	/**
	 * Position decides the pairing. populate reads the key at index i into _propertyValues[i], and
	 * repopulateProperties hands slot i to a fixed setter. This order, setPropertyValues and
	 * repopulateProperties must therefore be changed together.
	 */
	private void setPropertyNames()
	{
		_propertyNames = new String[ _propertyCount ];
		
		_propertyNames[0] 	= ID;
		_propertyNames[1] 	= OBJECT_NAME_ID;
		_propertyNames[2] 	= REGION_ID;
		_propertyNames[3] 	= CUSTOMER;
		_propertyNames[4] 	= PROBLEM_TYPE_SCHEME_ID;
		_propertyNames[5] 	= PROPERTY_ID;
		_propertyNames[6] 	= ADDRESS_ID;
		_propertyNames[7] 	= POSTAL_CODE;
		_propertyNames[8] 	= NUMBER;
		_propertyNames[9] 	= LETTER;
		_propertyNames[10] 	= ADDITION;
		_propertyNames[11] 	= STREET;
		_propertyNames[12] 	= CITY;
		_propertyNames[13] 	= TENANT_PERSON_ID;
		_propertyNames[14] 	= TENANT_CONTACT_ID;
		_propertyNames[15] 	= INDICATION;
	}
	
	
	/**
	 * Rebuilds the array from scratch on each call. repopulateProperties calls it last to replace
	 * the strings that populate left in the slots with the field buffers again.
	 */
	private void setPropertyValues()
	{
		_propertyValues = new Object[ _propertyCount ];
		
		_propertyValues[0] 	= _id;
		_propertyValues[1] 	= _objectNameId;
		_propertyValues[2] 	= _regionId;
		_propertyValues[3] 	= _customer;
		_propertyValues[4] 	= _problemTypeSchemeId;
		_propertyValues[5] 	= _propertyId;
		_propertyValues[6] 	= _addressId;
		_propertyValues[7] 	= _postalCode;
		_propertyValues[8] 	= _number;
		_propertyValues[9] 	= _letter;
		_propertyValues[10] = _addition;
		_propertyValues[11] = _street;
		_propertyValues[12] = _city;
		_propertyValues[13] = _tenantPersonId;
		_propertyValues[14] = _tenantContactId;
		_propertyValues[15] = _indication;
	}
	
	
	/**
	 * Each slot is read with toString before its setter clears the buffer. For a key that was
	 * present, the slot is a String from the JSON. For a missing key, it is still the field's own
	 * buffer, whose text toString copies first, so the old value is kept rather than wiped.
	 */
	@Override
	public void	repopulateProperties()
	{
		/* Populate the properties of this object with the new content that is provided */
		
		setId				( _propertyValues[0].toString() );
		setObjectNameId		( _propertyValues[1].toString() );
		setRegionId			( _propertyValues[2].toString() );
		setCustomer			( _propertyValues[3].toString() );
		setProblemTypeSchemeId( _propertyValues[4].toString() );
		setPropertyId		( _propertyValues[5].toString() );
		setAddressId		( _propertyValues[6].toString() );
		setPostalCode		( _propertyValues[7].toString() );
		setNumber			( _propertyValues[8].toString() );
		setLetter			( _propertyValues[9].toString() );
		setAddition			( _propertyValues[10].toString() );
		setStreet			( _propertyValues[11].toString() );
		setCity				( _propertyValues[12].toString() );
		setTenantPersonId	( _propertyValues[13].toString() );
		setTenantContactId	( _propertyValues[14].toString() );
		setIndication		( _propertyValues[15].toString() );
		
		/* Update with new */
		
		setPropertyValues( );
	}
}
