package com.lanveto.utilities.java.logtools.audit;

/**
 * Supplies the title of an audit event type.
 */
public interface LogAuditEventType {

    String getTitle();
}
