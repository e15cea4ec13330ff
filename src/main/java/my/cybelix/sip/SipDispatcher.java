/*
 * Routes call actions to per-call AsyncCallController instances kept in one shared list. Actions
 * that carry a Uri or a Call pick the controller whose lastUri equals the remote URI. postAction
 * picks one by call id instead. Either lookup adds a new controller when none matches. All list
 * access locks the list, and clear quits every controller and empties it.
 */
package my.cybelix.sip;

import com.jalvatra.sip.ICallsManager;
import com.jalvatra.sip.Call;
import com.jalvatra.util.Uri;

import java.util.Vector;

public final class SipDispatcher implements CallActions
{
    private final Vector entries = new Vector();
    ICallsManager callsManager;

    public SipDispatcher(final ICallsManager callsManager)
    {
        this.callsManager = callsManager;
    }

    @Override
    public final void makeCall(final Uri uri, final int callId)
    {
        handlerForUri(uri).makeCall(uri, callId);
    }

    @Override
    public final void endCall(final Call call)
    {
        handlerForUri(call.getRemoteUri()).endCall(call);
    }

    @Override
    public final void acceptCall(final Call call, final boolean acceptRecording)
    {
        final AsyncCallController controller = handlerForUri(call.getRemoteUri());
        controller.acceptCall(call, acceptRecording);
    }

    @Override
    public final void setCallHold(final Call call, final boolean hold)
    {
        handlerForUri(call.getRemoteUri()).setCallHold(call, hold);
    }

    @Override
    public final void postAction(final int callId, final Runnable runnable)
    {
        handlerForId(callId).post(runnable);
    }

    /**
     * Searches the list in order under its lock, and the first controller whose lastUri equals the
     * given uri wins. With no match, for example on the first action for a new remote URI, a
     * controller is created, tagged with that uri and added, so later actions for the same URI
     * reach it.
     */
    private AsyncCallController handlerForUri(final Uri uri)
    {
        AsyncCallController controller = null;
        synchronized (entries)
        {
            for (final Object entryObject: entries)
            {
                final AsyncCallController entry =
                        (AsyncCallController)entryObject;
                if (uri.equals(entry.lastUri))
                {
                    controller = entry;
                    break;
                }
            }
            if (controller == null)
            {
                controller = new AsyncCallController(this);
                controller.lastUri = uri;
                entries.add(controller);
            }
        }
        return controller;
    }

    /**
     * Uses the same search and create-on-miss as handlerForUri but matches callId, and a
     * controller created here gets only its id set.
     */
    private AsyncCallController handlerForId(final int callId)
    {
        AsyncCallController controller = null;
        synchronized (entries)
        {
            for (final Object entryObject: entries)
            {
                final AsyncCallController entry =
                        (AsyncCallController)entryObject;
                if (entry.callId == callId)
                {
                    controller = entry;
                    break;
                }
            }
            if (controller == null)
            {
                controller = new AsyncCallController(this);
                controller.callId = callId;
                entries.add(controller);
            }
        }
        return controller;
    }

    public final void clear()
    {
        synchronized (entries)
        {
            for (final Object entryObject: entries)
            {
                final AsyncCallController controller =
                        (AsyncCallController)entryObject;
                // Every controller is quit while the lock is held, then the list is emptied, so
                // the next lookup creates fresh controllers.
                controller.quit();
            }
            entries.clear();
        }
    }
}
