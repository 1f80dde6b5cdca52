package com.cylerix.reparatieapp.model;

/**
 * Model Object information for TIME AVAILABILITY items
 */
public class ModelObjectTimeAvailability extends ModelObject
{
	/**
	 * Each key below is a property name, paired by index with the value of the same index in
	 * _propertyValues.
	 */
	public static final String ID 						= "id";
	public static final String OBJECT_NAME_ID 			= "objectNameId";
	public static final String AVAILABLE 				= "Available";
	public static final String CAPACITY 				= "Capacity";
	public static final String COUNT 					= "Count";
	public static final String BLOCK 					= "Block";
	public static final String BLOCK_START 				= "BlockStart";
	public static final String BLOCK_END 				= "BlockEnd";
	
	// Data
	private StringBuffer _id 						= new StringBuffer("");
	private StringBuffer _objectNameId 				= new StringBuffer("");
	private StringBuffer _available 				= new StringBuffer("");
	private StringBuffer _capacity 					= new StringBuffer("");
	private StringBuffer _count 					= new StringBuffer("");
	private StringBuffer _block 					= new StringBuffer("");
	private StringBuffer _blockStart 				= new StringBuffer("");
	private StringBuffer _blockEnd 					= new StringBuffer("");
			
	/**
	 * Init model object values
	 */
	public ModelObjectTimeAvailability()
	{
		super();
		
		_modelName = "TIME AVAILABILITY";
		// Must equal the number of entries filled in setPropertyNames and setPropertyValues, or
		// those methods throw ArrayIndexOutOfBoundsException.
		_propertyCount = 8;
		
		setPropertyNames();
		setPropertyValues();
	}
	
	/**
	 * Check if this time frame is available
	 * @return
	 */
	public boolean isAvailable()
	{
		// Only the exact text "1" means available. Anything else, including an empty value, gives
		// false.
		return (getAvailable().equals("1"));
	}
	
	public String getDescription()
	{
		// Example: start "09:00" and end "12:00" give "09:00 - 12:00". Empty fields give " - ".
		return getBlockStart() + " - " + getBlockEnd();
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
		// Cleared in place to keep the reference held in _propertyValues. A null argument is
		// appended as the text "null".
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
	 * @return the _available
	 */
	public String getAvailable()
	{
		return _available.toString();
	}
	
	/**
	 * @param available the available to set
	 */
	public void setAvailable(String available)
	{
		this._available.delete(0, this._available.length());
		this._available.append(available);
	}
	
	/**
	 * @return the _capacity
	 */
	public String getCapacity()
	{
		return _capacity.toString();
	}
	
	/**
	 * @param capacity the capacity to set
	 */
	public void setCapacity(String capacity)
	{
		this._capacity.delete(0, this._capacity.length());
		this._capacity.append(capacity);
	}
	
	/**
	 * @return the _count
	 */
	public String getCount()
	{
		return _count.toString();
	}
	
	/**
	 * @param count the count to set
	 */
	public void setCount(String count)
	{
		this._count.delete(0, this._count.length());
		this._count.append(count);
	}
	
	/**
	 * @return the _block
	 */
	public String getBlock()
	{
		return _block.toString();
	}
	
	/**
	 * @param block the block to set
	 */
	public void setBlock(String block)
	{
		this._block.delete(0, this._block.length());
		this._block.append(block);
	}
	
	/**
	 * @return the _blockStart
	 */
	public String getBlockStart()
	{
		return _blockStart.toString();
	}
	
	/**
	 * @param blockStart the blockStart to set
	 */
	public void setBlockStart(String blockStart)
	{
		this._blockStart.delete(0, this._blockStart.length());
		this._blockStart.append(blockStart);
	}
	
	/**
	 * @return the _blockEnd
	 */
	public String getBlockEnd()
	{
		return _blockEnd.toString();
	}
	
	/**
	 * @param blockEnd the blockEnd to set
	 */
	public void setBlockEnd(String blockEnd)
	{
		this._blockEnd.delete(0, this._blockEnd.length());
		this._blockEnd.append(blockEnd);
	}
	
	/**
	 * Init property names list
	 */
	private void setPropertyNames()
	{
		_propertyNames = new String[_propertyCount];
		
		_propertyNames[0] = ID;
		_propertyNames[1] = OBJECT_NAME_ID;
		_propertyNames[2] = AVAILABLE;
		_propertyNames[3] = CAPACITY;
		_propertyNames[4] = COUNT;
		_propertyNames[5] = BLOCK;
		_propertyNames[6] = BLOCK_START;
		_propertyNames[7] = BLOCK_END;
	}
	
	/**
	 * Init property values list
	 */
	private void setPropertyValues()
	{
		_propertyValues = new Object[_propertyCount];
		
		_propertyValues[0] = _id;
		_propertyValues[1] = _objectNameId;
		_propertyValues[2] = _available;
		_propertyValues[3] = _capacity;
		_propertyValues[4] = _count;
		_propertyValues[5] = _block;
		_propertyValues[6] = _blockStart;
		_propertyValues[7] = _blockEnd;
	}

	/**
	 * Update model properties from values list
	 */
	@Override
	public void repopulateProperties()
	{
		// Every entry must be non-null. The array entries are not reset afterwards, so they keep
		// whatever objects they held.
		setId(_propertyValues[0].toString());
		setObjectNameId(_propertyValues[1].toString());
		setAvailable(_propertyValues[2].toString());
		setCapacity(_propertyValues[3].toString());
		setCount(_propertyValues[4].toString());
		setBlock(_propertyValues[5].toString());
		setBlockStart(_propertyValues[6].toString());
		setBlockEnd(_propertyValues[7].toString());
	}
}
