/*
 * Maps the view-by dialog row to a mode: row 0 to mode 0, row 1 to mode 5 and row 2 to mode 4. It
 * loads that mode without a loading text, then closes the dialog.
 */
package my.cybelix.callslog;

import android.content.DialogInterface;

final class ViewModeClickListener
  implements DialogInterface.OnClickListener
{
  final CallsLogActivity activity;
  
  ViewModeClickListener(CallsLogActivity callsLogActivity)
  {
    activity = callsLogActivity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    switch (which)
    {
    case 0: 
      activity.loadEntries(0, false);
      break;
    case 1: 
      activity.loadEntries(5, false);
      break;
    case 2: 
      activity.loadEntries(4, false);
      break;
    default: 
      break;
    }
    dialog.cancel();
  }
}
