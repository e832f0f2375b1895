/*
 * Failure of one installation task; its message starts with the task's simple class name and a
 * colon, as in CopyBinFilesTask: Failed to copy bin directory.
 */
package com.lanveto.jinstallation;

public class InstallationTaskFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public InstallationTaskFailedException(JInstallationTask task, Throwable cause) {
        super(task.getClass().getSimpleName() + ": " + cause, cause);
    }

    public InstallationTaskFailedException(JInstallationTask task, String message) {
        super(task.getClass().getSimpleName() + ": " + message);
    }
}
