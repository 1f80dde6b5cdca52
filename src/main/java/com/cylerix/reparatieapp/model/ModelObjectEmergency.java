/*
 * Carries one record with a role code, role name, subname and supplier name and phone as seven
 * text buffers that the property arrays point at directly. It moves between Android components as
 * a Parcel of eight strings, with the model name first. A record rebuilt from a Parcel has its
 * field values but no property arrays until updateAfterParcelation is called. Records sort by role
 * code through compareTo.
 */
package com.cylerix.reparatieapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelObjectEmergency extends ModelObject implements Parcelable, Comparable<ModelObjectEmergency> {

	public static final String MODEL_NAME = "EMERGENCY";
	
	public static final String ID = "id";
	public static final String OBJECT_NAME_ID = "objectNameId";
	public static final String ROLE_CODE = "Rolecode";
	public static final String ROLE_NAME = "Rolename";
	public static final String SUB_NAME = "Subname";
	public static final String SUPPLIER_NAME = "Suppliername";
	public static final String SUPPLIER_PHONE = "Supplierphone";
	
	private StringBuffer _id = new StringBuffer("");
	private StringBuffer _objectNameId = new StringBuffer("");
	private StringBuffer _roleCode = new StringBuffer("");
	private StringBuffer _roleName = new StringBuffer("");
	private StringBuffer _subName = new StringBuffer("");
	private StringBuffer _supplierName = new StringBuffer("");
	private StringBuffer _supplierPhone = new StringBuffer("");
	
	//Required >> Parcelable
	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		// Android uses this to rebuild a record from a Parcel through the Parcel constructor;
		// newArray returns an array of the given size filled with nulls.
		public ModelObjectEmergency createFromParcel(Parcel in) {
			return new ModelObjectEmergency(in); 
		}
		public ModelObjectEmergency[] newArray(int size) {
			return new ModelObjectEmergency[size];
		}
	};

	
	
	public ModelObjectEmergency() {
		_modelName = MODEL_NAME;
		_propertyCount = 7;

		setPropertyNames();
		setPropertyValues();
	}
	
	//Required >> Parcelable
	public ModelObjectEmergency(Parcel in) {
		// Reads the eight strings in the same order writeToParcel writes them, so any change to
		// one order must be made in both. A null string passed to a field setter is stored as the
		// text "null", because StringBuffer.append does that.
		setModelName(in.readString());
		setId(in.readString());
		setObjectNameId(in.readString());
		setRoleCode(in.readString());
		setRoleName(in.readString());
		setSubName(in.readString());
		setSupplierName(in.readString());
		setSupplierPhone(in.readString());
	}

	
	
	public String getId() {
		return _id.toString();
	}
	public void setId(String id) {
		// Clearing and appending keeps the same buffer object, so the entry in _propertyValues
		// stays linked to this field; the other setters work the same way.
		_id.delete(0, _id.length());
		_id.append(id);
	}	
	public String getObjectNameId() {
		return _objectNameId.toString();
	}
	public void setObjectNameId(String objectNameId) {
		_objectNameId.delete(0, _objectNameId.length());
		_objectNameId.append(objectNameId);
	}
	public String getRoleCode() {
		return _roleCode.toString();
	}
	public void setRoleCode(String roleCode) {
		_roleCode.delete(0, _roleCode.length());
		_roleCode.append(roleCode);
	}
	public String getRoleName() {
		return _roleName.toString();
	}
	public void setRoleName(String roleName) {
		_roleName.delete(0, _roleName.length());
		_roleName.append(roleName);
	}
	public String getSubName() {
		return _subName.toString();
	}
	public void setSubName(String subName) {
		_subName.delete(0, _subName.length());
		_subName.append(subName);
	}
	public String getSupplierName() {
		return _supplierName.toString();
	}
	public void setSupplierName(String supplierName) {
		_supplierName.delete(0, _supplierName.length());
		_supplierName.append(supplierName);
	}
	public String getSupplierPhone() {
		return _supplierPhone.toString();
	}
	public void setSupplierPhone(String supplierPhone) {
		_supplierPhone.delete(0, _supplierPhone.length());
		_supplierPhone.append(supplierPhone);
	}
	
	

	private void setPropertyNames() {
		_propertyNames = new String[_propertyCount];
		_propertyNames[0] = ID;
		_propertyNames[1] = OBJECT_NAME_ID;
		_propertyNames[2] = ROLE_CODE;
		_propertyNames[3] = ROLE_NAME;
		_propertyNames[4] = SUB_NAME;
		_propertyNames[5] = SUPPLIER_NAME;
		_propertyNames[6] = SUPPLIER_PHONE;
	}
	private void setPropertyValues() {
		_propertyValues = new Object[_propertyCount];
		_propertyValues[0] = _id;
		_propertyValues[1] = _objectNameId;
		_propertyValues[2] = _roleCode;
		_propertyValues[3] = _roleName;
		_propertyValues[4] = _subName;
		_propertyValues[5] = _supplierName;
		_propertyValues[6] = _supplierPhone;
	}
	
	//Required >> Parcelable (the Parcel constructor does not set up property names and values)
	public void updateAfterParcelation() {
		// The count is set again before the arrays are sized from it, because the Parcel
		// constructor does not set it.
		_propertyCount = 7;
		setPropertyNames();
		setPropertyValues();
	}

	public void repopulateProperties() {
		// Copies the array contents into the buffers, then rebuilds the array so each entry points
		// at the live buffers again, even if callers had replaced entries with other objects.
		setId(_propertyValues[0].toString());
		setObjectNameId(_propertyValues[1].toString());
		setRoleCode(_propertyValues[2].toString());
		setRoleName(_propertyValues[3].toString());
		setSubName(_propertyValues[4].toString());
		setSupplierName(_propertyValues[5].toString());
		setSupplierPhone(_propertyValues[6].toString());
		setPropertyValues();
	}



	@Override
	public int describeContents() {
		// A return of 0 means the Parcel holds no file descriptors.
		return 0;
	}

	//Required >> Parcelable
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(getModelName());
		out.writeString(getId());
		out.writeString(getObjectNameId());
		out.writeString(getRoleCode());
		out.writeString(getRoleName());
		out.writeString(getSubName());
		out.writeString(getSupplierName());
		out.writeString(getSupplierPhone());
	}
	
	//Required >> Comparable
    public int compareTo(ModelObjectEmergency moCompare) {    	
    	// Plain String comparison, case-sensitive and character by character, so role code "10"
    	// sorts before "9" and "B" before "a".
    	return getRoleCode().compareTo(moCompare.getRoleCode());
    }

}
