/*
 * Provides coroutine services as fixed iterators, each over a single hard-coded Android
 * implementation. Every call builds a new instance and returns a new iterator over it.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

public final class CoroutineServiceLoaders {
	/**
	 * The iterator yields exactly one AndroidExceptionPreHandler and is then exhausted, and its
	 * remove is unsupported.
	 */
	public static Iterator<CoroutineExceptionHandler> loadExceptionHandlers() {
		try {
			return Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}).iterator();
		} catch (Throwable e) {
			// Any Throwable thrown while constructing, Errors included, is rethrown as
			// ServiceConfigurationError with the original message and cause.
			throw new ServiceConfigurationError(e.getMessage(), e);
		}
	}
	
	public static Iterator<MainDispatcherFactory> loadMainDispatcherFactories() {
		try {
			// Yields a single AndroidDispatcherFactory.
			return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
		} catch (Throwable e) {
			throw new ServiceConfigurationError(e.getMessage(), e);
		}
	}
}
