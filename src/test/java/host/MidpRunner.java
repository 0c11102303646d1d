package host;

import java.util.ArrayList;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for this project's tests. Robolectric never loads javax.* classes in its
 * sandbox, so the J2ME layer (javax.microedition.*) would come from the plain class path, cut off
 * from the sandbox's Android classes and from the AppCtrl the Activity sets up. This runner takes
 * javax.microedition.* into the sandbox, and gives each test method a sandbox of its own, as each
 * launch of the app is a new process: the SDK initialises once per process.
 */
public class MidpRunner extends RobolectricTestRunner {

	public MidpRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new Config(new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)),
				method.getDeclaringClass().getName() + "#" + method.getName());
	}

	private static final class Config extends InstrumentationConfiguration {
		private final String key;

		Config(InstrumentationConfiguration.Builder b, String key) {
			super(b.classNameTranslations, b.interceptedMethods, new ArrayList<>(b.instrumentedPackages),
					new ArrayList<>(b.instrumentedClasses), b.classesToNotAcquire, b.packagesToNotAcquire,
					b.classesToNotInstrument, b.packagesToNotInstrument, b.classesToNotInstrumentRegex);
			this.key = key;
		}

		@Override
		public boolean shouldAcquire(String name) {
			return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Config && key.equals(((Config) o).key) && super.equals(o);
		}

		@Override
		public int hashCode() {
			return 31 * super.hashCode() + key.hashCode();
		}
	}
}
