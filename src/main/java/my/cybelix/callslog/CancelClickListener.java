package my.cybelix.callslog;

import android.content.DialogInterface;

/**
 * No closes the confirmation without touching the log.
 */
final class CancelClickListener
  implements DialogInterface.OnClickListener
{
  final CallsLogActivity activity;
  
  CancelClickListener(CallsLogActivity paramCallsLogActivity)
  {
    activity = paramCallsLogActivity;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
