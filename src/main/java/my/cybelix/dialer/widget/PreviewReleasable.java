/*
 * Holds preview resources that release frees.
 */
package my.cybelix.dialer.widget;

public interface PreviewReleasable {
    void release();
}
