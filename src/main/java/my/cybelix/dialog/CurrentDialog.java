/*
 * Pairs the showing dialog with its creator, used for requeueing and dismiss matching.
 */
package my.cybelix.dialog;

import android.app.Dialog;

final class CurrentDialog
{
  public DialogCreator creator;
  public Dialog dialog;
}
