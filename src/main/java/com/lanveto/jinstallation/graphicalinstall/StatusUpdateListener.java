/*
 * Receives a progress value and a status message while a task runs.
 */
package com.lanveto.jinstallation.graphicalinstall;

public interface StatusUpdateListener {

    void updateStatus(int progress, String message);
}
