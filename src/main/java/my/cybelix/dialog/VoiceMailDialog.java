package my.cybelix.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import my.cybelix.R;

/**
 * Fixed voice mail notice with no data of its own.
 */
public final class VoiceMailDialog
  extends DialogCreator
{
  @Override
  public final Dialog createDialog(Activity paramActivity)
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(paramActivity);
    localBuilder.setTitle(R.string.voice_mail_dialog_title);
    localBuilder.setIcon(R.drawable.ic_list_incall);
    localBuilder.setMessage(paramActivity.getResources().getString(R.string.voice_mail_dialog_content));
    // A null listener means OK only closes the dialog, which still fires the manager's dismiss
    // handling.
    localBuilder.setPositiveButton(R.string.button_ok, null);
    return localBuilder.create();
  }
}
