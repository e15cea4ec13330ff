/*
 * Pairs a call with its row's selection flag.
 */
package my.cybelix.dialer.widget;

public final class CallItem {
    com.jalvatra.sip.Call call;
    boolean selected;
}
