package my.cybelix;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part that Robolectric leaves out: it runs the services the app starts (created once,
 * then given each start command), hands their binders to bindService, stops them when asked (or
 * when they stop themselves), and lets time pass on the main looper while the app's own threads
 * work.
 */
public final class AndroidHost {
	private static final Map<String, Service> services = new HashMap<String, Service>();
	private static int startId;

	private AndroidHost() {
	}

	/** Runs the host for the given real time, in small steps. */
	public static void run(long millis) {
		runUntil(() -> false, millis);
	}

	/** Runs the host until the condition holds or the time is up; tells which. */
	public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	private static void step() {
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		for (Intent intent; (intent = app.getNextStartedService()) != null;) {
			start(app, intent);
		}
		for (Intent intent; (intent = app.getNextStoppedService()) != null;) {
			Service service = services.remove(intent.getComponent().getClassName());
			if (service != null) {
				service.onDestroy();
			}
		}
		// A service that called stopSelf() is destroyed too.
		for (Service service : new java.util.ArrayList<Service>(services.values())) {
			if (Shadows.shadowOf(service).isStoppedBySelf()) {
				services.values().remove(service);
				service.onDestroy();
			}
		}
		ShadowLooper.idleMainLooper();
	}

	private static void start(ShadowApplication app, Intent intent) {
		String name = intent.getComponent().getClassName();
		Service service = services.get(name);
		if (service == null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
				// Created without running the work onCreate queues (the controller's create()
				// would run it), so the binder is in place before anything binds, as on Android.
				service = Robolectric.buildService(type, intent).get();
				service.onCreate();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(name, service);
			IBinder binder = service.onBind(intent);
			app.setComponentNameAndServiceForBindService(new ComponentName(RuntimeEnvironment.getApplication(), name), binder);
			// Android connects a connection once however often it is bound; Robolectric posts a
			// connection per bindService, so binds made before the first arrives would connect it
			// again. Connected at once, a connection is connected once.
			app.setBindServiceCallsOnServiceConnectedDirectly(true);
		}
		service.onStartCommand(intent, 0, ++startId);
	}
}
