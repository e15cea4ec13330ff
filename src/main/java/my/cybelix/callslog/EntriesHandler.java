/*
 * Receives the finished ListEntry array from EntriesLoader as message 0. It applies the array on
 * the handler's thread, updating the activity's entries, the adapter and the header text.
 */
package my.cybelix.callslog;

import android.os.Handler;
import android.os.Message;

import com.jalvatra.util.Log;

import my.cybelix.VippieApplication;

final class EntriesHandler
  extends Handler
{
  final CallsLogActivity activity;
  
  EntriesHandler(CallsLogActivity callsLogActivity)
  {
    activity = callsLogActivity;
  }
  
  @Override
  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 0: 
      try
      {
        ListEntry[] entries = (ListEntry[])msg.obj;
        activity.entries = entries;
        activity.adapter.setEntries(entries);
        // When rows are present, the header shows the contact name if a number filter is set and
        // is hidden otherwise. A null or empty array shows the empty-list text instead.
        if ((activity.entries != null) && (activity.entries.length > 0))
        {
          if (activity.number != null)
          {
            activity.showMessage(VippieApplication.getContactNameForUri(activity.number));
            return;
          }
          activity.showMessage(null);
          return;
        }
        activity.showEmptyList();
      }
      catch (Exception e)
      {
        Log.e("CallsLogActivity MSG_SET_ENTRIES error: " + e);
      }
      return;
    default: 
      return;
    }
  }
}
