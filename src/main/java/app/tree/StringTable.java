/*
 * Hands a string array from a loader thread to readers. startLoading starts the thread, and
 * awaitStrings blocks until the shared latch reaches zero, returning an empty array if
 * interrupted.
 */
package app.tree;

import java.util.concurrent.CountDownLatch;

public final class StringTable {
	private static String[] strings;
	private static final CountDownLatch loadedLatch = new CountDownLatch(1);

	public static void startLoading() {
		new StringLoaderThread().start();
	}

	static String[] awaitStrings() {
		try {
			loadedLatch.await();
			return strings;
		} catch (InterruptedException e) {
			return new String[0];
		}
	}

	static String[] setStrings(String[] values) {
		strings = values;
		return values;
	}

	static CountDownLatch getLoadedLatch() {
		return loadedLatch;
	}
}
