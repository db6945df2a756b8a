package com.garnetia;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for the app's tests: android-all still holds 17 old org.apache.http classes,
 * so the sandbox takes that package from the class path (httpclient 4.5.14), as the app's code needs.
 * The backend stand-in (package stub) stays outside the sandbox, one server for the whole run, and
 * each test method gets a sandbox of its own, so the app's singletons start fresh for every test.
 */
public class TestRunner extends RobolectricTestRunner {
	public TestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("stub.")
				.doNotAcquirePackage("com.google.gson.") // shared with the stand-in: tests change its seed as plain JSON
				.doNotAcquireClass(method.getDeclaringClass().getName() + "#" + method.getName())
				.build();
	}
}
