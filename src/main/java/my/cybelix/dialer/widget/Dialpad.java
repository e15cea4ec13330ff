/*
 * Dialpad view on top of ButtonGroupView that edits a number shown in a text view. The constructor
 * picks an editor for the dialpad_number view. It then gives each dialpad button that editor's
 * text view and its strings from releaseListeners, and points the backspace button at the number
 * view. Button releases report the current text and then the button id to the DialpadListener, and
 * setNumber reports mode 2. Key sounds and vibration are optional and are handed to DialpadButton
 * through static methods rather than button by button.
 */
package my.cybelix.dialer.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import my.cybelix.R;
import my.cybelix.dialer.widget.buttons.BackspaceButton;
import my.cybelix.dialer.widget.buttons.DialpadButton;
import my.cybelix.widget.ButtonGroupView;
import my.cybelix.widget.GroupButton;

public abstract class Dialpad extends ButtonGroupView {
    /**
     * Ids from getButtonIds; index i here is matched with row i of the array from
     * releaseListeners.
     */
    private int[] buttonIds;
    private DialpadListener listener;
    private SoundPool soundPool;
    /**
     * Either a DialpadTextWatcher or a plain DialpadEditor, depending on the number view's type;
     * number reads and writes go through it.
     */
    private DialpadEditor number;

    /**
     * Must return at least one row per button id, in getButtonIds order, or chars[i] throws. It
     * runs from this constructor, before any subclass field initialisers have run.
     */
    protected abstract String[][] releaseListeners();

    public Dialpad(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.buttonIds = getButtonIds();

        final TextView num = (TextView)findViewById(R.id.dialpad_number);

        // A ControlledEditText gets the watcher together with the hint view; any other TextView
        // gets a plain DialpadEditor.
        if (num instanceof ControlledEditText) {
            final View hint = findViewById(R.id.dialpad_number_hint);
            this.number = new DialpadTextWatcher(this, (ControlledEditText)num, hint);
        } else {
            this.number = new DialpadEditor(this, num);
        }

        final String[][] chars = releaseListeners();

        for (int i = 0; i < this.buttonIds.length; i++) {
            final GroupButton button = getButton(this.buttonIds[i]);

            // Buttons that are not DialpadButton are skipped, but they still use up their index in
            // chars.
            if (button instanceof DialpadButton) {
                ((DialpadButton)button).setTextView(this.number.getTextView());
                ((DialpadButton)button).setValues(chars[i]);
            }
        }

        final int backspaceId = getBackspaceId();

        // Id 0 means there is no backspace button; any other id must name a BackspaceButton, or
        // the cast throws.
        if (backspaceId != 0) {
            final BackspaceButton backspace = (BackspaceButton)getButton(backspaceId);
            backspace.setTextView(num);
        }
    }

    public final IBinder getBinder() {
        IBinder track = null;

        try {
            // Any exception leaves the token null; getWindowToken itself also gives null while the
            // view is not attached.
            track = this.number.getTextView().getWindowToken();
        } catch (Exception e) {
        }

        return track;
    }

    @Override
    protected final void onButtonUp(final GroupButton btn) {
        super.onButtonUp(btn);

        // Selects mode 1 for the backspace button and 0 for every other button, as DialpadListener
        // defines.
        final boolean backspace = btn.getId() == R.id.dialpad_btn_bckspace;

        if (this.listener != null) {
            this.listener.onNumberChanged(this.number.getTextView().getText().toString(), backspace ? 1 : 0);
            this.listener.onButtonPressed(btn.getId());
        }
    }

    @Override
    protected final boolean onButtonLongClick(final GroupButton btn) {
        return super.onButtonLongClick(btn);
    }

    protected abstract int getBackspaceId();

    public final void setVibrateEnabled(final boolean enabled) {
        if (enabled) {
            // Each enable looks up the system vibrator again; disabling passes null.
            DialpadButton.setVibrator((Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE));
        } else {
            DialpadButton.setVibrator(null);
        }
    }

    public final void setSoundEnabled(boolean enabled) {
        if (enabled) {
            // Sounds load only on the first enable; enabling again while a pool exists does
            // nothing.
            if (this.soundPool == null) {
                final Context c = getContext();
                // Allows 12 streams, the same count as the keys loaded below, on the ring stream.
                this.soundPool = new SoundPool(12, AudioManager.STREAM_RING, 0);
                ((DialpadButton)getButton(R.id.dialpad_btn_0)).setSoundId(this.soundPool.load(c, R.raw.btn_0, 1));
                ((DialpadButton)getButton(R.id.dialpad_btn_1)).setSoundId(this.soundPool.load(c, R.raw.btn_1, 1));
                ((DialpadButton)getButton(R.id.dialpad_btn_2)).setSoundId(this.soundPool.load(c, R.raw.btn_2, 1));
                ((DialpadButton)getButton(R.id.dialpad_btn_3)).setSoundId(this.soundPool.load(c, R.raw.btn_3, 1));
                ((DialpadButton)getButton(R.id.dialpad_btn_4)).setSoundId(this.soundPool.load(c, R.raw.btn_4, 1));
                ((DialpadButton)getButton(R.id.dialpad_btn_5)).setSoundId(this.soundPool.load(c, R.raw.btn_5, 1));
                ((DialpadButton)getButton(R.id.dialpad_btn_6)).setSoundId(this.soundPool.load(c, R.raw.btn_6, 1));
                ((DialpadButton)getButton(R.id.dialpad_btn_7)).setSoundId(this.soundPool.load(c, R.raw.btn_7, 1));
                ((DialpadButton)getButton(R.id.dialpad_btn_8)).setSoundId(this.soundPool.load(c, R.raw.btn_8, 1));
                ((DialpadButton)getButton(R.id.dialpad_btn_9)).setSoundId(this.soundPool.load(c, R.raw.btn_9, 1));
                ((DialpadButton)getButton(R.id.dialpad_btn_ast)).setSoundId(this.soundPool.load(c, R.raw.btn_ast, 1));
                ((DialpadButton)getButton(R.id.dialpad_btn_hash)).setSoundId(this.soundPool.load(c, R.raw.btn_hash, 1));
                // The pool is handed to DialpadButton only after every sound id has been set.
                DialpadButton.setSoundPool(this.soundPool);
            }
        } else if (this.soundPool != null) {
            // The pool is withdrawn from DialpadButton before it is released, so buttons are not
            // left holding a released pool.
            DialpadButton.setSoundPool(null);
            this.soundPool.release();
            this.soundPool = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // No callbacks arrive after detach; setListener must be called again if the view is
        // attached again.
        this.listener = null;
    }

    /**
     * Releases the key sounds while the screen is paused; setSoundEnabled loads them again.
     */
    public final void pause() {
        setSoundEnabled(false);
    }

    public final void setListener(final DialpadListener listener) {
        this.listener = listener;
    }

    /**
     * Hands number to the editor's setText and reports it with mode 2, the number-set mode.
     */
    public final void setNumber(final String number) {
        this.number.setText(number);

        if (this.listener != null) {
            this.listener.onNumberChanged(number, 2);
        }
    }

    public final String getNumber() {
        return this.number.getText();
    }

    public final void clearNumber() {
        // No listener callback is sent here, unlike setNumber.
        this.number.setText(null);
    }
}
