/*
 * Handles the Yes button of the clear-log dialog by removing records for the current view mode,
 * then reloading the list.
 */
package my.cybelix.callslog;

import android.content.DialogInterface;

final class ClearClickListener
  implements DialogInterface.OnClickListener
{
  final CallsLogActivity activity;
  
  ClearClickListener(CallsLogActivity callsLogActivity)
  {
    activity = callsLogActivity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Uses the same range per mode as EntriesLoader, so clearing removes what the current view
    // lists. Other modes delete nothing but still reload.
    switch (activity.viewMode)
    {
    case 0: 
      activity.callStore.removeFor(activity.number);
      break;
    case 4: 
      activity.callStore.removeRange(65536, 131071);
      break;
    case 5: 
      activity.callStore.removeRange(0, 65535);
      break;
    default: 
      break;
    }
    activity.reload(false);
  }
}
