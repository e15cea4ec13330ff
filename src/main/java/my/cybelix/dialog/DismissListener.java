/*
 * On dismiss, calls wrappedListener when it is set, then posts the dismissal to DialogManager
 * instead of handling it inside the callback.
 */
package my.cybelix.dialog;

import android.content.DialogInterface;

final class DismissListener
  implements DialogInterface.OnDismissListener
{
  final DialogManager manager;
  private DialogInterface.OnDismissListener wrappedListener;
  
  public DismissListener(DialogManager dialogManager, DialogInterface.OnDismissListener listener)
  {
    manager = dialogManager;
    wrappedListener = null;
  }
  
  @Override
  public final void onDismiss(DialogInterface dialog)
  {
    if (wrappedListener != null) {
      wrappedListener.onDismiss(dialog);
    }
    manager.postDismiss(dialog);
  }
}
