/*
 * Minimal SLF4J logger in which every public logging method funnels into one private log method,
 * which asks isLevelEnabled and then prints. The threshold is static, so all instances share it,
 * and it stays at info until lazyInit has run once; the system property only takes effect after
 * that call. Subclasses can override isLevelEnabled to silence a logger, because every output and
 * every isXxxEnabled answer goes through it.
 */
package org.slf4j.impl.simple;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

/**
 * Prints each message at or above the configured level as one line "LEVEL name - message" to
 * System.err. The level comes from the system property org.slf4j.simpleLogger.defaultLogLevel
 * (trace, debug, info, warn, error), info when unset.
 */
public class SimpleLogger extends MarkerIgnoringBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Levels rise by ten, and a message passes when its level is at least the threshold, so the
	 * order of these values decides which levels print.
	 */
	protected static final int LOG_LEVEL_TRACE = 0;
	protected static final int LOG_LEVEL_DEBUG = 10;
	protected static final int LOG_LEVEL_INFO = 20;
	protected static final int LOG_LEVEL_WARN = 30;
	protected static final int LOG_LEVEL_ERROR = 40;

	/**
	 * After class initialisation, both statics are written only inside the synchronized lazyInit.
	 */
	private static boolean initialized = false;
	private static int currentLogLevel = LOG_LEVEL_INFO;

	/**
	 * Reads the level once; later calls change nothing.
	 */
	public static synchronized void lazyInit() {
		if (initialized) {
			return;
		}
		initialized = true;
		// The value is trimmed and lower-cased, so " WARN " selects warn; with warn set, an info
		// message fails 20 >= 30 and is dropped.
		String level = System.getProperty("org.slf4j.simpleLogger.defaultLogLevel", "info").trim().toLowerCase();
		switch (level) {
		case "trace":
			currentLogLevel = LOG_LEVEL_TRACE;
			break;
		case "debug":
			currentLogLevel = LOG_LEVEL_DEBUG;
			break;
		case "warn":
			currentLogLevel = LOG_LEVEL_WARN;
			break;
		case "error":
			currentLogLevel = LOG_LEVEL_ERROR;
			break;
		// Any other value, such as off, falls back to info.
		default:
			currentLogLevel = LOG_LEVEL_INFO;
		}
	}

	protected SimpleLogger(String name) {
		// Sets the name field inherited from SLF4J's base class, and that name appears in every
		// printed line.
		this.name = name;
	}

	protected boolean isLevelEnabled(int logLevel) {
		return logLevel >= currentLogLevel;
	}

	/**
	 * The level check happens here, after any MessageFormatter call in the caller has already
	 * built the message.
	 */
	private void log(int level, String levelName, FormattingTuple tuple) {
		if (!isLevelEnabled(level)) {
			return;
		}
		// For example, at the default level info("copied {}", 3) on a logger named setup prints
		// INFO setup - copied 3.
		System.err.println(levelName + " " + name + " - " + tuple.getMessage());
		// The stack trace follows the message line and also goes to System.err.
		if (tuple.getThrowable() != null) {
			tuple.getThrowable().printStackTrace(System.err);
		}
	}

	private void log(int level, String levelName, String msg, Throwable t) {
		// The message is not formatted, so a {} in msg prints as written.
		log(level, levelName, new FormattingTuple(msg, null, t));
	}

	@Override
	public boolean isTraceEnabled() {
		// Gives the same answer that log uses, so callers can skip building arguments for a
		// message that would be dropped.
		return isLevelEnabled(LOG_LEVEL_TRACE);
	}

	@Override
	public void trace(String msg) {
		log(LOG_LEVEL_TRACE, "TRACE", msg, null);
	}

	@Override
	public void trace(String format, Object arg) {
		log(LOG_LEVEL_TRACE, "TRACE", MessageFormatter.format(format, arg));
	}

	@Override
	public void trace(String format, Object arg1, Object arg2) {
		log(LOG_LEVEL_TRACE, "TRACE", MessageFormatter.format(format, arg1, arg2));
	}

	@Override
	public void trace(String format, Object... arguments) {
		// Used when the arguments arrive as an array, typically three or more.
		log(LOG_LEVEL_TRACE, "TRACE", MessageFormatter.arrayFormat(format, arguments));
	}

	@Override
	public void trace(String msg, Throwable t) {
		log(LOG_LEVEL_TRACE, "TRACE", msg, t);
	}

	@Override
	public boolean isDebugEnabled() {
		return isLevelEnabled(LOG_LEVEL_DEBUG);
	}

	@Override
	public void debug(String msg) {
		log(LOG_LEVEL_DEBUG, "DEBUG", msg, null);
	}

	@Override
	public void debug(String format, Object arg) {
		log(LOG_LEVEL_DEBUG, "DEBUG", MessageFormatter.format(format, arg));
	}

	@Override
	public void debug(String format, Object arg1, Object arg2) {
		log(LOG_LEVEL_DEBUG, "DEBUG", MessageFormatter.format(format, arg1, arg2));
	}

	@Override
	public void debug(String format, Object... arguments) {
		log(LOG_LEVEL_DEBUG, "DEBUG", MessageFormatter.arrayFormat(format, arguments));
	}

	@Override
	public void debug(String msg, Throwable t) {
		log(LOG_LEVEL_DEBUG, "DEBUG", msg, t);
	}

	@Override
	public boolean isInfoEnabled() {
		return isLevelEnabled(LOG_LEVEL_INFO);
	}

	@Override
	public void info(String msg) {
		log(LOG_LEVEL_INFO, "INFO", msg, null);
	}

	@Override
	public void info(String format, Object arg) {
		log(LOG_LEVEL_INFO, "INFO", MessageFormatter.format(format, arg));
	}

	@Override
	public void info(String format, Object arg1, Object arg2) {
		log(LOG_LEVEL_INFO, "INFO", MessageFormatter.format(format, arg1, arg2));
	}

	@Override
	public void info(String format, Object... arguments) {
		log(LOG_LEVEL_INFO, "INFO", MessageFormatter.arrayFormat(format, arguments));
	}

	@Override
	public void info(String msg, Throwable t) {
		log(LOG_LEVEL_INFO, "INFO", msg, t);
	}

	@Override
	public boolean isWarnEnabled() {
		return isLevelEnabled(LOG_LEVEL_WARN);
	}

	@Override
	public void warn(String msg) {
		log(LOG_LEVEL_WARN, "WARN", msg, null);
	}

	@Override
	public void warn(String format, Object arg) {
		log(LOG_LEVEL_WARN, "WARN", MessageFormatter.format(format, arg));
	}

	@Override
	public void warn(String format, Object arg1, Object arg2) {
		log(LOG_LEVEL_WARN, "WARN", MessageFormatter.format(format, arg1, arg2));
	}

	@Override
	public void warn(String format, Object... arguments) {
		log(LOG_LEVEL_WARN, "WARN", MessageFormatter.arrayFormat(format, arguments));
	}

	@Override
	public void warn(String msg, Throwable t) {
		log(LOG_LEVEL_WARN, "WARN", msg, t);
	}

	@Override
	public boolean isErrorEnabled() {
		return isLevelEnabled(LOG_LEVEL_ERROR);
	}

	@Override
	public void error(String msg) {
		log(LOG_LEVEL_ERROR, "ERROR", msg, null);
	}

	@Override
	public void error(String format, Object arg) {
		log(LOG_LEVEL_ERROR, "ERROR", MessageFormatter.format(format, arg));
	}

	@Override
	public void error(String format, Object arg1, Object arg2) {
		log(LOG_LEVEL_ERROR, "ERROR", MessageFormatter.format(format, arg1, arg2));
	}

	@Override
	public void error(String format, Object... arguments) {
		log(LOG_LEVEL_ERROR, "ERROR", MessageFormatter.arrayFormat(format, arguments));
	}

	@Override
	public void error(String msg, Throwable t) {
		log(LOG_LEVEL_ERROR, "ERROR", msg, t);
	}
}
