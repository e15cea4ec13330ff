/*
 * Builds a fixed voice-mail alert whose title, icon and message come from resources. The OK button
 * has no listener, so pressing it only closes the dialog.
 */
package my.cybelix.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import my.cybelix.R;

public final class VoiceMailDialog
  extends DialogCreator
{
  @Override
  public final Dialog createDialog(Activity activity)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.voice_mail_dialog_title);
    builder.setIcon(R.drawable.ic_list_incall);
    builder.setMessage(activity.getResources().getString(R.string.voice_mail_dialog_content));
    builder.setPositiveButton(R.string.button_ok, null);
    return builder.create();
  }
}
