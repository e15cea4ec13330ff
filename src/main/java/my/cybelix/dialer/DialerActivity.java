/*
 * Dialer screen that dials from the dialpad or the call key, opens account, callback, rate and
 * settings screens from its menu, and reflects SIP registration state. A call intent stores its
 * decoded number in pendingNumber and queues handler message 7, right away if registered and again
 * on every SIP event 200. Events of 400 and above post an error dialog, while a 200 dismisses the
 * shared one. Voice-message counts arriving through onSipMessage or onSipStatus are shown in a
 * single dialog, which each new one replaces.
 */
package my.cybelix.dialer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jalvatra.util.Log;

import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.dialog.DialogHost;
import my.cybelix.dialer.widget.Dialpad;
import my.cybelix.dialer.widget.StatusBar;
import my.cybelix.guide.TopicViewerActivity;
import my.cybelix.session.account.Account;
import my.cybelix.session.account.AccountListener;
import my.cybelix.settings.AppSettings;
import my.cybelix.settings.SettingsActivity;
import my.cybelix.util.IntentActions;

public class DialerActivity extends BaseDialerActivity implements DialogHost {

    /** Message queue processor */
    Handler handler = new DialerHandler(this);

    /**
     * Decoded number from the last call intent; it is kept even while not registered.
     */
    String pendingNumber;

    /**
     * Static, so one error dialog is shared by all instances and can outlive an activity;
     * onSipEvent clears it on a 200.
     */
    static AlertDialog registrationErrorDialog;

    /**
     * At most one exists at a time, because showNewMessagesDialog cancels the previous dialog
     * before creating the next.
     */
    AlertDialog newMessagesDialog;

    /** User interface */
    StatusBar statusBar;

    Dialpad dialpad;

    /** Using delegate for dialpad service */
    private DialpadButtonListener dialpadListener = new DialpadButtonListener(this, (byte) 0);

    /** Using delegate for user profile service */
    private AccountListener localListener = new DialerListener(this);

    /** Current user profile **/
    private Account voiceMessages;

    private final DialerXmppAdapter messageListener = new DialerXmppAdapter(this, (byte) 0);
    
    /**
     * Added to the calls manager in onCreate and removed in onDestroy. The pair must stay matched,
     * or the manager keeps a reference to a destroyed activity.
     */
    private com.jalvatra.sip.SipCallsManagerListener sipListener = new RegistrationSipListener(this, (byte) 0);

    // Callbacks
    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        // Find UI
        statusBar = (StatusBar) findViewById(R.id.dialpad_status_bar);
        dialpad = (Dialpad) findViewById(R.id.dialer_dialpad);

        // Register Dialpad listener
        dialpad.setListener(dialpadListener);

        voiceMessages = VippieApplication.getDataManager().getAccount();
        VippieApplication.getSipManager().getCallsManager().addListener(sipListener);
        // The launching intent is handled here; later intents reach onNewIntent, which handles
        // them the same way.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Handle intent
        handleIntent(newIntent);
    }

    private void handleIntent(Intent newIntent) {
        String action = newIntent.getAction();
        Uri uri = newIntent.getData();

        // Only call actions that carry data are handled. The number is percent-decoded from the
        // URI string; for example, %2B becomes +.
        if (IntentActions.isCallAction(action) && uri != null) {
            pendingNumber = Uri.decode(uri.toString());
            // When not registered, the number is only stored; a later SIP event 200 queues the
            // message.
            if (VippieApplication.getSipManager().isRegistered()) {
                triggerVoiceCheck();
            }
        }
    }

    private void triggerVoiceCheck() {
        // Removing before sending merges the triggers from handleIntent and onSipEvent into one
        // pending message 7.
        handler.removeMessages(7);
        handler.sendEmptyMessage(7);
    }

    /**
     * Called when dialer activity has gained focus.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hideKeyboard();
        // The status refresh is posted through handler rather than run directly.
        postStatusRefresh();
        AppSettings settings = VippieApplication.getSettings();
        dialpad.setVibrateEnabled(settings.isVibrationEnabled());
        dialpad.setSoundEnabled(settings.isKeyTonesEnabled());
    }

    /**
     * Form activity is no longer relevant to user interaction
     */
    @Override
    protected void onPause() {
        super.onPause();
        VippieApplication.getXmppService();
        dialpad.pause();
        hideKeyboard();
    }

    /**
     * Hides the keyboard if it is present on screen.
     */
    private void hideKeyboard() {
        // A null window token leaves nothing to hide from, so the input-method call is skipped.
        IBinder token = dialpad.getBinder();
        if (token != null) {
            InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imManager.hideSoftInputFromWindow(token, 0);
        }
    }

    private void postStatusRefresh() {
        handler.post(new RegistrationStatusUpdater(this));
    }

    /**
     * Dials the configured voice mail number, or reports that none is set.
     */
    void callVoicemail() {
        // The voice number must be non-null, since its length is read. An empty string gets a
        // toast instead of a dial.
        String number = VippieApplication.getSettings().getVoiceNumber();
        if (number.length() == 0) {
            Toast.makeText(this, R.string.empty_voice_number_error, Toast.LENGTH_LONG).show();
        } else {
            // The number is placed on the dialpad before dialing, so the screen shows what is
            // being called.
            dialpad.setNumber(number);
            dial(number);
        }
    }

    @Override
    protected void onDestroy() {
        dialpadListener = null;
        // Dismisses an open voice-message dialog so it does not outlive the window.
        if (newMessagesDialog != null) {
            newMessagesDialog.dismiss();
        }
        if (voiceMessages != null) {
            voiceMessages = null;
        }
        VippieApplication.getSipManager().getCallsManager().removeListener(sipListener);
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_CALL:
                // The hardware call key dials whatever is on the dialpad and consumes the event.
                dial(dialpad.getNumber());
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected final boolean isMenuKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_CALL:
                return true;
            default:
                return super.isMenuKey(keyCode);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.dialer, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Defaults to handled for the items listed here; other ids go to the superclass.
        boolean retVal = true;
        switch (item.getItemId()) {
            case R.id.messages_account_details:
                intent = new Intent(this, TopicViewerActivity.class);
                intent.putExtra("EXTRA_TITLE", getText(R.string.menu_account_details));
                intent.putExtra("EXTRA_URL", "https://portal.example/account/summary.do");
                intent.putExtra("EXTRA_AUTHENTICATION", 1);
                startActivity(intent);
                break;

            case R.id.dialer_menu_callback:
                startActivity(new Intent(this, CallbackActivity.class));
                break;

            case R.id.dialer_menu_checkrate:
                startActivity(new Intent(this, CheckrateActivity.class));
                break;

            case R.id.dialer_menu_preferences:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    protected final void onSessionStart() {
    }

    @Override
    protected final void onSessionStop() {
        super.onSessionStop();
        // Message 8 carries a string resource id in arg1 for the handler.
        Message msg = handler.obtainMessage(8, R.string.account_not_registered, 0);
        handler.sendMessage(msg);
    }

    @Override
    protected final void onSessionReady() {
        super.onSessionReady();
        postStatusRefresh();
    }

    @Override
    protected final void onSipEvent(int event, int seq) {
        super.onSipEvent(event, seq);
        postStatusRefresh();
        // Codes of 400 and above get an error dialog; only exactly 200 dismisses it and re-queues
        // message 7.
        if (event >= 400) {
            handler.post(new RegistrationErrorDialog(this, false, event));
        }
        else if (event == 200) {
            if (registrationErrorDialog != null) {
                // dismiss may throw if the dialog's window is already gone; the failure is logged
                // and the reference is still cleared.
                try {
                    registrationErrorDialog.dismiss();
                } catch (Exception e) {
                    Log.w("Error while dismissing registration error dialog: " + e);
                }
                registrationErrorDialog = null;
            }
            triggerVoiceCheck();

            if (voiceMessages != null) {
                VippieApplication.getSettings().getUserName();
                VippieApplication.getSettings().getPassword();
            }
        }
    }

    @Override
    protected final void onSipStatus(int code, int duration) {
        super.onSipStatus(code, duration);
        showNewMessagesDialog(code);
    }

    @Override
    protected final void onSipMessage(com.jalvatra.sip.IMwiManager message) {
        super.onSipMessage(message);
        int messages = message.getNewMessageCount();
        // Shown only for unread notices with at least one new message.
        if (messages > 0 && !message.isRead()) {
            showNewMessagesDialog(messages);
        }
    }

    @Override
    protected final void onSessionEnd() {
        super.onSessionEnd();

        // Cancels rather than dismisses, so any cancel listener on the dialog runs.
        if (newMessagesDialog != null) {
            newMessagesDialog.cancel();
        }
    }

    private void showNewMessagesDialog(int count) {
        // Replacing the previous dialog keeps at most one on screen; the count is formatted into
        // the voice-message string.
        if (newMessagesDialog != null) {
            newMessagesDialog.cancel();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.new_messages_title);
        builder.setMessage(String.format(getString(R.string.new_messages_voice_msg), count));
        builder.setPositiveButton(R.string.new_messages_voice_btn, new DialerDialogListener(this));
        builder.setNegativeButton(R.string.button_cancel, new UnregisterClickListener(this));
        newMessagesDialog = builder.create();
        newMessagesDialog.show();
    }

}
