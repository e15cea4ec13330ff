/*
 * On the missed-call dialog's OK button, starts Main with extra NotificationBarState set to 4 and
 * the clear-top flag. It uses the activity the dialog was built on.
 */
package my.cybelix.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import my.cybelix.Main;

final class MissedCallClickListener
  implements DialogInterface.OnClickListener
{
  final MissedCallDialog dialog;
  final Activity activity;
  
  MissedCallClickListener(MissedCallDialog missedCallDialog, Activity hostActivity)
  {
    dialog = missedCallDialog;
    activity = hostActivity;
  }
  
  @Override
  public final void onClick(DialogInterface dialogInterface, int which)
  {
    Intent intent = new Intent(activity, Main.class);
    intent.putExtra("NotificationBarState", 4);
    // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing Main.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activity.startActivity(intent);
  }
}
