/*
 * Shows the caller for a ringing call with accept and reject buttons, and takes headset button
 * presses while open. The call shown is the base class's current call at creation, and it follows
 * later active-call changes; the window closes itself once that call ends. Static flags let other
 * code in the package see whether the dialog exists and whether it is in the foreground.
 */
package my.cybelix.dialer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.jalvatra.util.Log;

import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.sip.KeyEventListener;
import my.cybelix.sip.MediaButtonReceiver;
import my.cybelix.widget.Button;

/**
 * Dialog shown for an incoming call.
 */
public class IncomingCallDialog extends BaseCallingActivity {

    // Class fields below
    private static boolean isInForeground;

    /**
     * True from onCreate until the shown call ends or the activity is destroyed; static and shared
     * across instances.
     */
    static boolean isVisible;

    Button acceptButton;

    Button endCallButton;

    private TextView numberView;

    private MediaButtonReceiver mediaButtonReceiver;
    /**
     * Bound to the receiver for the dialog's whole lifetime, not just while resumed.
     */
    private KeyEventListener mediaListener = new HeadsetKeyListener(this);
    /**
     * The call whose end closes this dialog; set by onActiveCallChanged.
     */
    private com.jalvatra.sip.Call currentCall;

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);

        isVisible = true; // This dialog is currently opened.
        setContentView(R.layout.incoming_call_dialog);
        // Full width and content height, so the activity appears as a strip rather than a full
        // screen.
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        // Reference UI and register UI listeners
        acceptButton = (Button) findViewById(R.id.btn_calling_accept);
        endCallButton = (Button) findViewById(R.id.btn_calling_endcall);

        // Reference display fields
        numberView = (TextView) findViewById(R.id.incoming_call_dialog_number);

        // Assign OnClick event handlers.
        acceptButton.setOnClickListener(new IncomingCallAcceptListener(this));
        endCallButton.setOnClickListener(new IncomingCallRejectListener(this));

        // initialize receiver
        if (mediaButtonReceiver == null) {
            mediaButtonReceiver = new MediaButtonReceiver();
            mediaButtonReceiver.useHeadsetHook();
        }
        // bind listener and register for headset button events while app has
        // focus
        mediaButtonReceiver.setListener(mediaListener);
        // Registered once here rather than on each resume; finish or onDestroy undo it.
        mediaButtonReceiver.register(this);

        // Called directly to seed currentCall and the caller text, because no change event arrives
        // for a call that is already active.
        onActiveCallChanged(getCurrentCall());
    }

    @Override
    protected void onResume() {
        Log.v("IncomingCallDialog onResume");
        super.onResume();
        isInForeground = true;
    }

    @Override
    protected void onPause() {
        Log.v("IncomingCallDialog onPause");
        super.onPause();
        isInForeground = false;
    }

    /**
     * A finished dialog takes no more headset keys, so the next press reaches the calling screen.
     */
    @Override
    public void finish() {
        // Nulling the field after unregistering keeps onDestroy from unregistering the same
        // receiver a second time.
        if (mediaButtonReceiver != null) {
            mediaButtonReceiver.unregister(this);
            mediaButtonReceiver = null;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        Log.v("IncomingCallDialog onDestroy");
        isVisible = false;

        // unregister listener for receiving headset button events
        if (mediaButtonReceiver != null) {
            mediaButtonReceiver.setListener(null);
            mediaButtonReceiver.unregister(this);
        }

        // Listeners are cleared before the fields, so the buttons hold no reference back to this
        // activity.
        acceptButton.setOnClickListener(null);
        endCallButton.setOnClickListener(null);

        acceptButton = null;
        endCallButton = null;

        numberView = null;

        currentCall = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home and Back are consumed, so neither key closes the dialog.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                return true;
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected final void onActiveCallChanged(com.jalvatra.sip.Call call) {
        super.onActiveCallChanged(call);
        currentCall = call;
        // A null call still updates currentCall but leaves the last caller text in place.
        if (call != null) {
            numberView.setText(VippieApplication.getContactNameForUri(call.getRemoteUri()));
        }
    }

    @Override
    protected final void onCallEnded(com.jalvatra.sip.Call call) {
        super.onCallEnded(call);
        // Ends of other calls are ignored; only the shown call closes the dialog.
        if (currentCall == call) {
            Log.v("IncomingCallDialog onCallEnded");
            isVisible = false; // exit when current call closed.
            finish();
        }
    }

    protected final void openCallingScreen() {
        Intent intent = new Intent(this, CallingActivity.class);
        // REORDER_TO_FRONT brings an existing calling screen in the task forward instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

}
