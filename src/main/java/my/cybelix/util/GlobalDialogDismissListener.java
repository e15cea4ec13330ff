/*
 * Finishes the hosting GlobalDialog activity when its dialog is dismissed, so the otherwise empty
 * activity does not stay open.
 */
package my.cybelix.util;

import android.content.DialogInterface;

final class GlobalDialogDismissListener implements DialogInterface.OnDismissListener {
	private DialogInterface.OnDismissListener listener = null;
	final GlobalDialog dialog;
	public GlobalDialogDismissListener(GlobalDialog dialog, DialogInterface.OnDismissListener listener) {
		this.dialog = dialog;
	}
	@Override
	public final void onDismiss(DialogInterface c) {
		if (listener != null) {
			listener.onDismiss(c);
		}
		this.dialog.finish();
	}
}
