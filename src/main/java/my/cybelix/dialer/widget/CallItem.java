package my.cybelix.dialer.widget;

/**
 * One list row: a call and whether its checkbox is checked.
 */
public final class CallItem {
    com.jalvatra.sip.n call;
    boolean selected;
}
