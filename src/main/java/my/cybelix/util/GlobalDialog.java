/*
 * Shows a dialog from code that has no activity at hand. It starts this activity in a new task and
 * lets the activity build the dialog. show stores the factory in a static map under a fresh id and
 * passes only that id in the intent. onCreate takes the factory out, shows its dialog and finishes
 * when the dialog is dismissed. Id allocation and both map accesses synchronize on the class, so
 * concurrent show calls get distinct ids.
 */
package my.cybelix.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import my.cybelix.VippieActivity;
import my.cybelix.VippieApplication;

public class GlobalDialog extends VippieActivity{

	/**
	 * Ids start at 1, so -1 can mark a missing extra in onCreate.
	 */
	private static int lastId = 0;
	private static synchronized int nextId() {
		return ++lastId;
	}

	private static final SparseArray pendingDialogs = new SparseArray();

	public static void show(DialogFactory factory) {
		int id = register(factory);
		Context context = VippieApplication.getAppContext();
		Intent intent = new Intent(context, GlobalDialog.class);
		// Needed because the activity is started from the application context rather than from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		int id = intent.getIntExtra("id", -1);
		if (id != -1) {
			// takeFactory removes the entry, so each id shows its dialog once and the factory is
			// not kept after that.
			DialogFactory factory = takeFactory(id);
			if (factory != null) {
				Dialog dialog = factory.createDialog(this);
				DialogInterface.OnDismissListener listener = new GlobalDialogDismissListener(this, null);

				dialog.setOnDismissListener(listener);

				dialog.show();
			} else {
				// the factory may be gone when the activity is recreated, so just close
				finish();
			}
		} else {
            finish();
        }
	}

	private static synchronized int register(DialogFactory factory) {
		int id = nextId();
		pendingDialogs.put(id, factory);
		return id;
	}

	private static synchronized DialogFactory takeFactory(int id) {
		DialogFactory factory = (DialogFactory)pendingDialogs.get(id);
		if (factory != null) {
			pendingDialogs.remove(id);
		}
		return factory;
	}
}
