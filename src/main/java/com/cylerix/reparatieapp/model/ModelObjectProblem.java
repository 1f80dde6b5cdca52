/*
 * Holds one problem category's id, name and reference as StringBuffers shared with the inherited
 * property arrays, and offers the name split into lines for display. Its reference setter rewrites
 * the input, so after setReference the stored reference starts with "z" and holds no dots.
 */
package com.cylerix.reparatieapp.model;

public class ModelObjectProblem
  extends ModelObject
{

  // -------------------------------------------------------------------------
  // CONSTANTS
  // -------------------------------------------------------------------------

  public static final String ID = "id";
  public static final String OBJECT_NAME_ID = "objectNameId";
  public static final String NAME = "Name";
  public static final String REFERENCE = "Reference";

  // -------------------------------------------------------------------------
  // VARIABLES
  // -------------------------------------------------------------------------

  private StringBuffer _id = new StringBuffer("");
  private StringBuffer _objectNameId = new StringBuffer("");
  private StringBuffer _name = new StringBuffer("");
  private StringBuffer _reference = new StringBuffer("");

  // -------------------------------------------------------------------------
  // CONSTRUCTOR
  // -------------------------------------------------------------------------

  public ModelObjectProblem()
  {
    _modelName = "PROBLEM";
    // Both setup calls size their arrays from this count of four, so it must be set first.
    _propertyCount = 4;
    setPropertyNames();
    setPropertyValues();
  }

  // -------------------------------------------------------------------------
  // METHODS
  // -------------------------------------------------------------------------

  public String getLineBreakedName()
  {
    // Each "/ " becomes a newline, dropping the space along with the slash. "Door/ Window" gives
    // "Door" and "Window" on two lines, while a slash with no space after it stays.
    return _name.toString().replace("/ ", "\n");
  }

  // -------------------------------------------------------------------------
  // GET / SET METHODS
  // -------------------------------------------------------------------------

  public String getId()
  {
    return _id.toString();
  }

  public void setId(String id)
  {
    // Refilling the same buffer keeps the property array's slot current; a new buffer would leave
    // the array on the old text.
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

  public String getName()
  {
    return _name.toString();
  }
  
  public void setName(String name)
  {
    _name.delete(0, _name.length());
    _name.append(name);
  }
  
  public String getReference()
  {
    return _reference.toString();
  }
  
  public void setReference(String reference)
  {
    _reference.delete(0, _reference.length());
    // Prefixes "z" and turns every dot into an underscore, so "1.2" becomes "z1_2".
    _reference.append(("z" + reference).replace(".","_"));
  }

  // -------------------------------------------------------------------------
  // PRIVATE METHODS
  // -------------------------------------------------------------------------

  private void setPropertyNames()
  {
    _propertyNames = new String[_propertyCount];

    _propertyNames[0] = ID;
    _propertyNames[1] = OBJECT_NAME_ID;
    _propertyNames[2] = NAME;
    _propertyNames[3] = REFERENCE;
  }

  private void setPropertyValues()
  {
    _propertyValues = new Object[_propertyCount];

    _propertyValues[0] = _id;
    _propertyValues[1] = _objectNameId;
    _propertyValues[2] = _name;
    _propertyValues[3] = _reference;
  }

  public void repopulateProperties()
  {
    setId(_propertyValues[0].toString());
    setObjectNameId(_propertyValues[1].toString());
    setName(_propertyValues[2].toString());
    // This goes through setReference, so the slot's text gets another "z" prefix and the dot
    // replacement again.
    setReference(_propertyValues[3].toString());
    setPropertyValues();
  }
}
