package my.cybelix.widget;

import android.content.Context;
import android.util.AttributeSet;

import my.cybelix.R;

/**
 * Control bar with the bottom bar background
 */
public class BottomBar extends ControlBar {

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Set after the super constructor, so it replaces any background from layout attributes.
        setBackgroundResource(R.drawable.bottom_bar);
    }

}
