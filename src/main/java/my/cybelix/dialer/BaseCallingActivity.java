/*
 * Base for in-call screens. onCreate keeps the screen on, takes a wake lock, disables the keyguard
 * and fetches the calls manager. If no call exists, it finishes and brings Main forward; otherwise
 * it registers the call listener and shows the call notification. onResume and onPause switch the
 * proximity sensor on and off, and onDestroy releases the locks and listener and clears every SIP
 * reference. A transfer runs in two steps: requestTransfer remembers the active call and opens the
 * dialer, and the number comes back through onNewIntent. The on* hooks only log, and subclasses
 * override them.
 */
package my.cybelix.dialer;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import my.cybelix.Main;
import my.cybelix.VippieActivity;
import my.cybelix.VippieApplication;
import my.cybelix.util.NotificationHelper;

public abstract class BaseCallingActivity extends VippieActivity {

  private PowerManager.WakeLock wakeLock;
  private KeyguardManager.KeyguardLock keyguardLock;

  private com.jalvatra.sip.ICallsManager sipManager;
  private com.jalvatra.sip.IAudioManager callState;
  /**
   * Holds the call saved by requestTransfer until onNewIntent uses it or clears it.
   */
  private com.jalvatra.sip.Call pendingTransferCall;

  protected ProximitySensor callAdapter;

  /**
   * Events from the calls manager arrive here and are handed on to the protected on* hooks.
   */
  private com.jalvatra.sip.SipCallsManagerListener callsListener = new CallingEventForwarder(this);

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    Log.v("Calling.onCreate()");
    super.onCreate(savedInstanceState);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // Acquired at most once per instance; onDestroy releases it and sets the field back to null.
    if (wakeLock == null) {
      Log.i("Calling: Enable WakeLock");
      PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
      // FULL_WAKE_LOCK keeps the screen bright, and ACQUIRE_CAUSES_WAKEUP turns the screen on as
      // soon as the lock is acquired.
      wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Vippie");
      wakeLock.acquire();
    }

    KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
    // The keyguard stays disabled for the whole life of the activity and is re-enabled in
    // onDestroy.
    keyguardLock = km.newKeyguardLock("Vippie");
    keyguardLock.disableKeyguard();

    callAdapter = new ProximitySensor(this);

    com.jalvatra.sip.ISipManager sipService = VippieApplication.getSipManager();
    try {
      // A failure here is only logged, and startup continues with getCallsManager().
      sipService.refreshState();
    } catch (Exception e) {
      Log.e(e);
    }

    sipManager = sipService.getCallsManager();

    // With no calls, the screen closes and Main is reordered to the front with ACTION_RESTORE. On
    // this path neither the listener nor callState is set up.
    if (sipManager.getCallsCount() == 0) {
      finish();
      startActivity(new Intent(this, Main.class).setAction("ACTION_RESTORE").addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    } else {
      sipManager.addListener(callsListener);
      callState = sipService.getAudioManager();

      // The call notification is given -1L and the active call's remote URI, which is null when no
      // call is active.
      if (sipManager.getCallsCount() > 0) {
        NotificationHelper.showCallNotification(VippieApplication.getAppContext(), -1L, getCurrentCallUri());
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // onPause always turns the sensor off, so each resume turns it on again if the call is an
    // outgoing one or is connected.
    com.jalvatra.sip.Call ce = getCurrentCall();
    // enabling proximity sensor based on call state
    if (ce != null && (ce.getType() == com.jalvatra.sip.Call.TYPE_OUTGOING || ce.getState() == com.jalvatra.sip.Call.STATE_CONNECTED)) {
      callAdapter.setEnabled(true);
    }
  }

  /**
   * Returns null when the calls manager reports no active call.
   */
  protected final Uri getCurrentCallUri() {
    Uri uri = null;
    com.jalvatra.sip.Call call = getCurrentCall();
    if (call != null) {
      uri = call.getRemoteUri();
    }
    return uri;
  }

  @Override
  protected void onPause() {
    super.onPause();
    callAdapter.setEnabled(false);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    Log.v("Calling.onDestroy()");

    if (wakeLock != null) {
      Log.i("Calling: Disable WakeLock");
      wakeLock.release();
      wakeLock = null;
    }

    if (keyguardLock != null) {
      keyguardLock.reenableKeyguard();
      keyguardLock = null;
    }

    // The notification is refreshed only when no calls remain; while a call is still up, the call
    // notification is left in place.
    if (sipManager.getCallsCount() == 0) {
      NotificationHelper.refreshNotification(VippieApplication.getAppContext());
    }

    // free event listener references
    sipManager.removeListener(callsListener);
    // Once the listener is removed, the references are dropped so the destroyed activity keeps no
    // hold on the SIP objects.
    callsListener = null;
    sipManager = null;
    callState = null;

    pendingTransferCall = null;

    super.onDestroy();
  }

  /**
   * Opens the dialer in get-number mode; the number it sends back is where the current call is
   * transferred.
   */
  protected final void requestTransfer() {
    // Stored before the dialer opens because the active call may change before the number comes
    // back.
    pendingTransferCall = getCurrentCall();
    startActivity(new Intent(this, DialerActivity.class).setAction("ACTION_GET_NUMBER"));
  }

  @Override
  protected void onNewIntent(final Intent intent) {
    // Only ACTION_GET_NUMBER intents, as sent by the dialer's dial in get-number mode, start a
    // transfer; every other intent goes straight to the superclass.
    if (intent.getAction() != null && intent.getAction().equals("ACTION_GET_NUMBER")) {
      String dialUri = intent.getStringExtra("NUMBER");
      Log.v("Calling.onNewIntent() Transfering Call to number: " + dialUri);

      // If the NUMBER extra is missing, as when the dialer returns an empty number, no transfer is
      // attempted.
      if (dialUri != null) {
        Uri uri = Uri.parse(dialUri);
        com.jalvatra.sip.Call call = pendingTransferCall;
        Log.i("Calling.transferCall: " + call + " to " + uri);
        try {
          sipManager.transferCall(call, uri);
        } catch (final com.jalvatra.sip.SipException e) {
          Log.e(e);
        }
      }
      // Cleared whether or not a transfer was tried, so a later number cannot transfer an old
      // call.
      pendingTransferCall = null;
    }
    super.onNewIntent(intent);
  }

  @Override
  public void onBackPressed() {
    // While any call exists, Back sends the task to the background instead of finishing, so the
    // call screen survives.
    if (sipManager.getCallsCount() <= 0) {
      finish();
    } else {
      moveTaskToBack(true);
    }
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    boolean handled;
    switch (keyCode) {
      // The volume keys adjust call audio through the audio manager, and its return value decides
      // whether the key is consumed.
      case KeyEvent.KEYCODE_VOLUME_UP:
        handled = callState.volumeUp();
        break;
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        handled = callState.volumeDown();
        break;
      default:
        // Menu is consumed on key down so that the matching key up in onKeyUp opens the options
        // menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
          handled = true;
        } else {
          handled = super.onKeyDown(keyCode, event);
        }
        break;
    }
    return handled;
  }

  @Override
  public boolean onKeyUp(final int keyCode, final KeyEvent event) {
    boolean handled;
    switch (keyCode) {
      case KeyEvent.KEYCODE_MENU:
        openOptionsMenu();
        handled = true;
        break;
      default:
        handled = super.onKeyUp(keyCode, event);
        break;
    }
    return handled;
  }

  protected final com.jalvatra.sip.ICallsManager getSipManager() {
    return sipManager;
  }

  protected final int getCallCount() {
    return sipManager.getCallsCount();
  }

  protected final com.jalvatra.sip.IAudioManager getSipSession() {
    return callState;
  }

  /**
   * This is the single source of the "current call" used for transfers, the URI and the proximity
   * check in onResume.
   */
  protected final com.jalvatra.sip.Call getCurrentCall() {
    return sipManager.getActiveCall();
  }

  protected final void answerCall(final com.jalvatra.sip.Call call) {
    try {
      // A failure to accept the call is only logged, and the caller sees no error.
      sipManager.getCallActions().acceptCall(call, true);
    } catch (Exception e) {
      Log.e(e);
    }
  }

  protected final void hangUpCall(final com.jalvatra.sip.Call call) {
    try {
      // A failure to end the call is only logged, in the same way as answerCall.
      sipManager.getCallActions().endCall(call);
    } catch (Exception e) {
      Log.e(e);
    }
  }

  protected void onOutgoingCall(final com.jalvatra.sip.Call call) {
    Log.i("SipCallsManagerListener.onOutgoingCall: " + call);
  }

  protected void onIncomingCall(final com.jalvatra.sip.Call call) {
    Log.i("SipCallsManagerListener.onIncomingCall: " + call);
  }

  protected void onCallRinging(final com.jalvatra.sip.Call call) {
    Log.i("SipCallsManagerListener.onCallRinging: " + call);
  }

  protected void onCallConfirmed(final com.jalvatra.sip.Call call) {
    Log.i("SipCallsManagerListener.onCallConfirmed: " + call);
    // A confirmed call turns the proximity sensor on at once, without waiting for the next
    // onResume.
    callAdapter.setEnabled(true);
  }

  protected void onCallEnded(final com.jalvatra.sip.Call call) {
    Log.i("SipCallsManagerListener.onCallEnded: " + call);
  }

  protected void onMediaStateChanged(final com.jalvatra.sip.Call call, final int mediaState) {
    Log.i("SipCallsManagerListener.onMediaStateChanged: " + call + " mediaState=" + mediaState);
  }

  protected void onCallDtmf(final com.jalvatra.sip.Call call, final String digits) {
    Log.i("SipCallsManagerListener.onCallDTMF: " + call + " digits=" + digits);
  }

  protected void onCallVideoMode(final com.jalvatra.sip.Call call, final int video) {
    Log.i("SipCallsManagerListener.onCallVideoMode: " + call + " video=" + video);
  }

  protected void onActiveCallChanged(final com.jalvatra.sip.Call newActiveCall) {
    Log.v("SipCallsManagerListener.onActiveCallChanged: " + newActiveCall);
  }

  protected void onCallTransfer(final com.jalvatra.sip.Call call, final Uri referToUri) {
    Log.v("SipCallsManagerListener.onCallTransfer: " + call + " to " + referToUri);
  }

  protected void onConferenceEnd(final com.jalvatra.sip.SipConference conference) {
    Log.v("SipCallsManagerListener.onConferenceEnd: " + conference);
  }

  /**
   * Ignores the view it receives; any click routed here has no effect.
   */
  public final void nop(final View v) {}
}
