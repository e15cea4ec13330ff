/*
 * Clears the manager's current dialog only if it is the dialog that was dismissed, then tries the
 * next queued dialog.
 */
package my.cybelix.dialog;

import android.content.DialogInterface;

final class DismissTask
  implements Runnable
{
  final DialogManager manager;
  final DialogInterface dialog;
  
  DismissTask(DialogManager dialogManager, DialogInterface dismissedDialog)
  {
    manager = dialogManager;
    dialog = dismissedDialog;
  }
  
  @Override
  public final void run()
  {
    // A late dismiss of an older dialog leaves a newer current dialog in place.
    if ((manager.currentDialog != null) && (manager.currentDialog.dialog == dialog)) {
      manager.currentDialog = null;
    }
    manager.showPendingDialog();
  }
}
