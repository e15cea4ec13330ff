/*
 * Callbacks from the calls list: a row tapped, or the selection changed.
 */
package my.cybelix.dialer.widget;

public interface CallsListener {
    void onCallSelected(com.jalvatra.sip.Call call);

    void onCallsChanged();
}
