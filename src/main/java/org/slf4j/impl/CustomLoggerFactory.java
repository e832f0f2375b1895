/*
 * Hands out one CustomLogger per name, creating it on first request, registering it with Log and
 * caching it; SimpleLogger is initialized before any logger is made.
 */
package org.slf4j.impl;

import com.lanveto.utilities.java.logtools.Log;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.impl.simple.SimpleLogger;

class CustomLoggerFactory implements ILoggerFactory {
	private Map<String,Logger> loggers;
	
	public CustomLoggerFactory() {
		SimpleLogger.lazyInit();
		loggers = new HashMap<String,Logger>();
	}
	
	@Override
	public synchronized Logger getLogger(String name) {
		Logger result = null;
		
		if (loggers.containsKey(name)) {
			result = loggers.get(name);
		} else {
			CustomLogger logger = new CustomLogger(name);
			Log.registerLogger(logger);
			loggers.put(name,logger);
			result = logger;
		}
		
		return result;
	}
}
