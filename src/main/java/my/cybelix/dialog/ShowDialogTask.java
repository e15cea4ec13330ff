/*
 * Runnable that DialogManager posts to its handler to try showing the next queued dialog.
 */
package my.cybelix.dialog;

final class ShowDialogTask
  implements Runnable
{
  final DialogManager manager;
  
  ShowDialogTask(DialogManager dialogManager)
  {
    manager = dialogManager;
  }
  
  @Override
  public final void run()
  {
    manager.showPendingDialog();
  }
}
