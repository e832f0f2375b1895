package com.lanveto.utilities.java.logtools.filter.state;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * logTag - The name of the filter
 * AtomicInteger lineCount - The number of lines that this filter has logged since the last reset
 * AtomicInteger characterCount - The total character size of the logs since the last reset
 * LogFilterState state - The state of this filter.  Based on character/line rules and log enable/disables
 */
public class LogFilterInfo {
	
	private final String logTag;
	private final AtomicInteger lineCount;
	private final AtomicInteger characterCount;
	private LogFilterState state;
	
	public LogFilterInfo(String logTag, LogFilterState state) {
		this.logTag = logTag;
		this.lineCount = new AtomicInteger();
		this.characterCount = new AtomicInteger();
		this.state = state;
	}
	
	/**
	 * Copy constructor that snapshots both counters into new atomics, so later increments on
	 * either object stay separate. State is copied as the same enum value.
	 */
	public LogFilterInfo(LogFilterInfo other) {
		this.logTag = other.logTag;
		this.lineCount = new AtomicInteger(other.getLineCount());
		this.characterCount = new AtomicInteger(other.getCharacterCount());
		this.state = other.state;
	}
	
	public int incrementLineCount() {
		return lineCount.incrementAndGet();
	}
	
	/**
	 * The delta is added as given, with no bounds check, so a negative delta lowers the count.
	 */
	public int incrementCharacterCount(int delta) {
		return characterCount.addAndGet(delta);
	}
	
	/**
	 * Clearing the counts also lifts any limit-imposed state. A manual ENABLED or DISABLED is left
	 * as it is.
	 */
	public void resetCounts() {
		lineCount.set(0);
		characterCount.set(0);
		setBackToEnabledIfWasPreviously();
	}
	
	public int getLineCount() {
		return lineCount.get();
	}
	
	public int getCharacterCount() {
		return characterCount.get();
	}
	
	public void setState(LogFilterState state) {
		this.state = state;
	}
	
	public LogFilterState getState() {
		return state;
	}
	
	public String getLogTag() {
		return logTag;
	}
	
	private void setBackToEnabledIfWasPreviously() {
		if (state == LogFilterState.AUTO_DISABLED || state == LogFilterState.AUTO_TRUNCATED)
			state = LogFilterState.ENABLED;  //Since the counts were reset, we need to set the state back to enabled.
	}
}
