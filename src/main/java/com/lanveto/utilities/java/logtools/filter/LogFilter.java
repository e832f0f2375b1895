/*
 * Contract for anything that supplies a log tag for filtering.
 */
package com.lanveto.utilities.java.logtools.filter;

public interface LogFilter {

	public String getLogTag();
	
}
