/*
 * Holds one work order as ten text fields, passes it between Android components as a Parcel, and
 * orders work orders for display. Each field lives in its own StringBuffer. The inherited
 * property-value array points at those same buffers, at the same index as each name in the
 * property-name array. For that reason every setter clears and refills a buffer in place instead
 * of replacing it. Dates are text shaped "day-month-year hour:minute" and are parsed only when
 * compareTo or isEditable runs.
 */
package com.cylerix.reparatieapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * Compares against the base type so it can be sorted in one list with other model objects, such as
 * list reports.
 */
public class ModelObjectListWorkOrder
  extends ModelObject
  implements Parcelable, Comparable<ModelObject>
{

  // -------------------------------------------------------------------------
  // CONSTANTS
  // -------------------------------------------------------------------------

  public static final String MODEL_NAME = "LIST WORK ORDER";
  
  /**
   * These are the property names. Their slot in setPropertyNames, not this declaration order,
   * pairs each one with its buffer, and that same slot order is the parcel order.
   */
  public static final String ID = "id";
  public static final String OBJECT_NAME_ID = "objectNameId";
  public static final String REQUEST_ID = "RequestId";
  public static final String PROBLEM_TYPE = "Probleemtype";
  public static final String REPORT_DATE = "Meldingsdatum";
  public static final String REPORT_REFERENCE = "Meldingsreferentie";
  public static final String WORK_ORDER_ID = "WorkorderId";
  public static final String WORK_ORDER_STATUS = "Werkorderstatus";
  public static final String WORK_ORDER_START = "Werkorderstart";
  public static final String WORK_ORDER_END = "Werkordereinde";  
  

  // -------------------------------------------------------------------------
  // VARIABLES
  // -------------------------------------------------------------------------

  private StringBuffer _id = new StringBuffer("");
  private StringBuffer _objectNameId = new StringBuffer("");
  private StringBuffer _requestId = new StringBuffer("");
  private StringBuffer _reportReference = new StringBuffer("");
  private StringBuffer _problemType = new StringBuffer("");
  private StringBuffer _reportDate = new StringBuffer("");
  private StringBuffer _workOrderId = new StringBuffer("");
  private StringBuffer _workOrderStatus = new StringBuffer("");
  /**
   * The start value drives isEditable, while the report date drives compareTo.
   */
  private StringBuffer _workOrderStart = new StringBuffer("");
  private StringBuffer _workOrderEnd = new StringBuffer("");

  // -------------------------------------------------------------------------
  // CONSTRUCTOR
  // -------------------------------------------------------------------------

  public ModelObjectListWorkOrder()
  {
    _modelName = MODEL_NAME;
    // Both setup calls size their arrays from this count, so it must be set before them and must
    // match the ten slots they fill.
    _propertyCount = 10;
    setPropertyNames();
    setPropertyValues();
  }

  public ModelObjectListWorkOrder(Parcel in)
  {
    // this() first builds the arrays, so the setters below fill buffers the property array already
    // references. The model name is read first because writeToParcel writes it first.
    this();
    setModelName(in.readString());
    // Each read must follow the write order in writeToParcel exactly, or one field's text lands in
    // another. A null string read here is appended as the text "null".
    setId(in.readString());
    setObjectNameId(in.readString());
    setRequestId(in.readString());
    setReportReference(in.readString());
    setProblemType(in.readString());
    setReportDate(in.readString());
    setWorkOrderId(in.readString());
    setWorkOrderStatus(in.readString());
    setWorkOrderStart(in.readString());
    setWorkOrderEnd(in.readString());
  }

  // -------------------------------------------------------------------------
  // METHODS
  // -------------------------------------------------------------------------

  public boolean isEditable()
  {
    // Returns true only while the start lies more than 24 hours ahead; an empty or unparseable
    // start gives false.
    return isBefore24Hours(getWorkOrderStart());
  }

  /**
   * A negative result puts this work order first. Against a "LIST REPORT" it returns -1, so work
   * orders precede list reports. Against any other model name besides its own it returns 0.
   */
  public int compareTo(ModelObject moCompare)
  {
    int compare = -1;

    if (moCompare.getModelName().equals("LIST REPORT"))
    {
      compare = -1;
    }
    else if (moCompare.getModelName().equals(ModelObjectListWorkOrder.MODEL_NAME))
    {
      ModelObjectListWorkOrder moListWorkOrder = (ModelObjectListWorkOrder) moCompare;
      // Closed orders sink below open ones: if this one is closed and the other is open, the
      // result is 1, and the reverse gives -1. The test is an exact, case-sensitive match on
      // "closed". When both share a status, report dates decide.
      if (getWorkOrderStatus().equals("closed"))
      {
        if (!moListWorkOrder.getWorkOrderStatus().equals("closed"))
        {
          return 1;
        }
      }
      else if (moListWorkOrder.getWorkOrderStatus().equals("closed"))
      {
        return -1;
      }

      // A date with non-numeric parts makes the parse throw NumberFormatException out of
      // compareTo.
      Calendar thisDate = getCalendarFromStringDate(getReportDate());
      Calendar compareDate = getCalendarFromStringDate(moListWorkOrder.getReportDate());
      
      // If either date fails to parse, the pair counts as equal.
      if (thisDate == null) compare = 0;
      else if (compareDate == null) compare = 0;
      else if (thisDate.before(compareDate))
      {
        compare = 1;
      }
      else if (thisDate.after(compareDate))
      {
        compare = -1;
      }
      else
      {
        compare = 0;
      }
    }
    else
    {
      compare = 0;
    }

    return compare;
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
    // Clearing and refilling keeps the buffer object that the property array still holds.
    // Assigning a new buffer would leave the array on the old text.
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
  
  public String getRequestId()
  {
    return _requestId.toString();
  }
  
  public void setRequestId(String requestId)
  {
    _requestId.delete(0, _requestId.length());
    _requestId.append(requestId);
  }
  
  public String getReportReference()
  {
    return _reportReference.toString();
  }
  
  public void setReportReference(String reportReference)
  {
    _reportReference.delete(0, _reportReference.length());
    _reportReference.append(reportReference);
  }
  
  public String getProblemType()
  {
    return _problemType.toString();
  }
  
  public void setProblemType(String problemType)
  {
    _problemType.delete(0, _problemType.length());
    _problemType.append(problemType);
  }
  
  public String getReportDate()
  {
    return _reportDate.toString();
  }
  
  public void setReportDate(String reportDate)
  {
    // Stored as given and not validated; a malformed date only shows up when compareTo parses it.
    _reportDate.delete(0, _reportDate.length());
    _reportDate.append(reportDate);
  }
  
  public String getWorkOrderId()
  {
    return _workOrderId.toString();
  }
  
  public void setWorkOrderId(String workOrderId)
  {
    _workOrderId.delete(0, _workOrderId.length());
    _workOrderId.append(workOrderId);
  }
  
  public String getWorkOrderStatus()
  {
    return _workOrderStatus.toString();
  }
  
  public void setWorkOrderStatus(String workOrderStatus)
  {
    _workOrderStatus.delete(0, _workOrderStatus.length());
    _workOrderStatus.append(workOrderStatus);
  }
  
  public String getWorkOrderStart()
  {
    return _workOrderStart.toString();
  }
  
  public void setWorkOrderStart(String workOrderStart)
  {
    _workOrderStart.delete(0, _workOrderStart.length());
    // Not validated here; isEditable parses it again on every call.
    _workOrderStart.append(workOrderStart);
  }
  
  public String getWorkOrderEnd()
  {
    return _workOrderEnd.toString();
  }
  
  public void setWorkOrderEnd(String workOrderEnd)
  {
    _workOrderEnd.delete(0, _workOrderEnd.length());
    _workOrderEnd.append(workOrderEnd);
  }

  // -------------------------------------------------------------------------
  // PRIVATE METHODS
  // -------------------------------------------------------------------------

  private void setPropertyNames()
  {
    // Slot i names the buffer placed at slot i in setPropertyValues, so the two methods must stay
    // aligned.
    _propertyNames = new String[_propertyCount];

    _propertyNames[0] = ID;
    _propertyNames[1] = OBJECT_NAME_ID;
    _propertyNames[2] = REQUEST_ID;
    _propertyNames[3] = REPORT_REFERENCE;
    _propertyNames[4] = PROBLEM_TYPE;
    _propertyNames[5] = REPORT_DATE;
    _propertyNames[6] = WORK_ORDER_ID;
    _propertyNames[7] = WORK_ORDER_STATUS;
    _propertyNames[8] = WORK_ORDER_START;
    _propertyNames[9] = WORK_ORDER_END;
  }

  private void setPropertyValues()
  {
    // Stores the buffers themselves, not their text, so later setter calls show through this
    // array.
    _propertyValues = new Object[_propertyCount];

    _propertyValues[0] = _id;
    _propertyValues[1] = _objectNameId;
    _propertyValues[2] = _requestId;
    _propertyValues[3] = _reportReference;
    _propertyValues[4] = _problemType;
    _propertyValues[5] = _reportDate;
    _propertyValues[6] = _workOrderId;
    _propertyValues[7] = _workOrderStatus;
    _propertyValues[8] = _workOrderStart;
    _propertyValues[9] = _workOrderEnd;
  }

  public void repopulateProperties()
  {
    // Every slot is read before setPropertyValues resets the array, so replaced entries are not
    // lost. A slot still holding its own buffer copies cleanly, because toString takes the text
    // before the setter clears the buffer. A null slot throws NullPointerException.
    setId(_propertyValues[0].toString());
    setObjectNameId(_propertyValues[1].toString());
    setRequestId(_propertyValues[2].toString());
    setReportReference(_propertyValues[3].toString());
    setProblemType(_propertyValues[4].toString());
    setReportDate(_propertyValues[5].toString());
    setWorkOrderId(_propertyValues[6].toString());
    setWorkOrderStatus(_propertyValues[7].toString());
    setWorkOrderStart(_propertyValues[8].toString());
    setWorkOrderEnd(_propertyValues[9].toString());
    setPropertyValues();
  }
  
  /**
   * Accepts "day-month-year hour:minute". A month part of 3 is stored as Calendar month 2, because
   * Calendar months start at 0. Any other shape returns null, and non-numeric parts throw
   * NumberFormatException. Seconds and milliseconds are zero.
   */
  private Calendar getCalendarFromStringDate(String date)
  {
    Calendar calendar = null;
    String[] dateSplit = date.split(" ");
    if (dateSplit.length == 2)
    {
      String[] dateArray = dateSplit[0].split("-");
      if (dateArray.length == 3)
      {
        String[] timeArray = dateSplit[1].split(":");
        if (timeArray.length == 2)
        {
          // A two-character year part gets "20" in front; a longer year is used as written.
          if (dateArray[2].length() == 2) dateArray[2] = "20" + dateArray[2];
          calendar = Calendar.getInstance();
          // clear() is needed because getInstance starts at the current moment. Without it, the
          // current seconds and milliseconds would carry into every parsed date and skew
          // comparisons.
          calendar.clear();
          // Calendar is lenient by default, so out-of-range parts roll over instead of failing.
          // For example, minute 75 becomes the next hour plus 15 minutes.
          calendar.set(
              Integer.parseInt(dateArray[2]),
              Integer.parseInt(dateArray[1]) - 1,
              Integer.parseInt(dateArray[0]),
              Integer.parseInt(timeArray[0]),
              Integer.parseInt(timeArray[1]));
        }
      }
    }
    return calendar;
  }
  
  private boolean isBefore24Hours(String date)
  {
    boolean isBefore;
    Calendar checkDate;
    Calendar currentDate;
    
    checkDate = getCalendarFromStringDate(date);
    if (checkDate == null)
    {
      isBefore = false;
    }
    else
    {
      // Moving the start back a day makes the test "now is before start minus 24 hours". With the
      // start 30 hours ahead, the shifted time is 6 hours ahead and the result is true. With the
      // start 10 hours ahead, it is 14 hours past and the result is false.
      checkDate.add(Calendar.HOUR, -24);
      currentDate = Calendar.getInstance();
      isBefore = currentDate.before(checkDate);
    }
    
    return isBefore;
  }
  
  // -------------------------------------------------------------------------
  // STATIC PARCEL METHODS / VARIABLES / CONSTRUCTOR
  // -------------------------------------------------------------------------

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
  {
    // Android uses this creator to rebuild instances; each call passes the parcel to the Parcel
    // constructor.
    public ModelObjectListWorkOrder createFromParcel(Parcel in)
    {
      return new ModelObjectListWorkOrder(in);
    }

    public ModelObjectListWorkOrder[] newArray(int size)
    {
      return new ModelObjectListWorkOrder[size];
    }
  };

  public int describeContents()
  {
    // Zero means the parcel holds no special objects such as file descriptors.
    return 0;
  }

  public void writeToParcel(Parcel out, int flags)
  {
    // The write order must mirror the Parcel constructor. A field added to one must be added at
    // the same spot in the other.
    out.writeString(getModelName());
    out.writeString(getId());
    out.writeString(getObjectNameId());
    out.writeString(getRequestId());
    out.writeString(getReportReference());
    out.writeString(getProblemType());
    out.writeString(getReportDate());
    out.writeString(getWorkOrderId());
    out.writeString(getWorkOrderStatus());
    out.writeString(getWorkOrderStart());
    out.writeString(getWorkOrderEnd());  
  }
}
