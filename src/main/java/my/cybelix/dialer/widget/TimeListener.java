/*
 * Receives the milliseconds elapsed since the call started.
 */
package my.cybelix.dialer.widget;

public interface TimeListener {
    void onTick(long time);
}
