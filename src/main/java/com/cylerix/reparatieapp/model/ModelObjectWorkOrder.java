/*
 * Keeps one work-order record as eleven mutable text buffers and exposes them to the ModelObject
 * base both through getters and setters and through parallel name and value arrays. The
 * constructor fills the two arrays in matching index order. The setters rewrite the buffers in
 * place, so those array slots stay current. repopulateProperties copies slot contents back through
 * the setters and then rebuilds the value array. getMessageText is the one getter that reformats
 * its field, turning a single superscript section into bold text.
 */
package com.cylerix.reparatieapp.model;

import com.cylerix.reparatieapp.views.Util;

/**
 * Model Object information for WORK ORDER item response
 */
public class ModelObjectWorkOrder extends ModelObject
{	
	public static final String MODEL_NAME				= "WORK ORDER";
	/**
	 * These constants are the property names; their positions in setPropertyNames must line up
	 * with the buffers in setPropertyValues and the slots read in repopulateProperties.
	 */
	public static final String ID 						= "id";
	public static final String OBJECT_NAME_ID 			= "objectNameId";
	public static final String SUPPLIER 				= "Leverancier";
	public static final String PROBLEM_TYPE 			= "Probleemtype";
	public static final String DATE 					= "Meldingsdatum";
	public static final String REQUEST_ID 				= "RequestId";
	public static final String REFERENCE 				= "Meldingsreferentie";
	public static final String MESSAGE_TEXT 			= "Meldtekst";
	public static final String WORK_ORDER_STATUS 		= "Werkorderstatus";
	public static final String WORK_ORDER_START 		= "Werkorderstart";
	public static final String WORK_ORDER_END 			= "Werkordereinde";
	
	// Data
	private StringBuffer _id 						= new StringBuffer("");
	/**
	 * Like _id above, each field is a StringBuffer so that the object placed in _propertyValues
	 * stays the one the setters edit.
	 */
	private StringBuffer _objectNameId 				= new StringBuffer("");
	private StringBuffer _supplier 					= new StringBuffer("");
	private StringBuffer _problemType 				= new StringBuffer("");
	private StringBuffer _date 						= new StringBuffer("");
	private StringBuffer _requestId 				= new StringBuffer("");
	private StringBuffer _reference 				= new StringBuffer("");
	private StringBuffer _messageText 				= new StringBuffer("");
	private StringBuffer _workOrderStatus 			= new StringBuffer("");
	private StringBuffer _workOrderStart 			= new StringBuffer("");
	private StringBuffer _workOrderEnd 				= new StringBuffer("");
			
	/**
	 * Init model object values
	 */
	public ModelObjectWorkOrder()
	{
		super();
		
		_modelName = MODEL_NAME;
		// Set before the two init calls, which size their arrays from it; 11 covers indexes 0
		// through 10.
		_propertyCount = 11;
		
		setPropertyNames();
		setPropertyValues();
	}
	
	/**
	 * @return the _id
	 */
	public String getId()
	{
		return _id.toString();
	}
	
	/**
	 * @param id the id to set
	 */
	public void setId(String id)
	{
		// Clearing and appending keeps the same buffer instead of replacing it, so
		// _propertyValues[0] keeps seeing the new id; a null argument is stored as the text "null"
		// by StringBuffer.append.
		this._id.delete(0, this._id.length());
		this._id.append(id);
	}
	
	/**
	 * @return the _objectNameId
	 */
	public String getObjectNameId()
	{
		return _objectNameId.toString();
	}
	
	/**
	 * @param objectNameId the objectNameId to set
	 */
	public void setObjectNameId(String objectNameId)
	{
		this._objectNameId.delete(0, this._objectNameId.length());
		this._objectNameId.append(objectNameId);
	}
	
	/**
	 * @return the _supplier
	 */
	public String getSupplier()
	{
		return _supplier.toString();
	}
	
	/**
	 * @param supplier the supplier to set
	 */
	public void setSupplier(String supplier)
	{
		this._supplier.delete(0, this._supplier.length());
		this._supplier.append(supplier);
	}
	
	/**
	 * @return the _problemType
	 */
	public String getProblemType()
	{
		return _problemType.toString();
	}
	
	/**
	 * @param problemType the problemType to set
	 */
	public void setProblemType(String problemType)
	{
		this._problemType.delete(0, this._problemType.length());
		this._problemType.append(problemType);
	}
	
	/**
	 * @return the _date
	 */
	public String getDate()
	{
		return _date.toString();
	}
	
	/**
	 * @param date the date to set
	 */
	public void setDate(String date)
	{
		this._date.delete(0, this._date.length());
		this._date.append(date);
	}
	
	/**
	 * @return the _requestId
	 */
	public String getRequestId()
	{
		return _requestId.toString();
	}
	
	/**
	 * @param requestId the requestId to set
	 */
	public void setRequestId(String requestId)
	{
		this._requestId.delete(0, this._requestId.length());
		this._requestId.append(requestId);
	}
	
	/**
	 * @return the _reference
	 */
	public String getReference()
	{
		return _reference.toString();
	}
	
	/**
	 * @param reference the reference to set
	 */
	public void setReference(String reference)
	{
		this._reference.delete(0, this._reference.length());
		this._reference.append(reference);
	}
	
	/**
	 * @return the _messageText
	 */
	public String getMessageText()
	{
		String messageText = _messageText.toString();
		String[] blobSplit;
		String[] blobSplit2;
		
		// if there is a superscript
		if (messageText.indexOf("<sup>") != -1 && messageText.indexOf("</sup>") != -1)
		{
			blobSplit = messageText.split("<sup>");
			
			// split treats "<sup>" as a pattern with no special characters; a length other than 2
			// means several tags or a tag at the very end (trailing empty pieces are dropped), and
			// the text stays unchanged.
			if (blobSplit.length == 2)
			{
				// Example: "Call <sup>help desk</sup> now" splits into "Call " and "help
				// desk</sup> now", then into "help desk" and " now", giving "Call <b>" plus
				// Util.getCappitalizedWords("help desk") plus "</b> now"; text ending right after
				// </sup> yields one piece and is not bolded.
				blobSplit2 = blobSplit[1].split("</sup>");
				
				if (blobSplit2.length == 2)
				{
					messageText = blobSplit[0] + "<b>" + Util.getCappitalizedWords(blobSplit2[0]) + "</b>" + blobSplit2[1];
				}
			}
		}
		
		// Only the returned copy is formatted; the buffer keeps the raw text with its tags.
		return messageText;
	}
	
	/**
	 * @param messageText the messageText to set
	 */
	public void setMessageText(String messageText)
	{
		this._messageText.delete(0, this._messageText.length());
		this._messageText.append(messageText);
	}
	
	/**
	 * @return the _workOrderStatus
	 */
	public String getWorkOrderStatus()
	{
		return _workOrderStatus.toString();
	}
	
	/**
	 * @param workOrderStatus the workOrderStatus to set
	 */
	public void setWorkOrderStatus(String workOrderStatus)
	{
		this._workOrderStatus.delete(0, this._workOrderStatus.length());
		this._workOrderStatus.append(workOrderStatus);
	}
	
	/**
	 * @return the _workOrderStart
	 */
	public String getWorkOrderStart()
	{
		return _workOrderStart.toString();
	}
	
	/**
	 * @param workOrderStart the workOrderStart to set
	 */
	public void setWorkOrderStart(String workOrderStart)
	{
		this._workOrderStart.delete(0, this._workOrderStart.length());
		this._workOrderStart.append(workOrderStart);
	}
	
	/**
	 * @return the _workOrderEnd
	 */
	public String getWorkOrderEnd()
	{
		return _workOrderEnd.toString();
	}
	
	/**
	 * @param workOrderEnd the workOrderEnd to set
	 */
	public void setWorkOrderEnd(String workOrderEnd)
	{
		this._workOrderEnd.delete(0, this._workOrderEnd.length());
		this._workOrderEnd.append(workOrderEnd);
	}
	
	/**
	 * Init property names list
	 */
	private void setPropertyNames()
	{
		_propertyNames = new String[_propertyCount];
		
		_propertyNames[0] = ID;
		_propertyNames[1] = OBJECT_NAME_ID;
		_propertyNames[2] = SUPPLIER;
		_propertyNames[3] = PROBLEM_TYPE;
		_propertyNames[4] = DATE;
		_propertyNames[5] = REQUEST_ID;
		_propertyNames[6] = REFERENCE;
		_propertyNames[7] = MESSAGE_TEXT;
		_propertyNames[8] = WORK_ORDER_STATUS;
		_propertyNames[9] = WORK_ORDER_START;
		_propertyNames[10] = WORK_ORDER_END;
	}
	
	/**
	 * Init property values list
	 */
	private void setPropertyValues()
	{
		_propertyValues = new Object[_propertyCount];
		
		// The buffers themselves go in, not their text, so later setter calls show through
		// _propertyValues without calling this method again.
		_propertyValues[0] = _id;
		_propertyValues[1] = _objectNameId;
		_propertyValues[2] = _supplier;
		_propertyValues[3] = _problemType;
		_propertyValues[4] = _date;
		_propertyValues[5] = _requestId;
		_propertyValues[6] = _reference;
		_propertyValues[7] = _messageText;
		_propertyValues[8] = _workOrderStatus;
		_propertyValues[9] = _workOrderStart;
		_propertyValues[10] = _workOrderEnd;
	}

	/**
	 * Update model properties from values list
	 */
	@Override
	public void repopulateProperties()
	{
		// Each slot's text is taken by toString before the setter clears the buffer, so a slot
		// that still holds the field's own buffer keeps its value; any other object is copied in
		// as text, and a null slot throws NullPointerException.
		setId(_propertyValues[0].toString());
		setObjectNameId(_propertyValues[1].toString());
		setSupplier(_propertyValues[2].toString());
		setProblemType(_propertyValues[3].toString());
		setDate(_propertyValues[4].toString());
		setRequestId(_propertyValues[5].toString());
		setReference(_propertyValues[6].toString());
		setMessageText(_propertyValues[7].toString());
		setWorkOrderStatus(_propertyValues[8].toString());
		setWorkOrderStart(_propertyValues[9].toString());
		setWorkOrderEnd(_propertyValues[10].toString());
		
		// Rebuilding the array puts this object's own buffers back in every slot, replacing
		// whatever other objects the text was copied from.
		setPropertyValues();
	}
}
