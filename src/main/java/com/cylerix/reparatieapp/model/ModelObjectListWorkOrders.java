/*
 * Collects work-order rows in one growable list and exposes it as the model's only property, named
 * "list". The list object itself sits in the property-value array, so items added through addItem
 * also appear there.
 */
package com.cylerix.reparatieapp.model;

import java.util.ArrayList;

public class ModelObjectListWorkOrders
  extends ModelObject
{

  // -------------------------------------------------------------------------
  // CONSTANTS
  // -------------------------------------------------------------------------

  public static final String LIST = "list";

  // -------------------------------------------------------------------------
  // VARIABLES
  // -------------------------------------------------------------------------
  
  private ArrayList<ModelObjectListWorkOrder> _list = new ArrayList<ModelObjectListWorkOrder>(0);

  // -------------------------------------------------------------------------
  // CONSTRUCTOR
  // -------------------------------------------------------------------------

  public ModelObjectListWorkOrders()
  {
    _modelName = "LIST WORK ORDERS";
    _propertyNames = new String[1];
    _propertyNames[0] = LIST;
    _propertyValues = new Object[1];
    _propertyValues[0] = _list;
  }

  // -------------------------------------------------------------------------
  // GET / SET METHODS
  // -------------------------------------------------------------------------
  
  public ArrayList<ModelObjectListWorkOrder> getList()
  {
    // Returns the live list, not a copy, in insertion order; sorting it changes the stored order
    // too.
    return _list;
  }
  
  public void addItem(ModelObjectListWorkOrder modelObjectListWorkOrder)
  {
    _list.add(modelObjectListWorkOrder);
  }

}
