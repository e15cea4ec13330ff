/*
 * Applies call-screen messages to CallingActivity on the looper of the thread that created it.
 * Code 2 closes the screen, 3 sets the quality icon from a Drawable, 4 shows or hides the quality
 * text for an Integer hint, 5 hides that text, and 6 shows a status dialog for the code in arg1.
 */
package my.cybelix.dialer;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class CallingHandler extends Handler {

	final CallingActivity activity;
	
	CallingHandler(CallingActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
    public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			CallingActivity.emptyHook();
			activity.finish();
			break;
		case 3:
			if (activity.qualityIndicator != null) {
				Drawable icon = (Drawable) msg.obj;
				activity.qualityIndicator.setImageDrawable(icon);				
			}
			break;
		case 4:
			if (activity.qualityDescription != null) {
				int qualityHint = (Integer) msg.obj;
				if (qualityHint >= 0) {
					activity.qualityDescription.setText(activity.getQualityDescription(qualityHint));
					activity.qualityDescription.setBackgroundResource(CallingActivity.getQualityHint(qualityHint));
					activity.qualityDescription.setVisibility(View.VISIBLE);
				} else
					activity.qualityDescription.setVisibility(View.GONE);
				// Queues code 5 so the text is hidden 3000 ms later. This also runs for negative
				// hints. For example, hint 2 shows its text, and three seconds later the text is
				// gone.
				activity.handler.sendEmptyMessageDelayed(5, 3000);
			}
			break;
		case 5:
			if (activity.qualityDescription != null)
				activity.qualityDescription.setVisibility(View.GONE);
			break;
		case 6:
			int statusCode = msg.arg1;
			activity.showStatusDialog(statusCode);
			break;
		default:
			break;
		}
	}

}
