/*
 * Handles the No button of the clear-log dialog by cancelling the dialog, leaving the history
 * untouched.
 */
package my.cybelix.callslog;

import android.content.DialogInterface;

final class CancelClickListener
  implements DialogInterface.OnClickListener
{
  final CallsLogActivity activity;
  
  CancelClickListener(CallsLogActivity callsLogActivity)
  {
    activity = callsLogActivity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
