package my.cybelix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.jalvatra.util.Log;

import java.util.ArrayList;

import my.cybelix.ActivityLifecycleListener;

/**
 * Queues dialogs FIFO and shows at most one at a time. A dialog is shown only while a resumed
 * DialogHost activity is current.
 */
public final class DialogManager
  implements ActivityLifecycleListener
{
  private static final DialogManager instance = new DialogManager();
  private final ArrayList pendingDialogs = new ArrayList();
  /**
   * Bound to the looper of the thread that initializes this class. All show and dismiss work runs
   * there.
   */
  private final Handler handler = new Handler();
  private Activity currentActivity;
  /**
   * Package-private so that DismissTask can clear it once the matching dialog closes.
   */
  CurrentDialog currentDialog;
  
  private DialogManager() {}
  
  public static DialogManager getInstance()
  {
    return instance;
  }
  
  @Override
  public final void onCreated(Activity paramActivity) {}
  
  @Override
  public final void onResumed(Activity paramActivity)
  {
    // Dialogs stay queued while a non-host activity is in front, and are shown when a host
    // resumes.
    if ((paramActivity instanceof DialogHost))
    {
      currentActivity = paramActivity;
      showPendingDialog();
    }
    else
    {
      currentActivity = null;
    }
    Log.v("DialogManager current activity: " + currentActivity);
  }
  
  @Override
  public final void onPaused(Activity paramActivity)
  {
    // Ignores pauses of other activities, so a later host that has already resumed is not cleared.
    if (currentActivity == paramActivity)
    {
      currentActivity = null;
      if (currentDialog != null)
      {
        try
        {
          currentDialog.dialog.dismiss();
        }
        catch (Exception localException)
        {
          Log.w("DialogManager error dismissing dialog: " + localException);
        }
        // The creator of the dismissed dialog is not requeued, so that dialog is dropped.
        currentDialog = null;
      }
    }
  }
  
  public final synchronized void addDialog(DialogCreator paramDialogCreator)
  {
    appendDialog(paramDialogCreator);
  }
  
  /**
   * Defers showing to the handler, so callers on any thread end up in showPendingDialog on the
   * handler's looper.
   */
  private synchronized void postShow()
  {
    handler.post(new ShowDialogTask(this));
  }
  
  synchronized void postDismiss(DialogInterface paramDialogInterface)
  {
    handler.post(new DismissTask(this, paramDialogInterface));
  }
  
  final void showPendingDialog()
  {
    Log.d("DialogManager show pending dialog...");
    // Keeps the single-dialog rule; the next dialog is pulled only after a dismissal clears
    // currentDialog.
    if (currentDialog != null)
    {
      Log.w("DialogManager dialog already shown, skipping");
      return;
    }
    Activity localActivity = currentActivity;
    if (localActivity == null)
    {
      Log.w("DialogManager no activity, skipping");
      return;
    }
    DialogCreator localDialogCreator = pollPendingDialog();
    if (localDialogCreator != null)
    {
      Log.v("DialogManager preparing dialog for creator: " + localDialogCreator);
      Dialog localDialog = localDialogCreator.createDialog(localActivity);
      localDialog.setOnDismissListener(new DismissListener(this, null));
      CurrentDialog localCurrentDialog = new CurrentDialog();
      localCurrentDialog.creator = localDialogCreator;
      localCurrentDialog.dialog = localDialog;
      // Set before show() so that the catch block can find the creator and requeue it.
      currentDialog = localCurrentDialog;
      Log.v("DialogManager showing dialog on activity: " + currentActivity);
      try
      {
        localDialog.show();
        return;
      }
      catch (Exception localException)
      {
        Log.w("DialogManager error while showing dialog: " + localException);
        if (currentDialog != null)
        {
          Log.v("DialogManager putting current dialog back to pending");
          // Puts the creator back at the head to preserve queue order, and posts another attempt.
          requeueFirst(currentDialog.creator);
          currentDialog = null;
        }
        return;
      }
    }
    Log.v("DialogManager no pending dialogs");
  }
  
  /**
   * Returns null when the queue is empty.
   */
  private synchronized DialogCreator pollPendingDialog()
  {
    DialogCreator localDialogCreator = null;
    if (pendingDialogs.size() > 0) {
      localDialogCreator = (DialogCreator)pendingDialogs.remove(0);
    }
    return localDialogCreator;
  }
  
  private synchronized void requeueFirst(DialogCreator paramDialogCreator)
  {
    pendingDialogs.add(0, paramDialogCreator);
    postShow();
  }
  
  private synchronized void appendDialog(DialogCreator paramDialogCreator)
  {
    pendingDialogs.add(paramDialogCreator);
    postShow();
  }
}
