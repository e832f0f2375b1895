/*
 * Contract for outputs whose logging can be switched on and off.
 */
package com.lanveto.utilities.java.logtools.output;

public interface Logger {
	
	public void enableLogging();
	public void disableLogging();
}
