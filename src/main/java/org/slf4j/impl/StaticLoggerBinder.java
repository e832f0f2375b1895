package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.spi.LoggerFactoryBinder;

/**
 * SLF4J 1.7 binds through this class: it hands the one CustomLoggerFactory to LoggerFactory.
 */
public class StaticLoggerBinder implements LoggerFactoryBinder {

	/**
	 * The SLF4J API version this binding is built for. Not final, so the compiler does not inline it.
	 */
	public static String REQUESTED_API_VERSION = "1.6.99";

	private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

	private final ILoggerFactory loggerFactory = new CustomLoggerFactory();

	public static StaticLoggerBinder getSingleton() {
		return SINGLETON;
	}

	@Override
	public ILoggerFactory getLoggerFactory() {
		return loggerFactory;
	}

	@Override
	public String getLoggerFactoryClassStr() {
		return CustomLoggerFactory.class.getName();
	}
}
