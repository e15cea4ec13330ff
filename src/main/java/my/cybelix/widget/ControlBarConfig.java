/*
 * Supplies a ControlBar's layout, button IDs, binding step and release callback.
 */
package my.cybelix.widget;

public interface ControlBarConfig {

    int getLayoutId();

    int[] getButtonIds();

    void bindBar(ControlBar controlBar);

    void onButtonUp(GroupButton button);
    
}
