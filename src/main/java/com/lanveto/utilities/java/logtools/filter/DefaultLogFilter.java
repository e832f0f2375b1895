/*
 * Two built-in log filters, ERROR and SECURITY, each returning its own name as the tag through the
 * LogFilter interface.
 */
package com.lanveto.utilities.java.logtools.filter;

public enum  DefaultLogFilter implements LogFilter {
    ERROR("ERROR"),
    SECURITY("SECURITY");

    private String logTag;

    DefaultLogFilter(String logTag) {
        this.logTag = logTag;
    }

    @Override
    public String getLogTag() {
        return logTag;
    }
}
