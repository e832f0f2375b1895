/*
 * Checks RollingPrintStream and RollingLogFile. Both write queued output on background threads
 * into time-stamped files under a directory, naming the first file _start and later ones _roll.
 * Because writing is asynchronous, each test polls the files with ConsoleCapture.waitUntil instead
 * of reading them once. The helpers list and read the files whose names match a regex, and Log's
 * global logging switch also decides whether a RollingPrintStream writes.
 */
package com.lanveto.utilities.java.logtools.output;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanveto.utilities.java.logtools.ConsoleCapture;
import com.lanveto.utilities.java.logtools.Log;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RollingOutputTest {

	private static final String TIME = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}";

	@TempDir
	Path dir;

	private static List<Path> files(Path dir, String regex) {
		try (Stream<Path> files = Files.list(dir)) {
			// Sorting by name puts the files in time order, since the time stamp in each name runs
			// from year down to second.
			return files.filter(f -> f.getFileName().toString().matches(regex)).sorted().collect(Collectors.toList());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static boolean threadEnded(String name) {
		// Returns true once no live thread has the name, which tells a test that a writer thread
		// finished after close.
		return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals(name));
	}

	private static String read(List<Path> files) {
		StringBuilder text = new StringBuilder();
		for (Path file : files) {
			try {
				text.append(Files.readString(file));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return text.toString();
	}

	@Test
	void printedAndWrittenOutputLandsInTheStartFileButNotWhileDisabled() throws Exception {
		RollingPrintStream stream = new RollingPrintStream(dir.toString(), "unit");
		String startFiles = "unit_\\d{4}(_\\d{2}){5}_start\\.log";

		// print(12) writes its digits, write(65) the single byte A, and println() a bare "\n",
		// giving "count=12A\n7\n".
		stream.print("count=");
		stream.print(12);
		stream.write(65);
		stream.println();
		stream.println(7);
		assertTrue(ConsoleCapture.waitUntil(() -> read(files(dir, startFiles)).equals("count=12A\n7\n")), read(files(dir, startFiles)));

		Log.disableLogging();
		stream.println("hidden");
		// The pause gives the writer time to write "hidden" had it been kept; the final check then
		// searches every file in the directory.
		Thread.sleep(300);
		Log.enableLogging();
		stream.println("after");

		assertTrue(ConsoleCapture.waitUntil(() -> read(files(dir, startFiles)).contains("after\n")), read(files(dir, startFiles)));
		assertFalse(read(files(dir, ".*")).contains("hidden"));
	}

	@Test
	void charArraysAndChainedCallsAreQueuedEvenBeforeAFileIsOpen() throws Exception {
		// With logging off, the stream still answers flush, checkError and close, and printf and
		// append return the same stream for chaining.
		Log.disableLogging();
		try {
			RollingPrintStream disabled = new RollingPrintStream(dir.toString(), "off");
			disabled.flush();
			assertFalse(disabled.checkError());
			assertSame(disabled, disabled.printf("%d", 1));
			assertSame(disabled, disabled.append("abc", 0, 1));
			disabled.close();
		} finally {
			Log.enableLogging();
		}

		RollingPrintStream stream = new RollingPrintStream(dir.toString(), "chain");
		stream.print(new char[] { 'h' });
		stream.println(new char[] { 'i' });
		// append takes indexes 1 to 4 of "xabcx", giving abc. Together with the char arrays, the
		// output adds up to "hi\nabc5!.\n".
		stream.append("xabcx", 1, 4).printf("%d", 5).format("!").append('.').println();
		assertTrue(ConsoleCapture.waitUntil(() -> read(files(dir, "chain_.*")).equals("hi\nabc5!.\n")), read(files(dir, "chain_.*")));
	}

	@Test
	void aRollThatCannotOpenItsFileKeepsWritingToTheCurrentOne() throws Exception {
		Path logs = Files.createDirectory(dir.resolve("logs"));
		RollingPrintStream stream = new RollingPrintStream(logs.toString(), "kept");
		stream.println("before");
		assertTrue(ConsoleCapture.waitUntil(() -> read(files(logs, ".*")).equals("before\n")));

		// The open file moves along with its directory, so the forced roll finds no directory at
		// the old path.
		Path moved = Files.move(logs, dir.resolve("moved"));
		// true forces the roll. The roll fails, so "after" goes to the file already open, which is
		// now under moved.
		stream.rollIfNeeded(true);
		stream.println("after");
		assertTrue(ConsoleCapture.waitUntil(() -> read(files(moved, ".*")).equals("before\nafter\n")), read(files(moved, ".*")));
	}

	@Test
	void onlyRollFilesOfTheSessionPastItsShareAreDeleted() {
		// At 50,000,001 for the first argument a roll file is deleted, but at 50,000,000 it is
		// not, so the bound is exclusive; at the same value a start file is kept.
		assertTrue(RollingPrintStream.shouldDeleteForCurentSession(50_000_001, "unit_2026_01_01_00_00_00_roll.log"));
		assertFalse(RollingPrintStream.shouldDeleteForCurentSession(50_000_001, "unit_2026_01_01_00_00_00_start.log"));
		assertFalse(RollingPrintStream.shouldDeleteForCurentSession(50_000_000, "unit_2026_01_01_00_00_00_roll.log"));
	}

	@Test
	void theDemoWritesRollingFilesUnderLogs() throws Exception {
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		// Runs RollingPrintStream's main method in a second JVM with this classpath, using the
		// temporary directory as the working directory, where logs is created.
		Process demo = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), RollingPrintStream.class.getName())
				.directory(dir.toFile()).start();
		try {
			Path logs = dir.resolve("logs");
			assertTrue(ConsoleCapture.waitUntil(() -> Files.isDirectory(logs) && read(files(logs, "testing_.*_start\\.log")).contains("Testing again: 1\n")));
		} finally {
			// Called in finally so the demo process never outlives the test, whether or not the
			// file appeared.
			demo.destroy();
		}
	}

	@Test
	void rollingLogFileWritesTimedLinesAndRollsAfterTheLineLimit() throws Exception {
		// The name gets no underscore before the time stamp, and 2 lines fit in each file: "one"
		// and "two" fill the start file, and "three" opens a roll file.
		RollingLogFile log = new RollingLogFile("unit", 2, dir.toString());

		log.queueOutput("one");
		log.queueOutput("two");
		log.queueOutput("three");
		assertTrue(ConsoleCapture.waitUntil(() -> read(files(dir, "unit.*_roll\\.log")).contains("three")));
		log.close();
		// Waiting for the writer thread to end after close makes sure the files are complete
		// before they are read.
		assertTrue(ConsoleCapture.waitUntil(() -> threadEnded("Rolling Log File - unit")));

		// Each line holds the time, ":~~~", the text and "\r\n".
		assertTrue(read(files(dir, "unit\\d{4}(_\\d{2}){5}_start\\.log")).matches(TIME + ":~~~one\r\n" + TIME + ":~~~two\r\n"));
		assertTrue(read(files(dir, "unit\\d{4}(_\\d{2}){5}_roll\\.log")).matches(TIME + ":~~~three\r\n"));
		assertEquals(2, files(dir, ".*").size());
	}

	@Test
	void rollingLogFileOpensANewFileAfterAFailedRollAndWritesWhatWasQueuedBeforeClose() throws Exception {
		Path logs = Files.createDirectory(dir.resolve("logs"));
		RollingLogFile log = new RollingLogFile("reopen", 2, logs.toString());
		log.queueOutput("one");
		assertTrue(ConsoleCapture.waitUntil(() -> read(files(logs, ".*")).contains("one")));

		// The roll after "two" finds no directory.
		Path moved = Files.move(logs, dir.resolve("moved"));
		log.queueOutput("two");
		// The roll fails, so "two" stays in the file that was already open, which is now under
		// moved.
		assertTrue(ConsoleCapture.waitUntil(() -> read(files(moved, ".*")).contains("two")));

		// One line only: if the directory is back before the roll, a second roll in the same
		// second would reuse the roll file's name and empty it.
		Files.createDirectory(logs);
		log.queueOutput("three");
		log.close();
		assertTrue(ConsoleCapture.waitUntil(() -> threadEnded("Rolling Log File - reopen")));
		// "three" lands in a new file in the recreated directory, written before the writer thread
		// ended after close.
		assertTrue(read(files(logs, ".*")).matches(TIME + ":~~~three\r\n"), read(files(logs, ".*")));
	}
}
