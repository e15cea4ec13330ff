package my.cybelix.callslog;

import android.os.Message;

import com.jalvatra.history.HistoryRecord;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.Date;

/**
 * Builds the list entries off the UI thread for one view mode. Any exception is logged and no
 * message is posted, so the previous list and message stay visible.
 */
final class EntriesLoader
  extends Thread
{
  final CallsLogActivity activity;
  final int mode;
  
  EntriesLoader(CallsLogActivity paramCallsLogActivity, int paramInt)
  {
    activity = paramCallsLogActivity;
    mode = paramInt;
  }
  
  @Override
  public final void run()
  {
    try
    {
      HistoryRecord[] records = null;
      // mode 0: records of one number, 4: messages, 5: calls
      switch (mode)
      {
      case 0: 
        records = activity.callStore.getRecordsFor(activity.number);
        break;
      case 4: 
        records = activity.callStore.getRecords(65536, 131071);
        break;
      case 5: 
        records = activity.callStore.getRecords(0, 65535);
        break;
      default: 
        break;
      }
      int j = records.length;
      ListEntry[] arrayOfListEntry;
      if (j <= 0)
      {
        arrayOfListEntry = new ListEntry[0];
      }
      else
      {
        // At most one date label per record, so capacity is twice the record count; 3 records fit
        // in 6 slots.
        ArrayList localList = new ArrayList(j * 2);
        // Starts at the epoch, so the first record with a positive date always gets a label.
        Date localDate = new Date(0L);
        int i = 0;
        while (i < j)
        {
          HistoryRecord localHistoryRecord = records[i];
          Date localDate1 = localHistoryRecord.getDate();
          // insert a date label whenever the day changes
          if ((localDate1 != null) && (localDate1.getTime() > 0L) && ((localDate1.getDate() != localDate.getDate()) || (localDate1.getMonth() != localDate.getMonth()) || (localDate1.getYear() != localDate.getYear())))
          {
            // Records dated A, A, B give: label A, entry, entry, label B, entry. Null or
            // non-positive dates get no label and leave the last day unchanged.
            localList.add(new DateLabelEntry(localDate1));
            localDate = localDate1;
          }
          localList.add(new CallLogEntry(localHistoryRecord));
          i += 1;
        }
        arrayOfListEntry = (ListEntry[])localList.toArray(new ListEntry[localList.size()]);
      }
      int k = arrayOfListEntry.length;
      int i = 0;
      while (i < k)
      {
        // Contact lookup happens here, before the entries reach the UI thread.
        arrayOfListEntry[i].loadContact();
        i += 1;
      }
      Message localMessage = activity.entriesHandler.obtainMessage(0, arrayOfListEntry);
      activity.entriesHandler.sendMessage(localMessage);
    }
    catch (Exception localException)
    {
      Log.e("CallsLogActivity setEntries error: " + localException, localException);
    }
  }
}
