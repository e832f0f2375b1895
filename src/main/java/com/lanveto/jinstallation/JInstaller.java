package com.lanveto.jinstallation;

import com.lanveto.jinstallation.graphicalinstall.StatusUpdateListener;
import com.lanveto.jinstallation.tools.filesystem.FileSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its tasks in order on the console. When one fails, it and every task that ran before it are
 * rolled back, newest first.
 */
public class JInstaller {

    private final InstallationContext context;
    private final List<JInstallationTask> tasks = new ArrayList<>();

    public JInstaller(InstallationContext context) {
        this.context = context;
    }

    void addTask(JInstallationTask task) {
        tasks.add(task);
    }

    /**
     * Returns true when every task that was not skipped ran.
     */
    public boolean install() {
        final FileSystem files = new FileSystem();
        final StatusUpdateListener listener = (progress, message) -> System.out.println(message);
        final List<JInstallationTask> ranTasks = new ArrayList<>();

        for (JInstallationTask task : tasks) {
            if (task.shouldSkip(context)) {
                continue;
            }
            ranTasks.add(0, task);
            try {
                task.execute(context, files, listener);
            } catch (InstallationTaskFailedException e) {
                System.err.println("Installation failed: " + e.getMessage());
                for (JInstallationTask ranTask : ranTasks) {
                    try {
                        ranTask.rollback(context, listener, false);
                    } catch (InstallationTaskFailedException rollbackFailure) {
                        System.err.println("Rollback failed: " + rollbackFailure.getMessage());
                    }
                }
                return false;
            }
        }
        return true;
    }
}
