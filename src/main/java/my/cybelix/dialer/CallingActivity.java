/*
 * Drives the in-call screen. SIP call callbacks inherited from the base class are mostly filtered
 * to the current call and turned into runnables posted to handler, which update the audio, video
 * and dialpad views through showCall and the toggles through updateCallButtons. Presses on the
 * bottom control bar arrive through onButtonUp after bindBar has looked up the bar's buttons, and
 * are forwarded to the SIP session or calls manager. A quality monitor thread runs from call
 * confirmation until a call ends or the activity is destroyed, and qualityTable maps a level index
 * to icon, description and hint resources. The keyguard stays disabled for the activity's
 * lifetime, and headset button events are taken only while the activity is resumed.
 */
package my.cybelix.dialer;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.dialer.widget.AudioContent;
import my.cybelix.dialer.widget.CallingControlBar;
import my.cybelix.dialer.widget.CallsList;
import my.cybelix.dialer.widget.Dialpad;
import my.cybelix.dialer.widget.DialpadContent;
import my.cybelix.dialer.widget.VideoContent;
import my.cybelix.settings.AppSettings;
import my.cybelix.sip.KeyEventListener;
import my.cybelix.sip.MediaButtonReceiver;
import my.cybelix.widget.Button;
import my.cybelix.widget.ControlBar;
import my.cybelix.widget.ControlBarConfig;
import my.cybelix.widget.GroupButton;
import my.cybelix.widget.ToggleButton;

public class CallingActivity extends BaseCallingActivity implements OnClickListener, ControlBarConfig {

    // Class fields below
    private static boolean isResumed;

    /**
     * True from onCreate until onDestroy. It is static and shared, so whichever instance ran
     * onCreate or onDestroy most recently decides its value.
     */
    static boolean isActive;

    /**
     * UI updates triggered by the SIP callbacks below are posted here rather than done inside the
     * callback. It also receives message 4 from sendCallEvent and message 5 from onClick.
     */
    Handler handler = new CallingHandler(this);

    /**
     * Handed to callsList in onCreate and dropped in onDestroy.
     */
    private CallingContentListener stateListener = new CallingContentListener(this, (byte) 0);

    private CallingControlBar controlBar;

    private CallsList callsList;

    AudioContent audioContent;
    VideoContent videoContent;

    DialpadContent dialpadContent;
    private Dialpad dialpad;
    /** Using delegate for dialpad service */
    private DigitEntryListener uiListener = new DigitEntryListener(this, (byte) 0);

    /**
     * Bottom-bar toggle whose checked state decides whether showCall shows the dialpad. It is
     * assigned only in bindBar, so it is null until the bar has been bound.
     */
    ToggleButton dialpadButton;
    /**
     * Hide button inside the dialpad content; showCall checks it whenever the dialpad is shown.
     */
    private ToggleButton dialpadToggle;

    /**
     * The end-call, more, mute, hold and speaker buttons are looked up in bindBar; onButtonUp
     * reads their state and updateCallButtons sets it.
     */
    private Button endCallButton;
    private Button moreButton;
    private ToggleButton muteButton;
    private ToggleButton holdButton;
    private ToggleButton speakerButton;
    private Button extraButton;

    ImageView fakeScreenLock;

    /**
     * Disabled in onCreate and re-enabled in onDestroy. The two calls must stay paired, or the
     * keyguard stays off after the screen closes.
     */
    private KeyguardManager.KeyguardLock keyguardLock2;

    ImageView qualityIndicator;

    TextView qualityDescription;

    private View qualityPanel;

    /**
     * Index sent with message 4 when the quality panel is clicked; it stays -1 until other code
     * sets it.
     */
    int pendingCallIndex = -1;

    /**
     * Tick listener handed to audioContent on every showCall.
     */
    private final CallTimeListener audioListener = new CallTimeListener(this, (byte) 0);

    /**
     * Table of call parameters for different quality levels.
     */
    static final int[][] qualityTable = {
            // threshold, icon, description, hint bubble
            {95, R.drawable.im_call_quality_good, R.string.call_quality_desc_good, R.drawable.hint_bubble_up_good},
            { 90, R.drawable.im_call_quality_intermediate, R.string.call_quality_desc_intermediate, R.drawable.hint_bubble_up_intermediate },
            { 50, R.drawable.im_call_quality_poor, R.string.call_quality_desc_slow, R.drawable.hint_bubble_up_poor }};

    /**
     * Wall-clock milliseconds of the last sendCallEvent, which getTimeSinceQualityEvent subtracts
     * from now. It stays 0 until the first sendCallEvent.
     */
    long callStartTime;

    /**
     * Guarded by the synchronized start and stop methods; null means no monitor thread is running.
     */
    private Thread qualityThread;
    /**
     * Created lazily on the first onResume and reused afterwards; it is registered on each resume
     * and unregistered on each pause.
     */
    private MediaButtonReceiver mediaButtonReceiver;
    /**
     * Attached to the receiver only between onResume and onPause.
     */
    private KeyEventListener mediaListener = new HeadsetButtonHandler(this);

    /**
     * Looks up the views, wires their listeners, disables the keyguard and registers a listener on
     * callAdapter. The first showCall happens in onStart, not here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("CallingActivity onCreate");
        isActive = true;
        setContentView(R.layout.calling);
        controlBar = (CallingControlBar) findViewById(R.id.calling_bottom_bar);
        // Hands this activity to the bar as its ControlBarConfig; bindBar and onButtonUp are the
        // callbacks that fill and serve the bar's buttons.
        controlBar.setConfig(this);

        // Reference UI and register UI listeners
        dialpadContent = (DialpadContent) findViewById(R.id.calling_content_dialpad);
        dialpad = dialpadContent.getDialpad();
        dialpadToggle = dialpadContent.getHideButton();
        dialpadToggle.setOnCheckedChangeListener(new SpeakerToggleListener(this, (byte) 0));
        dialpad.setListener(uiListener);

        callsList = (CallsList) findViewById(R.id.calling_calls_list);
        callsList.setListener(stateListener);

        audioContent = (AudioContent) findViewById(R.id.calling_content);
        videoContent = (VideoContent) findViewById(R.id.calling_content_video);

        qualityIndicator = (ImageView) findViewById(R.id.call_quality_indicator);
        qualityDescription = (TextView) findViewById(R.id.call_quality_description);

        // The description and panel are null-checked here before they get click handlers; onClick
        // tells the two apart by identity.
        if (qualityDescription != null) {
            qualityDescription.setOnClickListener(this);
        }

        qualityPanel = findViewById(R.id.call_quality_panel);

        if (qualityPanel != null) {
            qualityPanel.setOnClickListener(this);
        }

        // keep the keyguard disabled while the calling screen is shown
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        keyguardLock2 = keyguardManager.newKeyguardLock("CallingActivity");
        keyguardLock2.disableKeyguard();

        fakeScreenLock = (ImageView) findViewById(R.id.calling_fake_screen_lock);

        callAdapter.setListener(new ProximitySensorListener(this, (byte) 0));
    }

    /**
     * super is never called, so Back never leaves this screen. With the dialpad shown it returns
     * to the call view; otherwise it does nothing.
     */
    @Override
    public void onBackPressed() {
        // hides dialpad to go back to the main calling screen
        if (isDialpadVisible()) {
            resetDialpad();
        }
    }

    /**
     * Rebuilds the screen for the current call each time it becomes visible, keeping the dialpad
     * open if the bar toggle is checked. dialpadButton must already have been set by bindBar, or
     * this throws.
     */
    @Override
    protected void onStart() {
        super.onStart();
        showCall(getCurrentCall(), dialpadButton.isChecked());
        updateCallButtons(getCurrentCall());
    }

    /**
     * Re-reads the vibration and key-tone settings on each resume, so changes made in settings
     * apply when the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.v("CallingActivity onResume");
        isResumed = true;
        AppSettings settings = VippieApplication.getSettings();
        dialpad.setVibrateEnabled(settings.isVibrationEnabled());
        dialpad.setSoundEnabled(settings.isKeyTonesEnabled());

        // initialize receiver
        if (mediaButtonReceiver == null) {
            mediaButtonReceiver = new MediaButtonReceiver();
            mediaButtonReceiver.useHeadsetHook();
        }
        // bind listener and register for headset button events while app has
        // focus
        mediaButtonReceiver.setListener(mediaListener);
        mediaButtonReceiver.register(this);
    }

    @Override
    protected void onPause() {
        isResumed = false;
        // unregister for receiving headset button events
        if (mediaButtonReceiver != null) {
            mediaButtonReceiver.setListener(null);
            mediaButtonReceiver.unregister(this);
        }
        super.onPause();
    }

    /**
     * Three cases. A null call leaves the enabled state as it was and unchecks the button. A
     * connected call enables it and mirrors its hold state. An unconnected call disables it and
     * unchecks it. The early return keeps the connected case from falling through to the final
     * unchecking line.
     */
    final void updateHoldButton(com.jalvatra.sip.Call call) {
        if (call != null) {
            if (call.isConnected()) {
                holdButton.setEnabled(true);
                holdButton.setChecked(call.isOnHold());
                return;
            } else {
                holdButton.setEnabled(false);
            }
        }

        holdButton.setChecked(false);
    }

    /**
     * Refreshes the hold, speaker and mute toggles together. Speaker and mute come from the SIP
     * session, not from the call passed in.
     */
    final void updateCallButtons(com.jalvatra.sip.Call call) {
        updateHoldButton(call);
        speakerButton.setChecked(getSipSession().isSpeakerOn());
        muteButton.setChecked(getSipSession().isMuted());
    }

    /**
     * Drops view and listener references, detaches the bar's config, re-enables the keyguard
     * disabled in onCreate and stops the quality thread, all before the superclass tears down.
     */
    @Override
    protected void onDestroy() {
        isActive = false;
        // Clean-up references
        stateListener = null;
        uiListener = null;
        controlBar.setConfig(null);
        controlBar = null;
        audioContent = null;
        videoContent = null;
        dialpadContent = null;
        dialpad = null;
        dialpadButton = null;
        endCallButton = null;
        moreButton = null;
        muteButton = null;
        holdButton = null;
        extraButton = null;
        keyguardLock2.reenableKeyguard();
        if (VippieApplication.getDataManager().getAccount() != null) {
            VippieApplication.getSettings().getUserName();
            VippieApplication.getSettings().getPassword();
        }
        // Without this, a monitor started by onCallConfirmed would outlive the activity if no
        // onCallEnded arrived first.
        stopQualityMonitor();
        super.onDestroy();
    }

    @Override
    public final int getLayoutId() {
        return 0;
    }

    @Override
    public final int[] getButtonIds() {
        return null;
    }

    /**
     * Looks up the buttons by id inside the bar view rather than the activity. onStart and
     * onButtonUp depend on these fields being set.
     */
    @Override
    public final void bindBar(ControlBar bar) {
        // Reference UI and register UI listeners
        dialpadButton = (ToggleButton) bar.findViewById(R.id.btn_calling_dialpad);
        endCallButton = (Button) bar.findViewById(R.id.btn_calling_endcall);
        moreButton = (Button) bar.findViewById(R.id.btn_calling_more);
        muteButton = (ToggleButton) bar.findViewById(R.id.btn_calling_mute);
        holdButton = (ToggleButton) bar.findViewById(R.id.btn_calling_hold);
        speakerButton = (ToggleButton) bar.findViewById(R.id.btn_calling_speaker);
    }

    /**
     * Dispatches on the button id. Values sent to the session are the negation of the checked
     * state read here; for example, an unchecked mute button sends setMute(true).
     */
    @Override
    public final void onButtonUp(GroupButton button) {
        switch (button.getId()) {
            case R.id.btn_calling_dialpad:
                showCall(getCurrentCall(), !dialpadButton.isChecked());
                break;
            case R.id.btn_calling_endcall:
                hangUpCall(getCurrentCall());
                // After hanging up, an open dialpad is closed and its toggle unchecked, so the
                // next call opens on the call view.
                if (isDialpadVisible()) {
                    dialpadButton.setChecked(false);
                    showCall(getCurrentCall(), false);
                }
                break;
            case R.id.btn_calling_more:
                openOptionsMenu();
                break;
            case R.id.btn_calling_mute:
                getSipSession().setMute(!muteButton.isChecked());
                break;
            case R.id.btn_calling_hold:
                // If there is no active call, reading its hold state throws; the catch logs it and
                // the press has no effect.
                try {
                    com.jalvatra.sip.ICallsManager callManager = getSipManager();
                    com.jalvatra.sip.Call call = callManager.getActiveCall();
                    callManager.setCallHold(call, !call.isOnHold());
                } catch (Exception e) {
                    Log.e(e);
                }
                break;
            case R.id.btn_calling_speaker:
                getSipSession().setSpeakerOn(!speakerButton.isChecked());
                break;
        }
    }

    /**
     * Like the callbacks after it, this runs the superclass first and then posts its UI update to
     * handler only for the current call, so events for other calls do not repaint the screen.
     */
    @Override
    protected final void onOutgoingCall(final com.jalvatra.sip.Call call) {
        super.onOutgoingCall(call);

        if (getCurrentCall() == call) {
            handler.post(new DelayedRefreshRunnable(this, call));
        }
    }

    @Override
    protected final void onIncomingCall(com.jalvatra.sip.Call call) {
        // Check if incoming call is current call
        super.onIncomingCall(call);
        if (getCurrentCall() == call) {
            handler.post(new CallStatusRunnable(this, call));
        }
    }

    @Override
    protected final void onCallRinging(final com.jalvatra.sip.Call call) {
        // Check if ringing call is current call
        super.onCallRinging(call);
        if (getCurrentCall() == call) {
            handler.post(new CallUpdateRunnable(this, call));
        }
    }

    @Override
    protected final void onCallConfirmed(com.jalvatra.sip.Call call) {
        super.onCallConfirmed(call);
        // Started for any confirmed call, not only the current one; if the thread is already
        // running, a second confirmation only logs a warning.
        startQualityMonitor();
        if (getCurrentCall() == call) {
            handler.post(new HoldRefreshRunnable(this, call));
        }
    }

    @Override
    protected final void onCallEnded(com.jalvatra.sip.Call call) {
        // Stopped for any ended call, before the superclass handles the end.
        stopQualityMonitor();
        super.onCallEnded(call);

        // An ended conference call also ends the SipConference, cast from the same object.
        if (call.isConference()) {
            ((com.jalvatra.sip.SipConference) call).end();
        }

        // Also refreshes when no calls remain, even if the ended call was not the current one, so
        // the screen reacts to the last call going away.
        if (getCurrentCall() == call || getCallCount() == 0) {
            handler.post(new CallConnectedRunnable(this, call));
        }
    }

    @Override
    protected final void onMediaStateChanged(com.jalvatra.sip.Call call, int mediaState) {
        super.onMediaStateChanged(call, mediaState);

        if (getCurrentCall() == call) {
            handler.post(new SafeCallRefreshRunnable(this, call));
        }
    }

    @Override
    protected final void onCallDtmf(com.jalvatra.sip.Call call, String digit) {
        super.onCallDtmf(call, digit);
    }

    @Override
    protected final void onCallVideoMode(com.jalvatra.sip.Call call, int videoMode) {
        super.onCallVideoMode(call, videoMode);

        if (call == getCurrentCall()) {
            // simple notification
            handler.post(new VideoHideRunnable(this));
        }
    }

    /**
     * Posted unconditionally, because the new active call is the one the screen should show.
     */
    @Override
    protected final void onActiveCallChanged(com.jalvatra.sip.Call call) {
        super.onActiveCallChanged(call);
        handler.post(new CallRefreshRunnable(this, call));
    }

    /**
     * After a transfer the call itself is ended here; failures from the calls manager are only
     * logged.
     */
    @Override
    protected final void onCallTransfer(com.jalvatra.sip.Call call, Uri destination) {
        super.onCallTransfer(call, destination);
        try {
            getSipManager().getCallActions().endCall(call);
        } catch (Exception e) {
            Log.e(e);
        }
    }

    @Override
    protected final void onConferenceEnd(com.jalvatra.sip.SipConference conference) {
        super.onConferenceEnd(conference);
    }

    /** The More button's menu: transfer the current call. */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // The string resource id doubles as the menu item id, and onOptionsItemSelected compares
        // against it.
        menu.add(0, R.string.menu_transfer, 0, R.string.menu_transfer);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == R.string.menu_transfer) {
            requestTransfer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
     */
    private boolean isDialpadVisible() {
        return dialpadContent.getVisibility() == View.VISIBLE;
    }

    /**
     * With more than one call, switches to the given call instead of changing its hold state. With
     * one call or none, flips its hold state. Exceptions are logged.
     */
    protected final void toggleHold(com.jalvatra.sip.Call call) {
        try {
            com.jalvatra.sip.ICallsManager callManager = getSipManager();
            if (callManager.getCallsCount() > 1) {
                callManager.switchToCall(call);
            } else {
                callManager.getCallActions().setCallHold(call, !call.isOnHold());
            }
        } catch (Exception e) {
            Log.e(e);
        }
    }

    protected static void emptyHook() {
        // do nothing
    }

    /**
     * Update calling screen UI to show provided call or dialpad
     * 
     * @param call : call to be shown.
     * @param showDialpad : true if dialpad should be shown, false -
     *            otherwise.
     */
    protected final void showCall(final com.jalvatra.sip.Call call, final boolean showDialpad) {
        audioContent.setCall(call);
        audioContent.setTickListener(audioListener);
        callsList.setCalls(getSipManager().getCalls());
        videoContent.prepareVideo(call);
        dialpadContent.setCall(call);

        if (showDialpad) {
            hideVideo();
            hideAudio();
            // The quality views are hidden only on the change from GONE to VISIBLE; hideDialpad
            // restores them on the reverse change, keeping the two in step.
            if (dialpadContent.getVisibility() == View.GONE) {
                dialpadContent.setVisibility(View.VISIBLE);
                qualityDescription.setVisibility(View.GONE);
                qualityPanel.setVisibility(View.GONE);
            }
            audioContent.updateCallDisplay();
            dialpadContent.updateCallDisplay();
            dialpadToggle.setChecked(true);
            // The control bar is hidden while the dialpad is up and shown again in both other
            // layouts.
            controlBar.setVisibility(View.GONE);
        } else {
            if (call != null && call.isVideoCall()) {
                // Video is shown only for a connected call that neither side has on hold;
                // otherwise a video call falls back to the audio view.
                if (call.isConnected() && !call.isOnHold() && !call.isRemoteHold()) {
                    hideDialpad();
                    hideAudio();
                    if (videoContent.getVisibility() == View.GONE) {
                        videoContent.setVisibility(View.VISIBLE);
                    }

                    videoContent.releaseVideo();
                }
                else {
                    hideDialpad();
                    hideVideo();
                    showAudio();
                    audioContent.updateCallDisplay();
                    dialpadContent.updateCallDisplay();
                }

                controlBar.setVisibility(View.VISIBLE);
            }
            else {
                hideDialpad();
                hideVideo();
                showAudio();
                audioContent.updateCallDisplay();


                dialpadContent.updateCallDisplay();
                controlBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * These helpers switch only between VISIBLE and GONE and ignore other states, so calling them
     * repeatedly changes nothing.
     */
    private void hideVideo() {
        if (videoContent.getVisibility() == View.VISIBLE) {
            videoContent.setVisibility(View.GONE);
        }
    }

    private void hideAudio() {
        if (audioContent.getVisibility() == View.VISIBLE) {
            audioContent.setVisibility(View.GONE);
        }
    }

    private void showAudio() {
        if (audioContent.getVisibility() == View.GONE) {
            audioContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Besides hiding the dialpad, restores the quality views that showCall hid when the dialpad
     * opened.
     */
    private void hideDialpad() {
        if (dialpadContent.getVisibility() == View.VISIBLE) {
            dialpadContent.setVisibility(View.GONE);
            qualityDescription.setVisibility(View.VISIBLE);
            qualityPanel.setVisibility(View.VISIBLE);
        }
    }

    protected static int getQualityInterval() {
        return 3000;
    }

    /**
     * level indexes the rows of qualityTable, 0 to 2; column 3 holds the hint bubble drawable.
     */
    static int getQualityHint(int level) {
        return qualityTable[level][3];
    }

    /**
     * Column 2 holds a string resource id, resolved through the activity's resources.
     */
    String getQualityDescription(int level) {
        int descriptionId = qualityTable[level][2];
        return getResources().getText(descriptionId).toString();
    }

    /**
     * A negative level yields null instead of an icon; for example, level -1 gives null and level
     * 0 gives the good-quality icon.
     */
    Drawable getQualityIcon(int level) {
        Drawable icon;
        if (level >= 0) {
            int iconId = qualityTable[level][1];
            icon = getResources().getDrawable(iconId);
        } else {
            icon = null;
        }
        return icon;
    }

    /**
     * Counts from callStartTime, which sendCallEvent resets; for example, it returns 4500 when the
     * last event was sent 4.5 seconds ago.
     */
    long getTimeSinceQualityEvent() {
        return System.currentTimeMillis() - callStartTime;
    }

    /**
     * Builds a dialog with a fixed title, the given message and one neutral button whose
     * FinishClickListener is bound to this activity.
     */
    void showStatusDialog(int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sip_status_title);
        builder.setMessage(messageId);
        builder.setNeutralButton(R.string.regstate_ok_button, new FinishClickListener(this));
        builder.create().show();
    }

    /**
     * Synchronized with stopQualityMonitor, so the null check and the assignment of qualityThread
     * cannot interleave with a stop from another thread. At most one thread starts per start/stop
     * cycle.
     */
    private synchronized void startQualityMonitor() {
        if (qualityThread == null) {
            Log.d("Call quality monitor starting...");
            qualityThread = new Thread(new CallQualityMonitor(this, (byte) 0));
            qualityThread.start();
        } else {
            Log.w("Call quality monitor already started");
        }
    }

    private synchronized void stopQualityMonitor() {
        if (qualityThread != null) {
            Log.d("Call quality monitor stopping...");

            // stop the monitoring quality thread.
            qualityThread.interrupt();
            // Cleared so the next startQualityMonitor builds a fresh thread, since an interrupted
            // Java thread cannot be started again.
            qualityThread = null;
        }
    }

    /**
     * Sends message 4 with the index boxed as an Integer in obj, then resets callStartTime so
     * getTimeSinceQualityEvent counts from this event.
     */
    void sendCallEvent(int callIndex) {
        Message msg = handler.obtainMessage(4);
        msg.obj = callIndex;
        handler.sendMessage(msg);

        callStartTime = System.currentTimeMillis();
    }

    /**
     * Unchecks the bar toggle first, so later reads of dialpadButton agree with the call view
     * shown now.
     */
    final void resetDialpad() {
        dialpadButton.setChecked(false);
        showCall(getCurrentCall(), false);
    }

    @Override
    public void onClick(View v) {
        if (v == qualityPanel) {
            sendCallEvent(pendingCallIndex);
        }

        if (v == qualityDescription) {
            // Removing any pending message 5 before sending keeps at most one queued, so rapid
            // taps do not stack up.
            handler.removeMessages(5);
            handler.sendEmptyMessage(5);
        }
    }

}
