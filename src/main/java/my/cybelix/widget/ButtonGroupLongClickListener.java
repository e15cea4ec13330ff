/*
 * Forwards long clicks to the group, whose result decides whether the long click is consumed.
 */
package my.cybelix.widget;

import android.view.View;

final class ButtonGroupLongClickListener implements View.OnLongClickListener {

    final ButtonGroupView group;

    ButtonGroupLongClickListener(ButtonGroupView group) {
        this.group = group;
    }
    
    @Override
    public final boolean onLongClick(View view) {
        return group.onButtonLongClick((GroupButton) view);
    }

}
