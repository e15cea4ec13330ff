/*
 * Fills the inherited HistoryRecord fields of one call-log row through package setters, plus a
 * contact id kept only in this class.
 */
package my.cybelix.callslog;

import java.util.Date;

import com.jalvatra.history.HistoryRecord;

public final class CallEntry
  extends HistoryRecord
{
  /** contactid column of the row */
  private long contactId;
  
  CallEntry() {}
  
  final void setTimestamp(long timestamp)
  {
    // Writes the same recordId as setId, so whichever of the two runs last decides the value.
    recordId = timestamp;
  }
  
  final void setNumber(String number)
  {
    address = number;
  }
  
  final void setType(int callType)
  {
    type = callType;
  }
  
  final void setDuration(int callDuration)
  {
    duration = callDuration;
  }
  
  final void setDate(Date callDate)
  {
    date = callDate;
  }
  
  public final void setId(long id)
  {
    recordId = id;
  }
  
  final void setContactId(long id)
  {
    contactId = id;
  }
}
