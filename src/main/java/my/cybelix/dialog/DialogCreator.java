/*
 * Builds a fresh Dialog for the given activity each time DialogManager shows it.
 */
package my.cybelix.dialog;

import android.app.Activity;
import android.app.Dialog;

public abstract class DialogCreator
{
  public abstract Dialog createDialog(Activity activity);
}
