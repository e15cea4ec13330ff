package my.cybelix;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for tabbed screens (named in robolectric.properties). Robolectric's own shadows
 * of TabActivity, ActivityGroup, TabHost and TabSpec keep tabs in lists and never start the tab
 * activities; the empty shadows here let the framework's own tab code run, as on a device (and
 * Embedded gives back the framework's finish of a child activity, which finishes its parent). The
 * framework's LocalActivityManager launches a tab's activity through the system's ActivityThread,
 * which Robolectric lacks; Manager launches it the way Robolectric builds any activity, as the
 * parent's child, keeps one per tab, resumes only the current tab and destroys them with the parent.
 */
public final class RealTabs {
	private RealTabs() {
	}

	@Implements(TabActivity.class)
	public static class Activity extends Embedded {
	}

	/** An embedded (tab) activity's finish() asks its parent to finish, as the framework's does. */
	@Implements(android.app.Activity.class)
	public static class Embedded extends ShadowActivity {
		@RealObject
		private android.app.Activity real;

		@Override
		@Implementation
		protected void finish() {
			super.finish();
			if (getParent() != null) {
				getParent().finishFromChild(real);
			}
		}
	}

	@Implements(ActivityGroup.class)
	public static class Group extends Embedded {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(LocalActivityManager.class)
	public static class Manager {
		@RealObject
		private LocalActivityManager real;
		private final Map<String, ActivityController<? extends android.app.Activity>> tabs = new HashMap<String, ActivityController<? extends android.app.Activity>>();
		private String current;
		private boolean resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			if (!id.equals(current)) {
				dispatchPause(false);
			}
			ActivityController<? extends android.app.Activity> tab = tabs.get(id);
			if (tab == null) {
				try {
					@SuppressWarnings("unchecked")
					Class<? extends android.app.Activity> type = (Class<? extends android.app.Activity>) Class
							.forName(intent.getComponent().getClassName());
					tab = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				// A tab's activity is its TabActivity's child: its finish() finishes the parent.
				((ShadowActivity) Shadow.extract(tab.get())).setParent(ReflectionHelpers.getField(real, "mParent"));
				tabs.put(id, tab);
			}
			current = id;
			dispatchResume();
			return tab.get().getWindow();
		}

		@Implementation
		protected void dispatchResume() {
			if (current != null && !resumed) {
				tabs.get(current).resume();
				resumed = true;
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (current != null && resumed) {
				tabs.get(current).pause();
				resumed = false;
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			dispatchPause(finishing);
			for (ActivityController<? extends android.app.Activity> tab : tabs.values()) {
				tab.stop().destroy();
			}
			tabs.clear();
			current = null;
		}

		@Implementation
		protected android.app.Activity getCurrentActivity() {
			return current == null ? null : tabs.get(current).get();
		}

		@Implementation
		protected String getCurrentId() {
			return current;
		}

		@Implementation
		protected android.app.Activity getActivity(String id) {
			return tabs.containsKey(id) ? tabs.get(id).get() : null;
		}
	}
}
