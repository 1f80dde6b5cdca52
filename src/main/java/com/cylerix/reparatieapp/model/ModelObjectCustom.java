/*
 * Holds a single text value whose property name is chosen by the caller; the value buffer is
 * shared with the base property arrays, and repopulateProperties copies the array entry back into
 * that buffer.
 */
package com.cylerix.reparatieapp.model;

public class ModelObjectCustom extends ModelObject {

	public static String CUSTOM = "";

	private StringBuffer _custom = new StringBuffer("");



	public ModelObjectCustom(String customField) {

		// Must be set before setPropertyNames runs, because that method reads CUSTOM to get the
		// only name.
		CUSTOM = customField;
		_modelName = "CUSTOM";
		_propertyCount = 1;

		setPropertyNames();
		setPropertyValues();

	}



	public String getCustom() {
		return _custom.toString();
	}
	public void setCustom(String custom) {
		_custom.delete(0, _custom.length());
		_custom.append(custom);
	}

	

	private void setPropertyNames() {
		_propertyNames = new String[_propertyCount];
		_propertyNames[0] = CUSTOM;
	}
	private void setPropertyValues() {
		_propertyValues = new Object[_propertyCount];
		_propertyValues[0] = _custom;
	}
	
	public void repopulateProperties() {
		setCustom(_propertyValues[0].toString());
	}

}
