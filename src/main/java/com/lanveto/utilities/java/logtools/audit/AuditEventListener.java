/*
 * Receives audit events, either one at a time or as a whole batch list.
 */
package com.lanveto.utilities.java.logtools.audit;

import java.util.List;

public interface AuditEventListener {
    void onEvent(AuditEvent event);
    void onMultipleEvents(List<AuditEvent> eventList);
}
