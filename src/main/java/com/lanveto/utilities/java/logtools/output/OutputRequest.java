/*
 * Immutable pairing of a log line with the time it was requested.
 */
package com.lanveto.utilities.java.logtools.output;

import java.time.LocalDateTime;

public class OutputRequest {

	public final String line;
	public final LocalDateTime time;
	
	public OutputRequest(String line, LocalDateTime time) {
		this.line = line;
		this.time = time;
	}
}
