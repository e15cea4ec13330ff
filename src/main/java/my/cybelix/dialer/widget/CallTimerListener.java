package my.cybelix.dialer.widget;

import android.widget.Chronometer;

/**
 * Each chronometer tick passes the current time minus the call's start time to the content's
 * tick listener. It skips the tick when there is no listener or no call.
 */
final class CallTimerListener implements Chronometer.OnChronometerTickListener {
    final AudioContent content;

    private CallTimerListener(final AudioContent content) {
        this.content = content;
    }

    /**
     * The byte argument is ignored.
     */
    CallTimerListener(final AudioContent content, final byte marker) {
        this(content);
    }

    @Override
    public final void onChronometerTick(final Chronometer chr) {
        final TimeListener listener = this.content.tickListener;

        if (listener != null) {
            final com.jalvatra.sip.Call call = this.content.call;

            if (call != null) {
                // t is in the unit of System.currentTimeMillis, milliseconds.
                long t = System.currentTimeMillis() - call.getStartTime();
                listener.onTick(t);
            }
        }
    }
}
