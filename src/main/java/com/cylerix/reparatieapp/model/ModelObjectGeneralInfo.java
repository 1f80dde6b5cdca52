/*
 * Holds an id, an object name id, general information and terms text as four buffers linked to the
 * property arrays. It is filled either through its setters or by repopulateProperties copying the
 * array contents back.
 */
package com.cylerix.reparatieapp.model;

public class ModelObjectGeneralInfo extends ModelObject {

	public static final String ID = "id";
	public static final String OBJECT_NAME_ID = "objectNameId";
	public static final String GENERAL_INFO = "GeneralInfo";
	public static final String TERMS_CONDITIONS = "TermsConditions";
	
	private StringBuffer _id = new StringBuffer("");
	private StringBuffer _objectNameId = new StringBuffer("");
	private StringBuffer _generalInfo = new StringBuffer("");
	private StringBuffer _termsConditions = new StringBuffer("");



	public ModelObjectGeneralInfo() {
		_modelName = "GENERAL INFO";
		_propertyCount = 4;

		setPropertyNames();
		setPropertyValues();
	}



	public String getId() {
		return _id.toString();
	}
	public void setId(String id) {
		// Clearing and appending keeps the buffer object that _propertyValues[0] refers to, so the
		// array sees the new value without being rebuilt.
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
	public String getGeneralInfo() {
		return _generalInfo.toString();
	}
	/**
	 * A null argument throws NullPointerException at replace, after the old text has already been
	 * cleared. Only character 10 is replaced, so "a\r\nb" becomes "a\r<br>b".
	 */
	public void setGeneralInfo(String generalInfo) {
		_generalInfo.delete(0, _generalInfo.length());
		
		//Preserve line breaks in HTML when using a HTML formatted string as source!
		_generalInfo.append(generalInfo.replace(Character.toString((char)10), "<br>"));
	}
	public String getTermsConditions() {
		return _termsConditions.toString();
	}
	public void setTermsConditions(String termsConditions) {
		_termsConditions.delete(0, _termsConditions.length());
		_termsConditions.append(termsConditions);
	}
	
	

	private void setPropertyNames() {
		_propertyNames = new String[_propertyCount];
		_propertyNames[0] = ID;
		_propertyNames[1] = OBJECT_NAME_ID;
		_propertyNames[2] = GENERAL_INFO;
		_propertyNames[3] = TERMS_CONDITIONS;
	}
	private void setPropertyValues() {
		_propertyValues = new Object[_propertyCount];
		_propertyValues[0] = _id;
		_propertyValues[1] = _objectNameId;
		_propertyValues[2] = _generalInfo;
		_propertyValues[3] = _termsConditions;
	}
	
	public void repopulateProperties() {
		setId(_propertyValues[0].toString());
		setObjectNameId(_propertyValues[1].toString());
		// Repeating this leaves the field unchanged, since its line feeds were already replaced on
		// the first pass.
		setGeneralInfo(_propertyValues[2].toString());
		setTermsConditions(_propertyValues[3].toString());
	}

}
