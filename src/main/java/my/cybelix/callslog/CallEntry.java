package my.cybelix.callslog;

import java.util.Date;

import com.jalvatra.history.HistoryRecord;

/**
 * Adds setters over inherited HistoryRecord fields; only setId is callable outside this package.
 */
public final class CallEntry
  extends HistoryRecord
{
  /** contactid column of the row */
  private long contactId;
  
  CallEntry() {}
  
  final void setTimestamp(long paramLong)
  {
    recordId = paramLong;
  }
  
  final void setNumber(String paramString)
  {
    address = paramString;
  }
  
  final void setType(int paramInt)
  {
    type = paramInt;
  }
  
  final void setDuration(int paramInt)
  {
    duration = paramInt;
  }
  
  final void setDate(Date paramDate)
  {
    date = paramDate;
  }
  
  public final void setId(long paramLong)
  {
    recordId = paramLong;
  }
  
  final void setContactId(long paramLong)
  {
    contactId = paramLong;
  }
}
