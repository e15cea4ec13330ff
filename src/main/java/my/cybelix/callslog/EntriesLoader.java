/*
 * Runs off the UI thread to fetch the history records for one view mode. It inserts date labels
 * between them and loads each entry's contact. The resulting array is posted to the activity's
 * entriesHandler as message 0. Any exception ends the run with a log entry, and no message is
 * posted.
 */
package my.cybelix.callslog;

import android.os.Message;

import com.jalvatra.history.HistoryRecord;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.Date;

final class EntriesLoader
  extends Thread
{
  final CallsLogActivity activity;
  final int mode;
  
  EntriesLoader(CallsLogActivity callsLogActivity, int viewMode)
  {
    activity = callsLogActivity;
    mode = viewMode;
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
      ListEntry[] entries;
      // No records gives an empty array, which EntriesHandler turns into the empty-list text.
      if (j <= 0)
      {
        entries = new ListEntry[0];
      }
      else
      {
        // A capacity of j*2 covers the most labels possible, one before each record.
        ArrayList list = new ArrayList(j * 2);
        Date lastDate = new Date(0L);
        int i = 0;
        while (i < j)
        {
          HistoryRecord record = records[i];
          Date recordDate = record.getDate();
          // insert a date label whenever the day changes
          if ((recordDate != null) && (recordDate.getTime() > 0L) && ((recordDate.getDate() != lastDate.getDate()) || (recordDate.getMonth() != lastDate.getMonth()) || (recordDate.getYear() != lastDate.getYear())))
          {
            list.add(new DateLabelEntry(recordDate));
            lastDate = recordDate;
          }
          list.add(new CallLogEntry(record));
          i += 1;
        }
        entries = (ListEntry[])list.toArray(new ListEntry[list.size()]);
      }
      int k = entries.length;
      int i = 0;
      while (i < k)
      {
        // Contact lookups happen here on the worker thread, so the handler only has to swap
        // arrays.
        entries[i].loadContact();
        i += 1;
      }
      Message message = activity.entriesHandler.obtainMessage(0, entries);
      activity.entriesHandler.sendMessage(message);
    }
    catch (Exception e)
    {
      Log.e("CallsLogActivity setEntries error: " + e, e);
    }
  }
}
