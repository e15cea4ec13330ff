package my.cybelix;

import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part that Robolectric leaves out between tests: Android starts the app in a new
 * process, with its classes' static state fresh, while Robolectric keeps one class loader (one
 * "process") for all tests of a configuration, so the app's singletons of one test (SIP manager,
 * settings, the services) would serve the next. Tests run with {@code @RunWith(NewProcess.class)}
 * get a class loader of their own each, dropped after the test.
 */
public class NewProcess extends RobolectricTestRunner {
	public NewProcess(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// A configuration of its own per test method: Robolectric builds a new sandbox for it.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.addInstrumentedClass("process." + getTestClass().getName() + "." + method.getName()).build();
	}

	@Override
	protected void finallyAfterTest(FrameworkMethod method) {
		super.finallyAfterTest(method);
		Object manager = ReflectionHelpers.getField(this, "sandboxManager");
		Map<?, ?> sandboxes = ReflectionHelpers.getField(manager, "sandboxesByKey");
		synchronized (manager) {
			sandboxes.clear();
		}
	}
}
