/*
 * Checks that SLF4J hands out CustomLogger instances from this package's binding. Those loggers
 * write "LEVEL name - message" lines to standard error and follow Log's level and on/off switch. A
 * second test checks that CustomLoggerFactory returns one logger per name when several threads ask
 * at once. Output is captured with ConsoleCapture.err.
 */
package org.slf4j.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanveto.utilities.java.logtools.ConsoleCapture;
import com.lanveto.utilities.java.logtools.Log;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Slf4jBindingTest {

	@Test
	void loggersComeFromCustomLoggerFactoryAndFollowLog() {
		Logger[] logger = new Logger[1];
		// Capturing standard error while the first logger is obtained checks that getting it
		// prints nothing.
		String binding = ConsoleCapture.err(() -> logger[0] = LoggerFactory.getLogger("slf4j.test"));
		String n = System.lineSeparator();

		assertEquals("", binding);
		assertInstanceOf(CustomLogger.class, logger[0]);
		assertEquals("INFO slf4j.test - hello world" + n, ConsoleCapture.err(() -> {
			logger[0].info("hello {}", "world");
			// This debug call is below the level in effect, so only the info line is expected.
			logger[0].debug("below the level");
		}));

		// With logging off even error is silenced and isErrorEnabled is false; enableLogging
		// restores output before the next capture.
		Log.disableLogging();
		String silenced = ConsoleCapture.err(() -> logger[0].error("silenced"));
		assertFalse(logger[0].isErrorEnabled());
		Log.enableLogging();

		// The exception follows the two arguments that fill the placeholders, so it is printed as
		// a stack trace after the message instead of being formatted in.
		String again = ConsoleCapture.err(() -> logger[0].warn("{} and {}", "one", "two", new IllegalStateException("cause")));
		assertEquals("", silenced);
		assertTrue(again.startsWith("WARN slf4j.test - one and two" + n + "java.lang.IllegalStateException: cause" + n), again);
	}

	@Test
	void threadsAskingAtOnceGetOneLoggerPerName() throws Exception {
		CustomLoggerFactory factory = new CustomLoggerFactory();
		Set<Logger> handedOut = ConcurrentHashMap.newKeySet();
		// The latch holds all four threads until countDown, so their getLogger calls overlap.
		CountDownLatch start = new CountDownLatch(1);
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(() -> {
				try {
					start.await();
				} catch (InterruptedException e) {
					return;
				}
				for (int i = 0; i < 2000; i++) {
					handedOut.add(factory.getLogger("concurrent" + i));
				}
			});
			threads[t].start();
		}
		start.countDown();
		for (Thread thread : threads) {
			thread.join();
		}

		// Four threads make 8000 requests for 2000 names; a second logger created for any name by
		// a race would push the set above 2000.
		assertEquals(2000, handedOut.size());
	}
}
