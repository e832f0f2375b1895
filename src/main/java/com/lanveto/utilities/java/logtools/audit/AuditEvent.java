/*
 * Holds one audit record: who acted, with what access, the event type and a description, all fixed
 * by the constructor. Only the timestamp can change afterwards.
 */
package com.lanveto.utilities.java.logtools.audit;

public class AuditEvent {

    private String user;
    private String userAccess;
    private LogAuditEventType eventType;
    /**
     * Not set by the constructor, so it stays 0 until a caller invokes setTime.
     */
    private long time;
    private String description;

    public AuditEvent(String user, String userAccess, LogAuditEventType eventType, String description) {
        this.user = user;
        this.userAccess = userAccess;
        this.eventType = eventType;
        this.description = description;
    }

    public String getUser() {
        return user;
    }

    public String getUserAccess() {
        return userAccess;
    }

    public LogAuditEventType getEventType() {
        return eventType;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public String getDescription() {
        return description;
    }
}
