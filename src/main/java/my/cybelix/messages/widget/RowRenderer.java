package my.cybelix.messages.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import my.cybelix.util.ImageCallback;

/**
 * Interface for row renderers, i.e., objects that are responsible for rendering
 * their own rows in a list.
 */
public interface RowRenderer {
	
	/**
	 * Builds a list row for this object. If the supplied view is not <i>null</i>,
	 * it is re-used through its view holder.
	 * @param ctx Context.
	 * @param convertView Existing view to update, or <i>null</i>.
	 * @param layouts Layout inflater.
	 * @param info Image callback.
	 * @param selection Thread selection, if applicable.
	 * @return A fully rendered view.
	 */
	public View bindView(Context ctx, View convertView, LayoutInflater layouts,
			ImageCallback info, ThreadSelection selection);
}
