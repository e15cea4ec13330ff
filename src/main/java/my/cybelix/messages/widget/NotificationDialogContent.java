package my.cybelix.messages.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import my.cybelix.R;

/**
 * Root class for content in the notification pop-up dialog. This class is
 * responsible for inflating the main layout used in all contents. Subclasses
 * must override {@link #bindIntent bindIntent}, {@link #saveState saveState},
 * and {@link #restoreState restoreState}.
 */
public abstract class NotificationDialogContent extends RelativeLayout {

	/**
	 * Both constructors must inflate, because a view built through either one needs the same
	 * children.
	 */
	public NotificationDialogContent(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Inflating in the constructor puts the shared content layout in place before
		// onFinishInflate runs. Subclasses look up their views there, so the ids they use must
		// exist in notification_dialog_message_content.
		this.inflateLayout(context);
	}

	public NotificationDialogContent(Context context, AttributeSet attrs) {
		// Same inflation as the three-argument constructor.
		super(context, attrs);
		this.inflateLayout(context);
	}

	/**
	 * Inflates the layout used to display the contents of this dialog.
	 * 
	 * @param ctx Context.
	 */
	private void inflateLayout(Context ctx) {
		// The content will be inflated into this container RelativeLayout.
		LayoutInflater.from(ctx).inflate(
				R.layout.notification_dialog_message_content, this);
	}

	/**
	 * Binds fields in the layout to information contained in the supplied
	 * {@link android.content.Intent Intent}.
	 * 
	 * @param intent Reference to an Intent object. The Intent must be prepared
	 *            using the appropriate format (see
	 *            {@link #restoreState restoreState}) by a corresponding call to
	 *            {@link #saveState saveState}, or directly by calling
	 *            {@link Intent#putExtra Intent.putExtra}.
	 */
	public abstract void bindIntent(Intent intent);

	/**
	 * Saves this object's state in a {@link android.os.Bundle Bundle}. The
	 * contents of the {@link android.content.Intent Intent} object provided can
	 * be accessed later by calling
	 * {@link #restoreState(Bundle, Intent) restoreState}.
	 * 
	 * @param intent Reference to the the Intent that has been bound to and
	 *            displayed by this content object.
	 * @param out Output Bundle where the Intent contents will be stored.
	 */
	public abstract void saveState(Intent intent, Bundle out);

	/**
	 * Restores this content object's state from the supplied
	 * {@link android.os.Bundle Bundle} into an
	 * {@link android.content.Intent Intent} object, which can subsequently be
	 * used to bind the content and make it reappear as when first displayed.
	 * 
	 * @param in Reference to an input Bundle.
	 * @param out Output Intent.
	 */
	public abstract void restoreState(Bundle in, Intent out);

}
