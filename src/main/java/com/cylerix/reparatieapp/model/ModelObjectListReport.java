/*
 * Represents one report record (request id, reference, problem type, status, message and submit
 * date) as eight text buffers shared with the property arrays, and passes it between Android
 * components as a Parcel of nine strings. The Parcel constructor runs the default constructor
 * first, so the arrays are ready when it returns. compareTo orders reports newest first by parsing
 * the "day-month-year hour:minute" submit date, and getMessageText turns a single <sup> span into
 * bold text.
 */
package com.cylerix.reparatieapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.reparatieapp.views.Util;

import java.util.Calendar;

public class ModelObjectListReport extends ModelObject implements Parcelable, Comparable<ModelObject>{
	
	public static final String MODEL_NAME = "LIST REPORT";
	
	public static final String ID = "id";
	public static final String OBJECT_NAME_ID = "objectNameId";
	public static final String REQUEST_ID = "RequestId";
	public static final String REFERENCE = "Reference";
	public static final String PROBLEM_TYPE = "Problemtype";
	public static final String STATUS = "Status";
	public static final String MESSAGE_TEXT = "MessageText";
	public static final String SUBMIT_DATE = "SubmitDate";

	private StringBuffer _id = new StringBuffer("");
	private StringBuffer _objectNameId = new StringBuffer("");
	private StringBuffer _requestId = new StringBuffer("");
	private StringBuffer _reference = new StringBuffer("");
	private StringBuffer _problemType = new StringBuffer("");
	private StringBuffer _status = new StringBuffer("");
	private StringBuffer _messageText = new StringBuffer("");
	private StringBuffer _submitDate = new StringBuffer("");
	
	//Required >> Parcelable
	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ModelObjectListReport createFromParcel(Parcel in) {
			return new ModelObjectListReport(in); 
		}
		public ModelObjectListReport[] newArray(int size) {
			return new ModelObjectListReport[size];
		}
	};

	
	
	public ModelObjectListReport() {
		_modelName = MODEL_NAME;
		_propertyCount = 8;

		setPropertyNames();
		setPropertyValues();
	}
	
	//Required >> Parcelable
	public ModelObjectListReport(Parcel in) {
		// Read order must match writeToParcel, model name first.
		this();
		// this() has already built the property arrays around the field buffers, and the setters
		// below refill those same buffers.
		setModelName(in.readString());
		setId(in.readString());
		setObjectNameId(in.readString());
		setRequestId(in.readString());
		setReference(in.readString());
		setProblemType(in.readString());
		setStatus(in.readString());
		setMessageText(in.readString());
		setSubmitDate(in.readString());
	}
	
	
	
	@Override //Required >> Parcelable
	public int describeContents() {
		return 0;
	}

	@Override //Required >> Parcelable
	public void writeToParcel(Parcel out, int flags) {
		// The Parcel constructor reads the strings back in this exact order, so the two must
		// change together.
		out.writeString(getModelName());
		out.writeString(getId());
		out.writeString(getObjectNameId());
		out.writeString(getRequestId());
		out.writeString(getReference());
		out.writeString(getProblemType());
		out.writeString(getStatus());
		out.writeString(getMessageText());
		out.writeString(getSubmitDate());
	}
	
	@Override //Required >> Comparable
    public int compareTo(ModelObject moCompare) {
		// A positive result puts this report after moCompare in an ascending sort, a negative one
		// before it, and 0 sets no order. The starting 1 is kept when moCompare is a "LIST WORK
		// ORDER", so an ascending sort places reports after work orders.
		int compareValue = 1; //1 = FIRST | 0 = EQUAL | -1 = LAST
		
		// The branch is chosen by the model name text, not by type; the cast below relies on any
		// object named "LIST REPORT" being a ModelObjectListReport. Any other model name gives 0.
		if (!moCompare.getModelName().equals("LIST WORK ORDER")) {
			if (moCompare.getModelName().equals("LIST REPORT")) {
				
				ModelObjectListReport moListReport = (ModelObjectListReport)moCompare;
				
				Calendar thisDate = getCalendarFromStringDate(getSubmitDate());
				Calendar compareDate = getCalendarFromStringDate(moListReport.getSubmitDate());
				
				// A submit date that does not parse, on either side, gives 0, so such reports are
				// not ordered against others.
				if (thisDate == null) {
					compareValue = 0;
				}
				else {
					if (compareDate == null) {
						compareValue = 0;
					}
					else {
						// An earlier submit date on this report gives 1, so a sort puts newer
						// reports first, e.g. "21-2-12 8:37" before "20-2-12 8:37". Equal dates
						// give 0.
						if (thisDate.before(compareDate)) {
							compareValue = 1;
						}
						else if (thisDate.after(compareDate)) {
							compareValue = -1;
						}
						else {
							compareValue = 0;
						}
					}
				}
			}
			else {
				compareValue = 0;
			}
		}
		
		return compareValue;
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
	public String getRequestId() {
		return _requestId.toString();
	}
	public void setRequestId(String requestId) {
		_requestId.delete(0, _requestId.length());
		_requestId.append(requestId);
	}
	public String getReference() {
		return _reference.toString();
	}
	public void setReference(String reference) {
		_reference.delete(0, _reference.length());
		_reference.append(reference);
	}
	public String getProblemType() {
		return _problemType.toString();
	}
	public void setProblemType(String problemType) {
		_problemType.delete(0, _problemType.length());
		_problemType.append(problemType);
	}
	public String getStatus() {
		return _status.toString();
	}
	public void setStatus(String status) {
		_status.delete(0, _status.length());
		_status.append(status);
	}
	public String getMessageText() {
		// Only the returned text changes; the stored buffer and the Parcel keep the raw <sup>
		// tags.
		String messageText = _messageText.toString();
		
		//Text between <sup> tags is shown bold and capitalized
		if (messageText.indexOf("<sup>") != -1 && messageText.indexOf("</sup>") != -1) {
			// The span is converted only when there is exactly one "<sup>" and some text after
			// "</sup>". "Call <sup>now</sup> please" becomes "Call <b>" +
			// Util.getCappitalizedWords("now") + "</b> please". A closing tag at the very end
			// leaves no trailing piece, because split drops trailing empty strings, so "Call
			// <sup>now</sup>" comes back unchanged. Two spans give more than two pieces and also
			// leave the text unchanged.
			String[] messageSplit1 = messageText.split("<sup>");
			if (messageSplit1.length == 2) {
				String[] messageSplit2 = messageSplit1[1].split("</sup>");
				if (messageSplit2.length == 2) {
					messageText = messageSplit1[0] + "<b>" + Util.getCappitalizedWords(messageSplit2[0]) + "</b>" + messageSplit2[1]; 
				}
			}
		}
		
		return messageText;
	}
	public void setMessageText(String messageText) {
		_messageText.delete(0, _messageText.length());
		_messageText.append(messageText);
	}
	public String getSubmitDate() {
		return _submitDate.toString();
	}
	public void setSubmitDate(String submitDate) {
		_submitDate.delete(0, _submitDate.length());
		_submitDate.append(submitDate);
	}

	

	private void setPropertyNames() {
		_propertyNames = new String[_propertyCount];
		_propertyNames[0] = ID;
		_propertyNames[1] = OBJECT_NAME_ID;
		_propertyNames[2] = REQUEST_ID;
		_propertyNames[3] = REFERENCE;
		_propertyNames[4] = PROBLEM_TYPE;
		_propertyNames[5] = STATUS;
		_propertyNames[6] = MESSAGE_TEXT;
		_propertyNames[7] = SUBMIT_DATE;
	}
	private void setPropertyValues() {
		_propertyValues = new Object[_propertyCount];
		_propertyValues[0] = _id;
		_propertyValues[1] = _objectNameId;
		_propertyValues[2] = _requestId;
		_propertyValues[3] = _reference;
		_propertyValues[4] = _problemType;
		_propertyValues[5] = _status;
		_propertyValues[6] = _messageText;
		_propertyValues[7] = _submitDate;
	}
	
	public void repopulateProperties() {
		// Each value is copied out with toString before its setter clears the buffer, and the
		// final setPropertyValues links every array entry to the live buffers again.
		setId(_propertyValues[0].toString());
		setObjectNameId(_propertyValues[1].toString());
		setRequestId(_propertyValues[2].toString());
		setReference(_propertyValues[3].toString());
		setProblemType(_propertyValues[4].toString());
		setStatus(_propertyValues[5].toString());
		setMessageText(_propertyValues[6].toString());
		setSubmitDate(_propertyValues[7].toString());		
		setPropertyValues();
	}
	
	/**
	 * Returns null unless the text is a date and a time separated by one space, with three "-"
	 * parts and two ":" parts; a non-numeric part throws NumberFormatException from parseInt. For
	 * "5-11-13 14:05" the year becomes 2013, the month index 10 (Calendar months count from 0),
	 * the day 5, and the time 14:05.
	 */
	private Calendar getCalendarFromStringDate(String date) {
		Calendar cal = null;
		
		//"21-2-12 8:37"
		String[] dateSplit = date.split(" ");
		if (dateSplit.length == 2) {
			String[] dateArray = dateSplit[0].split("-");
			if (dateArray.length == 3) {
				String[] timeArray = dateSplit[1].split(":");
				if (timeArray.length == 2) {
					
					// A four-digit year is used as it is; only a two-digit year gets the "20"
					// prefix, so "99" becomes 2099.
					if (dateArray[2].length() == 2) {
						dateArray[2] = "20" + dateArray[2]; //trick to solve YY >> YYYY issue
					}
					
					cal = Calendar.getInstance();
					// Clearing sets seconds and milliseconds to zero, so two equal date strings
					// give equal calendars and compareTo returns 0.
					cal.clear();
					cal.set(Integer.parseInt(dateArray[2]), Integer.parseInt(dateArray[1]) - 1, Integer.parseInt(dateArray[0]), Integer.parseInt(timeArray[0]), Integer.parseInt(timeArray[1]));
				}
			}
		}

		return cal;
	}

}
