/*
 * Callbacks a button group invokes on its buttons for press, release and long press.
 */
package my.cybelix.widget;

public interface GroupButton {

    void onPressFeedback();

    void onReleased();

    void setHeld();

    boolean handleLongPress();

    int getId();
    
    boolean isHeld();
}
