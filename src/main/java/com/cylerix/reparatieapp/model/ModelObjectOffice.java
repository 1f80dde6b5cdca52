/*
 * Holds one office's contact and address data as fifteen text fields and passes it between Android
 * components as a Parcel. Each field is a StringBuffer. The inherited property-value array
 * references it at the same index as its name in the property-name array. Setters therefore empty
 * and refill buffers in place, which keeps both views in step. writeToParcel and the Parcel
 * constructor carry the field values in one shared order.
 */
package com.cylerix.reparatieapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelObjectOffice
  extends ModelObject
  implements Parcelable
{

  // -------------------------------------------------------------------------
  // CONSTANTS
  // -------------------------------------------------------------------------

  public static final String ID = "id";
  /**
   * These are the property names. Their slot in setPropertyNames, not this declaration order,
   * links each one to its buffer and fixes the parcel order.
   */
  public static final String OBJECT_NAME_ID = "objectNameId";
  public static final String ACCESSIBILITY = "Accessibility";
  public static final String CITY = "City";
  public static final String NAME = "Name";
  public static final String NUMBER = "Number";
  public static final String OPENING_HOURS = "Openinghours";
  public static final String PHONE = "Phone";
  /**
   * The four Po-prefixed properties have their own buffers, kept apart from Street, Number,
   * PostalCode and City.
   */
  public static final String PO_CITY = "PoCity";
  public static final String PO_NUMBER = "PoNumber";
  public static final String PO_POSTAL_CODE = "PoPostalcode";
  public static final String PO_STREET = "PoStreet";
  public static final String POSTAL_CODE = "Postalcode";
  public static final String STREET = "Street";
  public static final String WEBSITE = "Website";

  // -------------------------------------------------------------------------
  // VARIABLES
  // -------------------------------------------------------------------------

  private StringBuffer _id = new StringBuffer("");
  private StringBuffer _objectNameId = new StringBuffer("");
  private StringBuffer _accessibility = new StringBuffer("");
  private StringBuffer _city = new StringBuffer("");
  private StringBuffer _name = new StringBuffer("");
  private StringBuffer _number = new StringBuffer("");
  private StringBuffer _openingHours = new StringBuffer("");
  private StringBuffer _phone = new StringBuffer("");
  private StringBuffer _poCity = new StringBuffer("");
  private StringBuffer _poNumber = new StringBuffer("");
  private StringBuffer _poPostalCode = new StringBuffer("");
  private StringBuffer _poStreet = new StringBuffer("");
  private StringBuffer _postalCode = new StringBuffer("");
  private StringBuffer _street = new StringBuffer("");
  private StringBuffer _website = new StringBuffer("");

  // -------------------------------------------------------------------------
  // CONSTRUCTOR
  // -------------------------------------------------------------------------

  public ModelObjectOffice()
  {
    _modelName = "OFFICE";
    // Both setup calls size their arrays from this count, so it must come first and equal the
    // fifteen slots they fill.
    _propertyCount = 15;
    setPropertyNames();
    setPropertyValues();
  }

  public ModelObjectOffice(Parcel in)
  {
    // The arrays are built before any setter runs, so each setter fills a buffer the property
    // array already references.
    _propertyCount = 15;
    setPropertyNames();
    setPropertyValues();
    // Reads the fifteen strings in exactly the order writeToParcel writes them. A null string read
    // back is appended as the text "null".
    setId(in.readString());
    setObjectNameId(in.readString());
    setAccessibility(in.readString());
    setCity(in.readString());
    setName(in.readString());
    setNumber(in.readString());
    setOpeningHours(in.readString());
    setPhone(in.readString());
    setPoCity(in.readString());
    setPoNumber(in.readString());
    setPoPostalCode(in.readString());
    setPoStreet(in.readString());
    setPostalCode(in.readString());
    setStreet(in.readString());
    setWebsite(in.readString());
  }

  // -------------------------------------------------------------------------
  // GET / SET METHODS
  // -------------------------------------------------------------------------

  public String getId()
  {
    // Returns a new String snapshot, so later setter calls do not change a value already handed
    // out.
    return _id.toString();
  }

  public void setId(String id)
  {
    // Clearing and refilling keeps the buffer object that the property array holds, so the array
    // sees the new text. Assigning a new buffer would leave the array on the old one.
    _id.delete(0, _id.length());
    _id.append(id);
  }

  public String getObjectNameId()
  {
    return _objectNameId.toString();
  }

  public void setObjectNameId(String objectNameId)
  {
    _objectNameId.delete(0, _objectNameId.length());
    _objectNameId.append(objectNameId);
  }

  public String getAccessibility()
  {
    return _accessibility.toString();
  }

  public void setAccessibility(String accessibility)
  {
    _accessibility.delete(0, _accessibility.length());
    _accessibility.append(accessibility);
  }

  public String getCity()
  {
    return _city.toString();
  }

  public void setCity(String city)
  {
    _city.delete(0, _city.length());
    _city.append(city);
  }

  public String getName()
  {
    return _name.toString();
  }

  public void setName(String name)
  {
    _name.delete(0, _name.length());
    _name.append(name);
  }

  public String getNumber()
  {
    return _number.toString();
  }

  public void setNumber(String number)
  {
    _number.delete(0, _number.length());
    _number.append(number);
  }

  public String getOpeningHours()
  {
    return _openingHours.toString();
  }

  public void setOpeningHours(String openingHours)
  {
    _openingHours.delete(0, _openingHours.length());
    _openingHours.append(openingHours);
  }

  public String getPhone()
  {
    return _phone.toString();
  }

  public void setPhone(String phone)
  {
    _phone.delete(0, _phone.length());
    _phone.append(phone);
  }

  public String getPoCity()
  {
    return _poCity.toString();
  }

  public void setPoCity(String poCity)
  {
    _poCity.delete(0, _poCity.length());
    _poCity.append(poCity);
  }

  public String getPoNumber()
  {
    return _poNumber.toString();
  }

  public void setPoNumber(String poNumber)
  {
    _poNumber.delete(0, _poNumber.length());
    _poNumber.append(poNumber);
  }

  public String getPoPostalCode()
  {
    return _poPostalCode.toString();
  }

  public void setPoPostalCode(String poPostalCode)
  {
    _poPostalCode.delete(0, _poPostalCode.length());
    _poPostalCode.append(poPostalCode);
  }

  public String getPoStreet()
  {
    return _poStreet.toString();
  }

  public void setPoStreet(String poStreet)
  {
    _poStreet.delete(0, _poStreet.length());
    _poStreet.append(poStreet);
  }

  public String getPostalCode()
  {
    return _postalCode.toString();
  }

  public void setPostalCode(String postalCode)
  {
    _postalCode.delete(0, _postalCode.length());
    _postalCode.append(postalCode);
  }

  public String getStreet()
  {
    return _street.toString();
  }

  public void setStreet(String street)
  {
    _street.delete(0, _street.length());
    _street.append(street);
  }

  public String getWebsite()
  {
    return _website.toString();
  }

  public void setWebsite(String website)
  {
    _website.delete(0, _website.length());
    _website.append(website);
  }

  // -------------------------------------------------------------------------
  // PRIVATE METHODS
  // -------------------------------------------------------------------------

  private void setPropertyNames()
  {
    // Slot i names the buffer at slot i in setPropertyValues. Reordering one method without the
    // other would pair names with the wrong values.
    _propertyNames = new String[_propertyCount];

    _propertyNames[0] = ID;
    _propertyNames[1] = OBJECT_NAME_ID;
    _propertyNames[2] = ACCESSIBILITY;
    _propertyNames[3] = CITY;
    _propertyNames[4] = NAME;
    _propertyNames[5] = NUMBER;
    _propertyNames[6] = OPENING_HOURS;
    _propertyNames[7] = PHONE;
    _propertyNames[8] = PO_CITY;
    _propertyNames[9] = PO_NUMBER;
    _propertyNames[10] = PO_POSTAL_CODE;
    _propertyNames[11] = PO_STREET;
    _propertyNames[12] = POSTAL_CODE;
    _propertyNames[13] = STREET;
    _propertyNames[14] = WEBSITE;
  }

  private void setPropertyValues()
  {
    // Stores the buffers themselves, so setter changes show through this array without another
    // call.
    _propertyValues = new Object[_propertyCount];

    _propertyValues[0] = _id;
    _propertyValues[1] = _objectNameId;
    _propertyValues[2] = _accessibility;
    _propertyValues[3] = _city;
    _propertyValues[4] = _name;
    _propertyValues[5] = _number;
    _propertyValues[6] = _openingHours;
    _propertyValues[7] = _phone;
    _propertyValues[8] = _poCity;
    _propertyValues[9] = _poNumber;
    _propertyValues[10] = _poPostalCode;
    _propertyValues[11] = _poStreet;
    _propertyValues[12] = _postalCode;
    _propertyValues[13] = _street;
    _propertyValues[14] = _website;
  }

  /**
   * Copies each array entry's toString back into the matching field by index, so entries may be
   * any objects. The final call points the array back at this object's own buffers.
   */
  public void repopulateProperties()
  {
    // Every slot is read before the closing call replaces the array. A slot still holding its own
    // buffer copies cleanly, because toString runs before the setter clears it. A null slot throws
    // NullPointerException.
    setId(_propertyValues[0].toString());
    setObjectNameId(_propertyValues[1].toString());
    setAccessibility(_propertyValues[2].toString());
    setCity(_propertyValues[3].toString());
    setName(_propertyValues[4].toString());
    setNumber(_propertyValues[5].toString());
    setOpeningHours(_propertyValues[6].toString());
    setPhone(_propertyValues[7].toString());
    setPoCity(_propertyValues[8].toString());
    setPoNumber(_propertyValues[9].toString());
    setPoPostalCode(_propertyValues[10].toString());
    setPoStreet(_propertyValues[11].toString());
    setPostalCode(_propertyValues[12].toString());
    setStreet(_propertyValues[13].toString());
    setWebsite(_propertyValues[14].toString());
    setPropertyValues();
  }

  // -------------------------------------------------------------------------
  // STATIC PARCEL METHODS / VARIABLES / CONSTRUCTOR
  // -------------------------------------------------------------------------

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
  {
    // Android uses this creator to rebuild offices; each call builds a fresh instance through the
    // Parcel constructor.
    public ModelObjectOffice createFromParcel(Parcel in)
    {
      return new ModelObjectOffice(in);
    }

    public ModelObjectOffice[] newArray(int size)
    {
      // Returns an array of nulls for the caller to fill.
      return new ModelObjectOffice[size];
    }
  };

  public int describeContents()
  {
    // Zero means nothing special, such as a file descriptor, is in the parcel.
    return 0;
  }

  public void writeToParcel(Parcel out, int flags)
  {
    // The write order must match the Parcel constructor read for read; inserting a field in only
    // one of them shifts every later value.
    out.writeString(getId());
    out.writeString(getObjectNameId());
    out.writeString(getAccessibility());
    out.writeString(getCity());
    out.writeString(getName());
    out.writeString(getNumber());
    out.writeString(getOpeningHours());
    out.writeString(getPhone());
    out.writeString(getPoCity());
    out.writeString(getPoNumber());
    out.writeString(getPoPostalCode());
    out.writeString(getPoStreet());
    out.writeString(getPostalCode());
    out.writeString(getStreet());
    out.writeString(getWebsite());
  }
}
