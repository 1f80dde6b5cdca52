/*
 * Organisation record of thirteen text fields that can be filled from JSON through the ModelObject
 * arrays and passed between Android components as a Parcelable. Each field is a StringBuffer that
 * stays the same instance and also sits in _propertyValues at the index of its JSON key, so
 * setters edit text in place. writeToParcel writes the thirteen getter values in a fixed order.
 * The Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.cylerix.reparatieapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelObjectCorporation extends ModelObject implements Parcelable
{
	public static final	String ID 				= "id";
	public static final	String OBJECT_NAME_ID 	= "objectNameId";
	public static final	String NAME 			= "Name";
	public static final	String STREET 			= "Street";
	public static final	String NUMBER 			= "Number";
	public static final	String POSTAL_CODE 		= "Postalcode";
	public static final	String CITY 			= "City";
	public static final	String REGION_ID 		= "RegionId";
	public static final	String CUSTOMER 		= "Customer";
	public static final	String ABOUT 			= "OverCorporatie";
	public static final	String LOGO 			= "Logo";
	public static final	String ABOUT_LOGO		= "Aboutlogo";
	public static final	String HOME_LOGO 		= "Homelogo";
	
	
	/**
	 * Buffers start empty, so a field that was never set or was missing from the JSON reads as ""
	 * and is parcelled as an empty string.
	 */
	private StringBuffer _id 				= new StringBuffer("");
	private StringBuffer _objectNameId 		= new StringBuffer("");
	private StringBuffer _name 				= new StringBuffer("");
	private StringBuffer _street 			= new StringBuffer("");
	private StringBuffer _number 			= new StringBuffer("");
	private StringBuffer _postalCode 		= new StringBuffer("");
	private StringBuffer _city 				= new StringBuffer("");
	private StringBuffer _regionId 			= new StringBuffer("");
	private StringBuffer _customer 			= new StringBuffer("");
	private StringBuffer _about 			= new StringBuffer("");
	private StringBuffer _logo 				= new StringBuffer("");
	private StringBuffer _aboutLogo 		= new StringBuffer("");
	private StringBuffer _homeLogo 			= new StringBuffer("");
	
	
	public ModelObjectCorporation()
	{
		_modelName = "CORPORATION";
		
		// Sizes both arrays in setPropertyNames and setPropertyValues, so it must be set first and
		// must equal the thirteen entries they fill.
		_propertyCount = 13;
		
		setPropertyNames();
		setPropertyValues();
	}
	
	
	/**
	 * Reads in exactly the order writeToParcel writes, so a change to one must be mirrored in the
	 * other. This path leaves _modelName at "".
	 */
	public ModelObjectCorporation( Parcel in)
	{
		// The arrays are built before the setters run, so toString and populate work on an
		// unparcelled object just as on one built by the default constructor.
		_propertyCount = 13;
		setPropertyNames();
		setPropertyValues();
		
		/* Populate the members */
		
		setId			( in.readString() );
		setObjectNameId	( in.readString() );
		setName			( in.readString() );
		setStreet		( in.readString() );
		setNumber		( in.readString() );
		setPostalCode	( in.readString() );
		setCity			( in.readString() );
		setRegionId		( in.readString() );
		setCustomer		( in.readString() );
		setAbout		( in.readString() );
		setLogo			( in.readString() );
		setAboutLogo	( in.readString() );
		setHomeLogo		( in.readString() );
	}
	
	
	/**
	 * True only for the exact text "1". ModelObjectCorporations leaves such entries out of its
	 * non-customer list.
	 */
	public boolean isCustomer()
	{
		return _customer.toString().equals( "1" );
	}
	
	
	public String getId()
	{
		return _id.toString();
	}
	
	
	/**
	 * Clearing and appending keeps the buffer instance that _propertyValues[0] points to, so the
	 * array stays current; a new StringBuffer here would break that link. Every setter in this
	 * class follows the pattern, and a null argument becomes the text "null".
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
	
	
	public String getName()
	{
		return _name.toString();
	}
	
	
	public void setName( String name )
	{
		_name.delete( 0, _name.length() );
		_name.append( name );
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
	
	
	public String getNumber()
	{
		return _number.toString();
	}
	
	
	public void setNumber( String number )
	{
		_number.delete( 0, _number.length() );
		_number.append( number );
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
	
	
	public String getCity()
	{
		return _city.toString();
	}
	
	
	public void setCity( String city )
	{
		_city.delete( 0, _city.length() );
		_city.append( city );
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
	
	
	public String getAbout()
	{
		return _about.toString();
	}
	
	
	public void setAbout( String about )
	{
		_about.delete( 0, _about.length() );
		_about.append( about );
	}
	
	
	public String getLogo()
	{
		return _logo.toString();
	}
	
	
	public void setLogo( String logo )
	{
		_logo.delete( 0, _logo.length() );
		_logo.append( logo );
	}
	
	
	public String getAboutLogo()
	{
		return _aboutLogo.toString();
	}
	
	
	public void setAboutLogo( String aboutLogo )
	{
		_aboutLogo.delete( 0, _aboutLogo.length() );
		_aboutLogo.append( aboutLogo );
	}
	
	
	public String getHomeLogo()
	{
		return _homeLogo.toString();
	}
	
	
	public void setHomeLogo( String homeLogo )
	{
		_homeLogo.delete( 0, _homeLogo.length() );
		_homeLogo.append( homeLogo );
	}
	
	
	/**
	 * Index order pairs each JSON key with the slot of the same index in setPropertyValues and
	 * with the setter at that index in repopulateProperties. All three must change together.
	 */
	private void setPropertyNames()
	{
		_propertyNames = new String[ _propertyCount ];
		
		_propertyNames[0] 	= ID;
		_propertyNames[1] 	= OBJECT_NAME_ID;
		_propertyNames[2] 	= NAME;
		_propertyNames[3] 	= STREET;
		_propertyNames[4] 	= NUMBER;
		_propertyNames[5] 	= POSTAL_CODE;
		_propertyNames[6] 	= CITY;
		_propertyNames[7] 	= REGION_ID;
		_propertyNames[8] 	= CUSTOMER;
		_propertyNames[9] 	= ABOUT;
		_propertyNames[10] 	= LOGO;
		_propertyNames[11] 	= ABOUT_LOGO;
		_propertyNames[12] 	= HOME_LOGO;
	}
	
	
	private void setPropertyValues()
	{
		_propertyValues = new Object[ _propertyCount ];
		
		_propertyValues[0] 	= _id;
		_propertyValues[1] 	= _objectNameId;
		_propertyValues[2] 	= _name;
		_propertyValues[3] 	= _street;
		_propertyValues[4] 	= _number;
		_propertyValues[5] 	= _postalCode;
		_propertyValues[6] 	= _city;
		_propertyValues[7] 	= _regionId;
		_propertyValues[8] 	= _customer;
		_propertyValues[9] 	= _about;
		_propertyValues[10] = _logo;
		_propertyValues[11] = _aboutLogo;
		_propertyValues[12] = _homeLogo;
	}
	
	
	/**
	 * Slot values are turned into strings before each setter clears its buffer, so a key absent
	 * from the JSON still holds the field's own buffer and keeps its text. The final
	 * setPropertyValues swaps the JSON strings in the array back out for the field buffers.
	 */
	@Override
	public void	repopulateProperties()
	{
		/* Populate the properties of this object with the new content that is provided */
		
		setId				( _propertyValues[0].toString() );
		setObjectNameId		( _propertyValues[1].toString() );
		setName				( _propertyValues[2].toString() );
		setStreet			( _propertyValues[3].toString() );
		setNumber			( _propertyValues[4].toString() );
		setPostalCode		( _propertyValues[5].toString() );
		setCity				( _propertyValues[6].toString() );
		setRegionId			( _propertyValues[7].toString() );
		setCustomer			( _propertyValues[8].toString() );
		setAbout			( _propertyValues[9].toString() );
		setLogo				( _propertyValues[10].toString() );
		setAboutLogo		( _propertyValues[11].toString() );
		setHomeLogo			( _propertyValues[12].toString() );
		
		/* Update with new */
		
		setPropertyValues( );
	}
	
	
	/* As a parcelable object */
	
	public int describeContents()
	{
		// Zero marks that the parcel holds no file descriptors or other special objects.
		return 0;
	}

	
	/**
	 * Writes getter values, which are never null, so the Parcel constructor reads back strings in
	 * the same thirteen positions.
	 */
	public void writeToParcel( Parcel out, int flags )
	{
		out.writeString( getId() 				);
		out.writeString( getObjectNameId() 		);
		out.writeString( getName() 				);
		out.writeString( getStreet() 			);
		out.writeString( getNumber() 			);
		out.writeString( getPostalCode() 		);
		out.writeString( getCity() 				);
		out.writeString( getRegionId() 			);
		out.writeString( getCustomer() 			);
		out.writeString( getAbout() 			);
		out.writeString( getLogo() 				);
		out.writeString( getAboutLogo() 		);
		out.writeString( getHomeLogo() 			);
	}
	
	
    /**
     * Android uses this static field to rebuild the object. createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
    	public ModelObjectCorporation createFromParcel(Parcel in)
    	{
    		return new ModelObjectCorporation( in );
    	}

    	
    	public ModelObjectCorporation[] newArray(int size)
    	{
    		return new ModelObjectCorporation[size];
    	}
    };
}
