/*
 * Builds the dialog that GlobalDialog shows inside its own activity context.
 */
package my.cybelix.util;

import android.app.Dialog;
import android.content.Context;

public interface DialogFactory {

	Dialog createDialog(Context context);
	
}
