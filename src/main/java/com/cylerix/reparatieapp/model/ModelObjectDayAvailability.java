/*
 * Stores one day's availability record as six text buffers and gets the day, month and year by
 * splitting its date on "-". Each setter clears and refills its buffer rather than replacing it,
 * so the entries the constructor put in the property arrays keep pointing at the current values.
 * repopulateProperties works the other way and copies whatever the array now holds back into the
 * buffers.
 */
package com.cylerix.reparatieapp.model;

public class ModelObjectDayAvailability extends ModelObject {

	public static final String ID = "id";
	public static final String OBJECT_NAME_ID = "objectNameId";
	public static final String AVAILABLE = "Available";
	public static final String CAPACITY = "Capacity";
	public static final String COUNT = "Count";
	public static final String DATE = "Date";

	private StringBuffer _id = new StringBuffer("");
	private StringBuffer _objectNameId = new StringBuffer("");
	private StringBuffer _available = new StringBuffer("");
	private StringBuffer _capacity = new StringBuffer("");
	private StringBuffer _count = new StringBuffer("");
	private StringBuffer _date = new StringBuffer("");



	public ModelObjectDayAvailability() {
		_modelName = "DAY AVAILABILITY";
		_propertyCount = 6;

		setPropertyNames();
		setPropertyValues();
	}
	
	
	
	/**
	 * Only the exact text "1" counts as available; "", "0" and "true" all give false.
	 */
	public boolean isAvailable() {
		return (getAvailable().equals("1"));
	}
	/**
	 * Compares parsed numbers, so a date "05-03-2012" matches (5, 3, 2012). Each getter parses the
	 * date again, and a two-digit year is not expanded.
	 */
	public boolean equalsDay(int dayNum, int monthNum, int yearNum) {
		return (dayNum == getDay() && monthNum == getMonth() && yearNum == getYear());
	}
	public int getDay() {
		// Expects "day-month-year", so "14-3-2012" gives 14. An empty or non-numeric part throws
		// NumberFormatException, and a date with too few parts makes the month or year getter
		// throw ArrayIndexOutOfBoundsException.
		return Integer.parseInt(_date.toString().split("-")[0]);
	}
	public int getMonth() {
		return Integer.parseInt(_date.toString().split("-")[1]);
	}
	public int getYear() {
		return Integer.parseInt(_date.toString().split("-")[2]);
	}
	public String getId() {
		return _id.toString();
	}
	public void setId(String id) {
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
	public String getAvailable() {
		return _available.toString();
	}
	public void setAvailable(String available) {
		_available.delete(0, _available.length());
		_available.append(available);
	}
	public String getCapacity() {
		return _capacity.toString();
	}
	public void setCapacity(String capacity) {
		_capacity.delete(0, _capacity.length());
		_capacity.append(capacity);
	}
	public String getCount() {
		return _count.toString();
	}
	public void setCount(String count) {
		_count.delete(0, _count.length());
		_count.append(count);
	}
	public String getDate() {
		return _date.toString();
	}
	public void setDate(String date) {
		_date.delete(0, _date.length());
		_date.append(date);
	}

	

	private void setPropertyNames() {
		_propertyNames = new String[_propertyCount];
		_propertyNames[0] = ID;
		_propertyNames[1] = OBJECT_NAME_ID;
		_propertyNames[2] = AVAILABLE;
		_propertyNames[3] = CAPACITY;
		_propertyNames[4] = COUNT;
		_propertyNames[5] = DATE;
	}
	private void setPropertyValues() {
		_propertyValues = new Object[_propertyCount];
		_propertyValues[0] = _id;
		_propertyValues[1] = _objectNameId;
		_propertyValues[2] = _available;
		_propertyValues[3] = _capacity;
		_propertyValues[4] = _count;
		_propertyValues[5] = _date;
	}
	
	public void repopulateProperties() {
		// Each toString takes a copy before the setter clears its buffer, so the value survives
		// even when the array entry is still that same buffer.
		setId(_propertyValues[0].toString());
		setObjectNameId(_propertyValues[1].toString());
		setAvailable(_propertyValues[2].toString());
		setCapacity(_propertyValues[3].toString());
		setCount(_propertyValues[4].toString());
		setDate(_propertyValues[5].toString());
	}

}
