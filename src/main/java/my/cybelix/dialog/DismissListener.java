package my.cybelix.dialog;

import android.content.DialogInterface;

/**
 * Routes every dismissal to the manager's handler, which frees the slot and shows the next queued
 * dialog.
 */
final class DismissListener
  implements DialogInterface.OnDismissListener
{
  final DialogManager manager;
  private DialogInterface.OnDismissListener wrappedListener;
  
  public DismissListener(DialogManager paramDialogManager, DialogInterface.OnDismissListener paramOnDismissListener)
  {
    manager = paramDialogManager;
    wrappedListener = null;
  }
  
  @Override
  public final void onDismiss(DialogInterface paramDialogInterface)
  {
    if (wrappedListener != null) {
      wrappedListener.onDismiss(paramDialogInterface);
    }
    manager.postDismiss(paramDialogInterface);
  }
}
