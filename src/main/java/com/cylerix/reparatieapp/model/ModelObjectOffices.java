/*
 * Keeps office entries in one list, stored as the model's single "list" property, and hands it out
 * sorted by office name. Sorting happens only in getList, so addItem leaves new entries at the end
 * until the next read.
 */
package com.cylerix.reparatieapp.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ModelObjectOffices
  extends ModelObject
{

  // -------------------------------------------------------------------------
  // CONSTANTS
  // -------------------------------------------------------------------------

  public static final String LIST = "list";

  // -------------------------------------------------------------------------
  // VARIABLES
  // -------------------------------------------------------------------------
  
  private ArrayList<ModelObjectOffice> _list = new ArrayList<ModelObjectOffice>(0);

  // -------------------------------------------------------------------------
  // CONSTRUCTOR
  // -------------------------------------------------------------------------

  public ModelObjectOffices()
  {
    _modelName = "OFFICES";
    _propertyNames = new String[1];
    _propertyNames[0] = LIST;
    _propertyValues = new Object[1];
    _propertyValues[0] = _list;
  }

  // -------------------------------------------------------------------------
  // GET / SET METHODS
  // -------------------------------------------------------------------------
  
  public ArrayList<ModelObjectOffice> getList()
  {
    // Sorts the stored list in place on every call, ignoring letter case. Names like "abc" and
    // "ABC" compare equal and keep their relative order, since Collections.sort is stable. The
    // returned list is the live one the property array also holds.
    Collections.sort(_list, new Comparator<ModelObjectOffice>()
    {
      public int compare(ModelObjectOffice moOffice1, ModelObjectOffice moOffice2)
      {
        return moOffice1.getName().compareToIgnoreCase(moOffice2.getName());
      }
    });
    return _list;
  }
  
  public void addItem(ModelObjectOffice modelObjectOffice)
  {
    _list.add(modelObjectOffice);
  }

}
