package org.slf4j.impl;

import org.slf4j.impl.simple.SimpleLogger;

/**
 * A SimpleLogger that Log switches on and off with the rest of its loggers.
 */
class CustomLogger extends SimpleLogger implements com.lanveto.utilities.java.logtools.output.Logger {

	private static final long serialVersionUID = 1L;

	private volatile boolean enabled = true;

	CustomLogger(String name) {
		super(name);
	}

	@Override
	protected boolean isLevelEnabled(int logLevel) {
		return enabled && super.isLevelEnabled(logLevel);
	}

	@Override
	public void enableLogging() {
		enabled = true;
	}

	@Override
	public void disableLogging() {
		enabled = false;
	}
}
