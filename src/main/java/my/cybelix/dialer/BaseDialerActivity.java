/*
 * Base for dialer screens. It listens for SIP registration events from onCreate until onDestroy,
 * and for MWI events only while the screen is in front. onNewIntent sets get-number mode from each
 * intent's action, and the launch intent counts too. dial either hands the parsed number to
 * VippieApplication.handleNumber or, in get-number mode, sends it back to CallingActivity, whose
 * onNewIntent performs the transfer. The session and SIP hooks at the end are empty and exist for
 * subclasses to override.
 */
package my.cybelix.dialer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import my.cybelix.R;
import my.cybelix.VippieActivity;
import my.cybelix.VippieApplication;

public class BaseDialerActivity extends VippieActivity {

  private com.jalvatra.sip.ISipManager sipService;
  /**
   * Set from the action in onNewIntent and cleared by dial after it returns a number.
   */
  private boolean getNumberMode;

  private com.jalvatra.sip.SipListener registrationListener = new BaseDialerEventForwarder(this);
  private com.jalvatra.sip.MwiListener callsListener = new BaseDialerCallbackForwarder(this);

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.dialer);

    sipService = VippieApplication.getSipManager();
    sipService.addListener(registrationListener);

    // The launch intent takes the same path as later intents, so a dialer started with
    // ACTION_GET_NUMBER begins in get-number mode.
    onNewIntent(getIntent());
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Paired with removeListener in onPause, so these callbacks reach this screen only while it is
    // in front.
    sipService.getMwiManager().addListener(callsListener);
  }

  @Override
  protected void onPause() {
    super.onPause();
    sipService.getMwiManager().removeListener(callsListener);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    sipService.removeListener(registrationListener);
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    boolean handled;
    // Back returns false without calling super, so this class does not handle it. Menu is
    // swallowed on key down and acted on in onKeyUp.
    if (isMenuKey(keyCode)) {
      handled = true;
    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
      handled = false;
    } else {
      handled = super.onKeyDown(keyCode, event);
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

  /**
   * Protected so subclasses can treat other key codes as menu keys; here only KEYCODE_MENU counts.
   */
  protected boolean isMenuKey(final int keyCode) {
    boolean handled;
    switch (keyCode) {
      case KeyEvent.KEYCODE_MENU:
        handled = true;
        break;
      default:
        handled = false;
        break;
    }
    return handled;
  }

  @Override
  protected void onNewIntent(final Intent intent) {
    super.onNewIntent(intent);
    // An intent with a null action leaves the mode unchanged. Any other non-null action, such as
    // ACTION_VIEW, switches get-number mode off.
    if (intent.getAction() != null) {
      getNumberMode = false;
      if (intent.getAction().equals("ACTION_GET_NUMBER")) {
        Log.i("Dialer.onNewIntent: GetNumberMode = true");
        getNumberMode = true;
      }
    }
  }

  protected final boolean isRegistered() {
    return sipService.isRegistered();
  }

  /**
   * Reports the SIP manager's isRegistering state.
   */
  protected final boolean isConnected() {
    return sipService.isRegistering();
  }

  protected final void dial(final String number) {
    if (!getNumberMode) {
      String uriString = number;
      if (SipUri.isSipUri(number)) {
        uriString = "" + number;
      }
      Uri uri = Uri.parse(uriString);
      // When Uri.parse gives null, nothing is dialed.
      if (uri != null) {
        VippieApplication.handleNumber(this, uri, 1);
      }
    } else {
      Log.i("DialerActivity: returnNumber: " + number);
      // The mode is cleared first, so the next dial places a real call unless a new
      // ACTION_GET_NUMBER intent arrives.
      getNumberMode = false;
      final Intent intent = new Intent(this, CallingActivity.class);
      intent.setAction("ACTION_GET_NUMBER");
      // A null or empty number is sent without the NUMBER extra, and BaseCallingActivity then
      // skips the transfer.
      if (number != null && number.length() > 0) {
        intent.putExtra("NUMBER", number);
      }
      // REORDER_TO_FRONT brings an existing CallingActivity to the front, so it receives this
      // intent through onNewIntent.
      intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intent);
    }
  }

  /**
   * Empty hooks; subclasses override the ones they need.
   */
  protected void onSessionStart() {}

  protected void onSessionStop() {}

  protected void onSessionReady() {}

  protected void onSipEvent(final int type, final int code) {}

  protected void onSipStatus(final int code, final int retryIn) {}

  protected void onSipMessage(final com.jalvatra.sip.IMwiManager message) {}

  protected void onSessionEnd() {}

  public void nop(final View v) {}
}
