/*
 * Runs tests under Robolectric against one backend server created when this class initialises, and
 * publishes that server's API URL as the system property kfsy.api.url. The class-loader
 * configuration keeps the backend package and this runner out of instrumentation.
 */
package com.pelmetia.kuaifanshouyou;

import backend.BackendServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner with the backend replacement started in-process on a free port, once per
 * JVM and before any Application is created; the app's network library is pointed at it. The
 * server's classes stay outside the sandbox so that tests and runner share the one instance.
 */
public class JobRunner extends RobolectricTestRunner {

	public static final BackendServer server = BackendServer.start(0);

	static {
		System.setProperty("kfsy.api.url", server.apiUrl());
	}

	public JobRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Without these exclusions the sandbox loader would load its own copies of these classes,
		// giving tests a second static server that was never started.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("backend").doNotAcquireClass(JobRunner.class).build();
	}
}
