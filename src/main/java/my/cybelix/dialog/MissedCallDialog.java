/*
 * Builds the missed-call alert for a fixed array of numbers. Its OK button opens Main through
 * MissedCallClickListener.
 */
package my.cybelix.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.jalvatra.util.Uri;

import my.cybelix.R;
import my.cybelix.VippieApplication;

public final class MissedCallDialog
  extends DialogCreator
{
  private Uri[] numbers;
  
  public MissedCallDialog(Uri[] missedNumbers)
  {
    numbers = missedNumbers;
  }
  
  @Override
  public final Dialog createDialog(Activity activity)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.miss_call_dialog_title);
    builder.setIcon(R.drawable.ic_list_missed_call);
    // Exactly one number shows that contact's name. Any other count, zero included, shows the
    // count, so three numbers format the multiple text with 3.
    if (numbers.length == 1)
    {
      String str = VippieApplication.getContactNameForUri(numbers[0]);
      builder.setMessage(activity.getResources().getString(R.string.miss_call_dialog_content_single, str));
    }
    else
    {
      builder.setMessage(activity.getResources().getString(R.string.miss_call_dialog_content_multiple, Integer.valueOf(numbers.length)));
    }
    builder.setPositiveButton(R.string.button_ok, new MissedCallClickListener(this, activity));
    return builder.create();
  }
}
