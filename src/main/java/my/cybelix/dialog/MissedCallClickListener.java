package my.cybelix.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import my.cybelix.Main;

/**
 * OK opens Main with NotificationBarState 4.
 */
final class MissedCallClickListener
  implements DialogInterface.OnClickListener
{
  final MissedCallDialog dialog;
  final Activity activity;
  
  MissedCallClickListener(MissedCallDialog paramMissedCallDialog, Activity paramActivity)
  {
    dialog = paramMissedCallDialog;
    activity = paramActivity;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    Intent localIntent = new Intent(activity, Main.class);
    localIntent.putExtra("NotificationBarState", 4);
    // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing Main.
    localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activity.startActivity(localIntent);
  }
}
