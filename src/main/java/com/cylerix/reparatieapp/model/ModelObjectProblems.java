/*
 * Gathers problem categories in one list that also serves as the model's single "list" property,
 * so items added through addItem show up there too. getList returns that live list in insertion
 * order, not a copy or a sorted view.
 */
package com.cylerix.reparatieapp.model;

import java.util.ArrayList;

public class ModelObjectProblems
  extends ModelObject
{

  // -------------------------------------------------------------------------
  // CONSTANTS
  // -------------------------------------------------------------------------

  public static final String LIST = "list";

  // -------------------------------------------------------------------------
  // VARIABLES
  // -------------------------------------------------------------------------
  
  private ArrayList<ModelObjectProblem> _list = new ArrayList<ModelObjectProblem>(0);

  // -------------------------------------------------------------------------
  // CONSTRUCTOR
  // -------------------------------------------------------------------------

  public ModelObjectProblems()
  {
    _modelName = "PROBLEMS";
    _propertyNames = new String[1];
    _propertyNames[0] = LIST;
    _propertyValues = new Object[1];
    _propertyValues[0] = _list;
  }

  // -------------------------------------------------------------------------
  // GET / SET METHODS
  // -------------------------------------------------------------------------
  
  public ArrayList<ModelObjectProblem> getList()
  {
    return _list;
  }
  
  public void addItem(ModelObjectProblem modelObjectProblem)
  {
    _list.add(modelObjectProblem);
  }

}
