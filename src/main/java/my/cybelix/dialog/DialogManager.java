/*
 * Queues dialog creators and shows them one at a time on whichever resumed activity implements
 * DialogHost. Requests are appended under the lock and posted to the handler, whose task builds
 * the next dialog on the current host. Dismissal posts a task that clears the current dialog and
 * shows the next one. Pausing the host dismisses its dialog and drops that creator, and resuming a
 * host drains the queue again.
 */
package my.cybelix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.jalvatra.util.Log;

import java.util.ArrayList;

import my.cybelix.ActivityLifecycleListener;

public final class DialogManager
  implements ActivityLifecycleListener
{
  private static final DialogManager instance = new DialogManager();
  private final ArrayList pendingDialogs = new ArrayList();
  /**
   * Created with the singleton, so it posts to the looper of the thread that first loads this
   * class.
   */
  private final Handler handler = new Handler();
  private Activity currentActivity;
  /**
   * Holds at most one showing dialog. While it is non-null, further shows are skipped until a
   * dismiss or a pause clears it.
   */
  CurrentDialog currentDialog;
  
  private DialogManager() {}
  
  public static DialogManager getInstance()
  {
    return instance;
  }
  
  @Override
  public final void onCreated(Activity activity) {}
  
  @Override
  public final void onResumed(Activity activity)
  {
    if ((activity instanceof DialogHost))
    {
      // Only DialogHost activities become the target. Any other resumed activity clears the
      // target, so nothing is shown over it.
      currentActivity = activity;
      showPendingDialog();
    }
    else
    {
      currentActivity = null;
    }
    Log.v("DialogManager current activity: " + currentActivity);
  }
  
  @Override
  public final void onPaused(Activity activity)
  {
    // A pause from an activity that is not the current host is ignored.
    if (currentActivity == activity)
    {
      currentActivity = null;
      if (currentDialog != null)
      {
        try
        {
          currentDialog.dialog.dismiss();
        }
        catch (Exception e)
        {
          Log.w("DialogManager error dismissing dialog: " + e);
        }
        // The creator is not put back in the queue, so this dialog does not reappear on the next
        // resume.
        currentDialog = null;
      }
    }
  }
  
  public final synchronized void addDialog(DialogCreator creator)
  {
    appendDialog(creator);
  }
  
  private synchronized void postShow()
  {
    handler.post(new ShowDialogTask(this));
  }
  
  synchronized void postDismiss(DialogInterface dialog)
  {
    handler.post(new DismissTask(this, dialog));
  }
  
  final void showPendingDialog()
  {
    Log.d("DialogManager show pending dialog...");
    if (currentDialog != null)
    {
      Log.w("DialogManager dialog already shown, skipping");
      return;
    }
    // Read once into a local, so the dialog is created and shown on the same activity.
    Activity activity = currentActivity;
    if (activity == null)
    {
      Log.w("DialogManager no activity, skipping");
      return;
    }
    DialogCreator creator = pollPendingDialog();
    if (creator != null)
    {
      Log.v("DialogManager preparing dialog for creator: " + creator);
      Dialog dialog = creator.createDialog(activity);
      // Dismissal is routed through the handler, so the next dialog is shown only after the
      // dismiss callback has returned.
      dialog.setOnDismissListener(new DismissListener(this, null));
      CurrentDialog current = new CurrentDialog();
      current.creator = creator;
      current.dialog = dialog;
      currentDialog = current;
      Log.v("DialogManager showing dialog on activity: " + currentActivity);
      try
      {
        dialog.show();
        return;
      }
      catch (Exception e)
      {
        Log.w("DialogManager error while showing dialog: " + e);
        if (currentDialog != null)
        {
          Log.v("DialogManager putting current dialog back to pending");
          // A creator that failed goes to the head of the queue and another show is posted,
          // keeping it ahead of later requests.
          requeueFirst(currentDialog.creator);
          currentDialog = null;
        }
        return;
      }
    }
    Log.v("DialogManager no pending dialogs");
  }
  
  private synchronized DialogCreator pollPendingDialog()
  {
    DialogCreator creator = null;
    if (pendingDialogs.size() > 0) {
      creator = (DialogCreator)pendingDialogs.remove(0);
    }
    return creator;
  }
  
  private synchronized void requeueFirst(DialogCreator creator)
  {
    pendingDialogs.add(0, creator);
    postShow();
  }
  
  /**
   * Both insertions post a show task, so a dialog queued while none is showing appears on the
   * handler's next turn.
   */
  private synchronized void appendDialog(DialogCreator creator)
  {
    pendingDialogs.add(creator);
    postShow();
  }
}
