/*
 * Receives dialpad number changes with a mode code, and button presses.
 */
package my.cybelix.dialer.widget;

public interface DialpadListener {
    void onNumberChanged(String number,
                         int mode   // 0 - button pressed, 1 - backspace, 2 - number set
                         );

    void onButtonPressed(int buttonId
                         );
}
