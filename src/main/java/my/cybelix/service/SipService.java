/*
 * Runs the SIP stack as a started and bound Android service, ordering its life cycle through a
 * Handler queue of INIT, DEINIT and FINISH messages. scheduleInit, scheduleDeinit and
 * scheduleFinish are synchronized on the service and inspect that queue. A queued DEINIT defers
 * INIT through the initPending flag, a new INIT cancels a queued FINISH, and a queued INIT blocks
 * FINISH. init brings up PJSIPManager, the DEINIT broadcast receiver and the AudioController;
 * deinit tears them down and replays any deferred INIT. Other components reach the service through
 * static helpers whose intents are handled in onStartCommand, and through the shared SipBinder.
 */
package my.cybelix.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.jalvatra.audio.AudioController;
import com.jalvatra.pjsipwrapper.PJSIPAudio;
import com.jalvatra.util.Log;

import my.cybelix.Main;
import my.cybelix.MainBackground;
import my.cybelix.R;
import my.cybelix.service.sip.PJSIPException;
import my.cybelix.service.sip.PJSIPInitException;
import my.cybelix.service.sip.PJSIPManager;
import my.cybelix.service.sip.SipBinder;
import my.cybelix.util.NotificationHelper;

public class SipService extends Service {

    // Actions
    static final String DEINIT_ACTION = SipService.class.getName()
            + ".SERVICE_DEINIT";

    private static final String SHOW_NOTIFICATION_ACTION = SipService.class.getName() + ".SHOW_NOTIFICATION";

    /**
     * This action is a plain string, not class-qualified like the other two.
     * setStartMainBackgroundAction and onStartCommand must agree on it.
     */
    private static final String START_MAIN_BACKGROUND_ACTION = "start_main_background";

    /**
     * Overwrites any action already set on the intent, which makes onStartCommand take the
     * MainBackground branch instead of scheduling init.
     */
    public static void setStartMainBackgroundAction(Intent intent) {
        intent.setAction(START_MAIN_BACKGROUND_ACTION);
    }

    /**
     * onBind returns this single instance to every client.
     */
    private final SipBinder binder = new SipBinder();

    /**
     * Carries every INIT, DEINIT and FINISH request as well as the status broadcasts. Its message
     * queue is the scheduling state that the schedule methods inspect.
     */
    private Handler handler = new ServiceHandler(this);

    /**
     * Non-null only while registered for DEINIT_ACTION. init registers it at most once, and deinit
     * unregisters and clears it.
     */
    BroadcastReceiver stopReceiver;

    /**
     * Created on the first init and kept across deinit, which only stops it. Later inits restart
     * this same instance.
     */
    AudioController phoneCore;

    /**
     * Set when INIT is requested while a DEINIT is queued. deinit consumes it to schedule the
     * deferred INIT, and scheduleDeinit clears it.
     */
    private boolean initPending;

    /**
     * Builds the broadcast asking the service to deinit after a delay.
     *
     * @param resume
     *            if true, the "finish" extra is set as well
     */
    public static Intent createDeinitIntent(boolean resume) {
        final Intent intent = new Intent(DEINIT_ACTION);
        // The delay is fixed at 2000 whatever resume is; only the finish extra depends on the
        // argument.
        intent.putExtra("delay", 2000);
        if (resume) {
            intent.putExtra("finish", true);
        }
        return intent;
    }

    public static void showNotification(Context context,
                                        int iconResId,
                                        String caption,
                                        String text,
                                        String tickerCaption,
                                        String activityForClickClassName,
                                        Bundle activityForClickExtras) {
        // This is an explicit intent to the service, so the request lands in onStartCommand's
        // SHOW_NOTIFICATION branch. startService also starts the service if it is not running.
        final Intent intent = new Intent(context, SipService.class);
        intent.setAction(SHOW_NOTIFICATION_ACTION);
        intent.putExtra("icon_res_id", iconResId);
        if (caption != null) {
            intent.putExtra("title", caption);
        }
        if (text != null) {
            intent.putExtra("text", text);
        }
        if (tickerCaption != null) {
            intent.putExtra("ticker_text", tickerCaption);
        }
        // The service resolves this name with Class.forName. Without it that lookup throws, and
        // the notification is only logged, never shown.
        if (activityForClickClassName != null) {
            intent.putExtra("activity", activityForClickClassName);
        }
        // Clear-top is always set, whatever the caller passes.
        intent.putExtra("activity_flags",
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (activityForClickExtras != null) {
            intent.putExtra("activity_extras", activityForClickExtras);
        }
        context.startService(intent);
    }

    private NotificationHelper notificationHelper;

    @Override
    public void onCreate() {
        Log.i("SipService: onCreate pid: " + android.os.Process.myPid());
        super.onCreate();
        notificationHelper = new NotificationHelper(this);
        final String appName = getString(R.string.app_name);
        // Shows the inactive-icon notification at once, before the SIP stack is up. onDestroy
        // calls hideNotification on this helper without a null check.
        notificationHelper.showNotification(
                R.drawable.notification_icon_inactive,
                appName,
                "",
                null,
                Main.class, 0, null);
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Replaces the process-wide default uncaught-exception handler with a CrashReporter, which
        // is given the service and the previous handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this, defaultHandler));
        scheduleInit();
    }

    // handler messages: 1 - INIT, 2 - DEINIT, 3 - FINISH
    private synchronized void scheduleInit() {
        Log.d("SipService scheduling INIT");
        // A new INIT supersedes a queued FINISH, so the service is not finished right after being
        // asked to start.
        if (handler.hasMessages(3)) {
            Log.d("SipService removed FINISH requests");
            handler.removeMessages(3);
        }

        // When a DEINIT is still queued, INIT is deferred instead of queued. deinit sees
        // initPending and calls back here once it has run. Example: scheduleDeinit(2000, false)
        // followed by a start request one second later leaves only the DEINIT queued, and INIT
        // follows when the DEINIT executes.
        if (handler.hasMessages(2)) {
            initPending = true;
            Log.d("SipService INIT will be scheduled after pending DEINIT will be finished");
        } else {
            handler.sendEmptyMessage(1);
            Log.d("SipService scheduled INIT");
        }
    }

    final synchronized void scheduleDeinit(final int delay, final boolean finish) {
        Log.d("SipService scheduling DEINIT - delay:" + delay);
        // A deinit request cancels any init that was deferred earlier.
        initPending = false;
        // Only one DEINIT is queued at a time, and a second call keeps the first call's delay and
        // finish flag. Example: scheduleDeinit(2000, true) then scheduleDeinit(0, false) still
        // deinits after 2000 ms with finish set.
        if (!handler.hasMessages(2)) {
            final Message message = handler
                    .obtainMessage(2);
            // The finish flag travels in arg1 as 1 or 0.
            message.arg1 = finish ? 1 : 0;
            handler.sendMessageDelayed(message, delay);
            Log.d("SipService scheduled DEINIT with finish: " + finish);
        } else {
            Log.w("SipService DEINIT already scheduled");
        }
    }

    final synchronized void scheduleFinish() {
        Log.d("SipService scheduling FINISH");
        // ignore finish if we have pending init requests
        if (!handler.hasMessages(1)) {
            handler.sendEmptyMessage(3);
            Log.d("SipService scheduled finish");
        } else {
            Log.d("SipService FINISH not scheduled because of pending INIT");
        }
    }

    /**
     * Delegates to the static PJSIPManager state, so the result reflects the stack, not this
     * service instance.
     */
    final synchronized boolean isInited() {
        return PJSIPManager.isInited();
    }

    /**
     * This method is static and takes the service explicitly. Repeated calls do no harm: when the
     * stack is already up, it only posts SERVICE_ALREADY_INITED.
     */
    static void init(SipService service) {
        Log.v("SipService: Initializing...");
        // The context is set on every call, even when the stack is already inited.
        PJSIPManager.setContext(service);
        try {
            if (!service.isInited()) {
                // Registration happens only when no receiver is held, so a repeated init does not
                // register twice.
                if (service.stopReceiver == null) {
                    try {
                        final IntentFilter filter = new IntentFilter();
                        filter.addAction(DEINIT_ACTION);
                        service.stopReceiver = new DeinitReceiver(service);
                        // From API 33 the receiver is registered as not exported, so broadcasts
                        // from other apps do not reach it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            service.registerReceiver(service.stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            service.registerReceiver(service.stopReceiver, filter);
                        }
                    } catch (Exception ex) {
                        Log.e("SipService error while registering receiver");
                        // A failed registration leaves the field null so the next init tries
                        // again. Init continues without the receiver.
                        service.stopReceiver = null;
                    }
                }
                System.gc();
                PJSIPManager.init();
                // The AudioController is created once and started on every init. deinit stops it
                // but keeps the reference.
                if (service.phoneCore == null) {
                    service.phoneCore = new AudioController(service);
                }
                service.phoneCore.start();
                Log.i("SipService: Initialized");
                service.logMemoryInfo();
                // The status is posted to the handler, so listeners receive it after init has
                // returned.
                service.postStatusBroadcast("my.cybelix.SERVICE_INITED");
            } else {
                Log.w("SipService: Already inited");
                service.postStatusBroadcast("my.cybelix.SERVICE_ALREADY_INITED");
            }
        } catch (PJSIPInitException ex) {
            Log.e(ex);
            service.logMemoryInfo();
        } catch (PJSIPException ex) {
            Log.e(ex);
        }
        Log.v("SipService: Initializing - finished");
    }

    @Override
    public void onDestroy() {
        Log.v("SipService: onDestroy");
        // Runs deinit directly instead of through the handler queue, and does so before the
        // notification is removed.
        deinit();
        notificationHelper.hideNotification();
        super.onDestroy();
        Log.v("SipService: onDestroy finished");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.v("SipService: onBind: " + intent);
        // Every intent gets the same binder. onUnbind defers to the default, which returns false,
        // so onRebind is not requested.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v("SipService: onUnbind: " + intent);
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.v("SipService: onStartCommand: " + intent);
            boolean handled = false;
            // A null intent falls through to scheduleInit; the system delivers one when it
            // restarts a sticky service.
            if (intent != null) {
                final String action = intent.getAction();
                if (START_MAIN_BACKGROUND_ACTION.equals(action)) {
                    Log.d("SipService start MainBackground activity");
                    try {
                        final Intent activityIntent = new Intent(this, MainBackground.class);
                        // Starting an activity from a service context needs
                        // FLAG_ACTIVITY_NEW_TASK. Errors are logged, and the request still counts
                        // as handled, so no init is scheduled.
                        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(activityIntent);
                    } catch (Exception ex) {
                        Log.w("SipService error starting activity: " + ex);
                        ex.printStackTrace();
                    }
                    handled = true;
                } else if (SHOW_NOTIFICATION_ACTION.equals(action)) {
                    // The request is marked handled before the work, so a failure below never
                    // falls back to scheduling init.
                    handled = true;
                    try {
                        final int iconResId = intent.getIntExtra("icon_res_id", R.drawable.notification_icon_inactive);
                        final String title = intent.getStringExtra("title");
                        final String text = intent.getStringExtra("text");
                        final String tickerText = intent.getStringExtra("ticker_text");
                        final String activityClassName = intent.getStringExtra("activity");
                        // Throws if the class name is missing or unknown; the Throwable catch
                        // below turns that into a log line.
                        final Class<?> activity = Class.forName(activityClassName);
                        final int activityFlags = intent.getIntExtra("activity_flags", 0);
                        final Bundle activityExtras = intent.getBundleExtra("activity_extras");
                        notificationHelper.showNotification(iconResId,
                                title,
                                text,
                                tickerText,
                                activity,
                                activityFlags,
                                activityExtras);
                    } catch (Throwable ex) {
                        Log.e("SipService show notification error: " + ex, ex);
                    }
                }
            }
            // Any intent other than the two actions above, including one with no action, counts as
            // a start request.
            if (!handled) {
                scheduleInit();
            }
        } catch (Exception ex) {
            Log.e("SipService: onStartCommand error: " + ex);
        }

        // START_STICKY asks the system to recreate the service after it is killed. That restart
        // comes back here with a null intent and triggers init again.
        return Service.START_STICKY;
    }

    /**
     * Every exception is caught and logged, so a failed teardown is invisible to callers. A
     * deferred INIT is replayed only if no exception occurs before that step.
     */
    final void deinit() {
        try {
            Log.d("SipService deiniting...");
            // All teardown is skipped when the stack is not up, but a deferred INIT below is still
            // replayed.
            if (isInited()) {
                // Audio is released first, before the receiver, the AudioController and the SIP
                // stack are shut down.
                PJSIPAudio.release();
                if (stopReceiver != null) {
                    try {
                        unregisterReceiver(stopReceiver);
                    } catch (Exception ex) {
                        Log.e("SipService error while unregistering receiver");
                    }
                    // The field is cleared even if unregistering failed, so the next init
                    // registers a fresh receiver.
                    stopReceiver = null;
                }
                Log.v("SipService: Releasing...");
                if (phoneCore != null) {
                    // The AudioController is stopped but not nulled; the next init restarts this
                    // same instance.
                    phoneCore.stop();
                }
                try {
                    PJSIPManager.release();
                } catch (PJSIPException ex) {
                    Log.e(ex);
                }
                Log.v("SipService: Releasing - finished");
                Log.d("SipService deinited");
                System.gc();
            } else {
                Log.w("SipService deinit skipped - service not inited");
            }
            // Replays an INIT that scheduleInit deferred while a DEINIT was queued. The flag is
            // cleared first so the INIT is replayed only once.
            if (initPending) {
                Log.d("SipService scheduling waiting INIT");
                initPending = false;
                scheduleInit();
            }
        } catch (Exception ex) {
            Log.e("SipService: Error while deiniting:" + ex);
        }
    }

    /**
     * Uses three separate try blocks so a failure in one group of figures does not suppress the
     * others. The Debug.MemoryInfo values are PSS, private dirty and shared dirty in kilobytes;
     * the native heap figures are in bytes.
     */
    final void logMemoryInfo() {
        try {
            final Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);
            Log.v(String
                    .format("SipService Memory Dalvik: %d/%d/%d", memoryInfo.dalvikPss,
                            memoryInfo.dalvikPrivateDirty,
                            memoryInfo.dalvikSharedDirty));
            Log.v(String
                    .format("SipService Memory Native: %d/%d/%d", memoryInfo.nativePss,
                            memoryInfo.nativePrivateDirty,
                            memoryInfo.nativeSharedDirty));
            Log.v(String
                    .format("SipService Memory Other: %d/%d/%d", memoryInfo.otherPss,
                            memoryInfo.otherPrivateDirty,
                            memoryInfo.otherSharedDirty));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            Log.v("SipService Memory availMem " + memoryInfo.availMem);
            Log.v("SipService Memory lowMemory " + memoryInfo.lowMemory);
            Log.v("SipService Memory threshold " + memoryInfo.threshold);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            Log.v("SipService Memory native heap allocated size: "
                    + Debug.getNativeHeapAllocatedSize());
            Log.v("SipService Memory native heap free size: "
                    + Debug.getNativeHeapFreeSize());
            Log.v("SipService Memory native heap size: "
                    + Debug.getNativeHeapSize());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void postStatusBroadcast(String status) {
        // Posting defers the broadcast until the handler processes it, instead of sending it
        // inline.
        handler.post(new ActionBroadcaster(this, status));
    }

}
