package com.lanveto.jinstallation;

import com.lanveto.jinstallation.graphicalinstall.StatusUpdateListener;
import com.lanveto.jinstallation.tools.filesystem.FileSystem;

/**
 * One step of an installation. A task joins its installer's tasks when it is created, so tasks run
 * in the order they were created.
 */
public abstract class JInstallationTask {

    public JInstallationTask(JInstaller installer) {
        installer.addTask(this);
    }

    public abstract void execute(InstallationContext context, FileSystem files, StatusUpdateListener listener) throws InstallationTaskFailedException;

    public abstract int getMaxProgressValue(InstallationContext context);

    public abstract void rollback(InstallationContext context, StatusUpdateListener listener, boolean systemRollback) throws InstallationTaskFailedException;

    public abstract boolean shouldSkip(InstallationContext context);
}
