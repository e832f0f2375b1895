/*
 * States a log tag's filter moves between while logging.
 */
package com.lanveto.utilities.java.logtools.filter.state;

public enum LogFilterState {
	ENABLED,
	DISABLED,
	AUTO_TRUNCATED,
	AUTO_DISABLED
}
