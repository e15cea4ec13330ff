/*
 * Told of a preview reset through PreviewHandler message 1.
 */
package my.cybelix.dialer.widget;

interface PreviewResetListener {
    void onReset();
}
