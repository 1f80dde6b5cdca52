package com.cylerix.reparatieapp.model;

import com.cylerix.reparatieapp.views.Util;

/**
 * Model Object information for REPORT items
 */
public class ModelObjectReport extends ModelObject
{
	/**
	 * Each key below is a property name. setPropertyNames and setPropertyValues put a key and its
	 * value at the same index, and repopulateProperties reads values by those indexes.
	 */
	public static final String ID 						= "id";
	public static final String OBJECT_NAME_ID 			= "objectNameId";
	public static final String SUPPLIER 				= "Supplier";
	public static final String SUPPLIER_NAME			= "SupplierName";
	public static final String PLAN_WORK_ORDER 			= "PlanWorkorder";
	public static final String MESSAGE_TEXT 			= "MessageText";
	public static final String COMMON_AREA 	= "CommonArea";
	
	// Data
	private StringBuffer _id 						= new StringBuffer("");
	/**
	 * Fields are StringBuffers so _propertyValues can hold these same objects. Setters edit them
	 * in place, which keeps that array current without reassigning entries.
	 */
	private StringBuffer _objectNameId 				= new StringBuffer("");
	private StringBuffer _planWorkOrder				= new StringBuffer("");
	private StringBuffer _messageText 				= new StringBuffer("");
	private StringBuffer _commonArea 				= new StringBuffer("");
	private StringBuffer _supplier 					= new StringBuffer("");
	private StringBuffer _supplierName				= new StringBuffer("");
			
	/**
	 * Init model object values
	 */
	public ModelObjectReport()
	{
		super();
		
		_modelName = "REPORT";
		// Must equal the number of entries filled in setPropertyNames and setPropertyValues. A
		// smaller value throws ArrayIndexOutOfBoundsException there.
		_propertyCount = 7;
		
		// Both arrays are sized from _propertyCount, so it must be set before these calls.
		setPropertyNames();
		setPropertyValues();
	}
	
	/**
	 * Check if can plan work order for this request
	 * @return
	 */
	public boolean canPlanWorkOrder()
	{
		// Only the exact text "1" counts. "true", " 1" or an empty value give false.
		return _planWorkOrder.toString().equals("1") ? true : false;
	}
	
	/**
	 * Check if can call supplier
	 * @return
	 */
	public boolean canCallSupplier()
	{
		// Only the opening tag is checked, so getPhoneNumber can still return an empty string when
		// this is true.
		return _messageText.toString().indexOf("<tel>") != -1 ? true : false;
	}
	
	/**
	 * Return message text without tags for phone number
	 * @return
	 */
	public String getPhoneMessageText()
	{
		String phoneText = _messageText.toString();
		// Every occurrence of both tags is removed, not only the first pair.
		phoneText = phoneText.replace("<tel>", "");
		phoneText = phoneText.replace("</tel>", "");
		
		return phoneText;
	}
	
	/**
	 * Return phone message text with underlined phone number
	 * @return
	 */
	public String getUnderlinedPhoneMessageText()
	{
		String phoneText = _messageText.toString();
		String[] blobSplit;
		String[] blobSplit2;
		
		if (phoneText.indexOf("<tel>") != -1 && phoneText.indexOf("</tel>") != -1)
		{
			// Exactly one <tel> is needed. Two of them give three parts, and the text is then
			// returned as stored.
			blobSplit = phoneText.split("<tel>");
			
			if (blobSplit.length == 2)
			{
				// split drops trailing empty strings, so a number at the very end gives one part
				// and no underline. Example: "Bel <tel>0123</tel> nu" becomes "Bel <u>0123</u>
				// nu".
				blobSplit2 = blobSplit[1].split("</tel>");
				
				if (blobSplit2.length == 2)
				{
					phoneText = blobSplit[0] + "<u>" + blobSplit2[0] + "</u>" + blobSplit2[1];
					
					// if there is a superscript
					if (phoneText.indexOf("<sup>") != -1 && phoneText.indexOf("</sup>") != -1)
					{
						// Superscript is only converted after the phone tag was converted. A
						// single <sup> pair becomes <b> around its text passed through
						// Util.getCappitalizedWords.
						blobSplit = phoneText.split("<sup>");
						
						if (blobSplit.length == 2)
						{
							blobSplit2 = blobSplit[1].split("</sup>");
							
							if (blobSplit2.length == 2)
							{
								phoneText = blobSplit[0] + "<b>" + Util.getCappitalizedWords(blobSplit2[0]) + "</b>" + blobSplit2[1];
							}
						}
					}
				}
			}
		}
		
		return phoneText;
	}
	
	/**
	 * Return phone number from message text
	 * @return
	 */
	public String getPhoneNumber()
	{
		String phoneNumberText = "";
		String[] blobSplit;
		String[] blobSplit2;
		
		// Returns "" for no tag, several tags, or nothing after </tel>. Example: "Bel
		// <tel>0123</tel>" splits to ["0123"] and yields "".
		if (canCallSupplier())
		{
			blobSplit = _messageText.toString().split("<tel>");
			
			if (blobSplit.length == 2)
			{
				blobSplit2 = blobSplit[1].split("</tel>");
				
				if (blobSplit2.length == 2)
				{
					phoneNumberText = blobSplit2[0];
				}
			}
		}
		
		return phoneNumberText;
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
		// Cleared in place rather than replaced, to keep the reference held in _propertyValues. A
		// null argument is appended as the text "null".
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
	 * @return the _planWorkOrder
	 */
	public String getPlanWorkOrder()
	{
		return _planWorkOrder.toString();
	}
	
	/**
	 * @param planWorkOrder the planWorkOrder to set
	 */
	public void setPlanWorkOrder(String planWorkOrder)
	{
		this._planWorkOrder.delete(0, this._planWorkOrder.length());
		this._planWorkOrder.append(planWorkOrder);
	}
	
	/**
	 * @return the _messageText
	 */
	public String getMessageText()
	{
		// Returns display text, not the stored value, with one <sup> pair turned into <b>. Passing
		// the result back to setMessageText stores the converted form.
		String messageText = _messageText.toString();
		String[] blobSplit;
		String[] blobSplit2;
		
		// if there is a superscript
		if (messageText.indexOf("<sup>") != -1 && messageText.indexOf("</sup>") != -1)
		{
			blobSplit = messageText.split("<sup>");
			
			if (blobSplit.length == 2)
			{
				blobSplit2 = blobSplit[1].split("</sup>");
				
				if (blobSplit2.length == 2)
				{
					messageText = blobSplit[0] + "<b>" + Util.getCappitalizedWords(blobSplit2[0]) + "</b>" + blobSplit2[1];
				}
			}
		}
		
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
	 * @return the _commonArea
	 */
	public String getCommonArea()
	{
		return _commonArea.toString();
	}
	
	/**
	 * @param commonArea the commonArea to set
	 */
	public void setCommonArea(String commonArea)
	{
		this._commonArea.delete(0, this._commonArea.length());
		this._commonArea.append(commonArea);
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
	 * @return the _supplierName
	 */
	public String getSupplierName()
	{
		return _supplierName.toString();
	}
	
	/**
	 * @param supplierName the supplierName to set
	 */
	public void setSupplierName(String supplierName)
	{
		this._supplierName.delete(0, this._supplierName.length());
		this._supplierName.append(supplierName);
	}
	
	/**
	 * Init property names list
	 */
	private void setPropertyNames()
	{
		_propertyNames = new String[_propertyCount];
		
		_propertyNames[0] = ID;
		_propertyNames[1] = OBJECT_NAME_ID;
		_propertyNames[2] = PLAN_WORK_ORDER;
		_propertyNames[3] = MESSAGE_TEXT;
		_propertyNames[4] = COMMON_AREA;
		_propertyNames[5] = SUPPLIER;
		_propertyNames[6] = SUPPLIER_NAME;
	}
	
	/**
	 * Init property values list
	 */
	private void setPropertyValues()
	{
		_propertyValues = new Object[_propertyCount];
		
		_propertyValues[0] = _id;
		_propertyValues[1] = _objectNameId;
		_propertyValues[2] = _planWorkOrder;
		_propertyValues[3] = _messageText;
		_propertyValues[4] = _commonArea;
		_propertyValues[5] = _supplier;
		_propertyValues[6] = _supplierName;
	}

	/**
	 * Update model properties from values list
	 */
	@Override
	public void repopulateProperties()
	{
		// Every entry must be non-null. toString is taken before the setter clears its buffer, so
		// an entry that is that same buffer keeps its value.
		setId(_propertyValues[0].toString());
		setObjectNameId(_propertyValues[1].toString());
		setPlanWorkOrder(_propertyValues[2].toString());
		setMessageText(_propertyValues[3].toString());
		setCommonArea(_propertyValues[4].toString());
		setSupplier(_propertyValues[5].toString());
		setSupplierName(_propertyValues[6].toString());
		
		// Puts the field buffers back into the array in case entries were replaced by other
		// objects.
		setPropertyValues();
	}
}
