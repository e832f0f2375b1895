package com.lanveto.jinstallation.graphicalinstall;

/**
 * What a failed try shows the user before asking to abort, retry or fail.
 */
public record AbortRetryFailResult(String message, String title) {
}
