/*
 * Installation task that removes leftovers from earlier installations. For each included app it
 * deletes a fixed list of launchers and jars from that app's directory; for the multimedia server
 * it also deletes the mmlib directory and multimedia_*.log files. It also deletes two JCE policy
 * jars from java/lib/security under the main installation path. Missing files are passed over and
 * delete results are not checked. The task is never skipped, reports no progress, and its rollback
 * does nothing.
 */
package com.lanveto.bootstrap.installation.common.tasks;

import com.lanveto.bootstrap.installation.common.AppType;
import com.lanveto.bootstrap.installation.common.context.BootstrapInstallationContext;
import com.lanveto.bootstrap.installation.common.context.model.AppInstallerModel;
import com.lanveto.jinstallation.InstallationContext;
import com.lanveto.jinstallation.InstallationTaskFailedException;
import com.lanveto.jinstallation.JInstallationTask;
import com.lanveto.jinstallation.JInstaller;
import com.lanveto.jinstallation.graphicalinstall.StatusUpdateListener;
import com.lanveto.jinstallation.tools.filesystem.Directory;
import com.lanveto.jinstallation.tools.filesystem.FileSystem;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * This task deletes old artifacts of previous installations from the
 * application directories and the JCE policy files from the bundled Java.
 */
public class DeleteFilesTask extends JInstallationTask {
    
    /**
     * Empty, so the datagrid step deletes nothing.
     */
    private final String [] datagridFilesToDelete = {
    };

    /**
     * Names are relative to the app's installation directory itself, not to its bin directory.
     */
    private final String [] recordingLibraryFilesToDelete = {
        "recordinglibrary.exe",
        "recordinglibrary64.exe",
        "recordinglibraryw.exe",
        "recordinglibrary.jar",
        "RecordingLibraryLauncher.jar"
    };
    
    private final String [] realtimeFilesToDelete = {
        "RealtimeHelperNode.exe",
        "RealtimeHelperNode64.exe",
        "RealtimeHelperNodew.exe",
        "RealtimeHelperNode.jar"
    };
    
    private final String [] multimediaFilesToDelete = {
        "multimedia.exe",
        "multimedia64.exe",
        "multimediaw.exe",
        "MultimediaNode.jar"
    };

    /**
     * Removed from java/lib/security under the main installation path, whichever apps are
     * included.
     */
    private final String [] jcePolicyFiles = {
        "local_policy.jar",
        "US_export_policy.jar"
    };
    
    public DeleteFilesTask(JInstaller installer) {
        super(installer);
    }

    @Override
    public void execute(InstallationContext context, FileSystem filesystem, StatusUpdateListener listener) throws InstallationTaskFailedException {
        final BootstrapInstallationContext bootstrapContext = (BootstrapInstallationContext)context;
        
        final AppInstallerModel datagridAppModel = bootstrapContext.getAppModel(AppType.DATAGRID_NODE);
        if (datagridAppModel.isIncluded()) {
            deleteFilesFromPath(datagridFilesToDelete, datagridAppModel.getInstallationDirectory());
        }

        final AppInstallerModel recordingLibraryAppModel = bootstrapContext.getAppModel(AppType.RECORDING_LIBRARY_SERVER);
        if (recordingLibraryAppModel.isIncluded()) {
            deleteFilesFromPath(recordingLibraryFilesToDelete, recordingLibraryAppModel.getInstallationDirectory());
        }

        final AppInstallerModel realtimeAppModel = bootstrapContext.getAppModel(AppType.REALTIME_NODE);
        if (realtimeAppModel.isIncluded()) {
            deleteFilesFromPath(realtimeFilesToDelete, realtimeAppModel.getInstallationDirectory());
        }

        final AppInstallerModel multimediaAppModel = bootstrapContext.getAppModel(AppType.MULTIMEDIA_SERVER);
        if (multimediaAppModel.isIncluded()) {
            deleteFilesFromPath(multimediaFilesToDelete, multimediaAppModel.getInstallationDirectory());
            Path mmlibDir = Paths.get(multimediaAppModel.getInstallationDirectory(), "mmlib");
            Directory.delete(mmlibDir);
            // Returns null when the directory is missing or cannot be listed, which is why the
            // result is null-checked before use.
            String [] logFilesToDelete = findMultimediaLogFilesToDelete(multimediaAppModel.getInstallationDirectory());
            if (logFilesToDelete != null) {
                deleteFilesFromPath(logFilesToDelete, multimediaAppModel.getInstallationDirectory());
            }
        }
        // Requires setChronicallPath to have run; a null path makes Paths.get throw a
        // NullPointerException out of execute.
        Path securityDirectory = Paths.get(bootstrapContext.getChronicallPath())
                .resolve("java/lib/security");
        deleteFilesFromPath(jcePolicyFiles, securityDirectory.toString());
    }

    private String [] findMultimediaLogFilesToDelete(String dirPath) {
        File dir = new File(dirPath);
        String [] logFilesToDelete = null;
        
        if (dir.exists() && dir.isDirectory()) {
            logFilesToDelete = dir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // For example, "multimedia_2.log" matches, while "multimedia.log" does not,
                    // because the prefix includes the underscore.
                    return (name.startsWith("multimedia_") && name.endsWith(".log"));
                }
            });
        }
        
        return logFilesToDelete;
    }
    
    private void deleteFilesFromPath(String [] filesToDelete, String path) {
        for (String file : filesToDelete) {
            // Joined with "/", which java.io.File also accepts on Windows; the boolean from delete
            // is ignored, so a locked file stays without any error.
            File f = new File(path + "/" + file);
            if (f.exists()) {
                f.delete();
            }
        }
    }
    
    @Override
    public int getMaxProgressValue(InstallationContext context) {
        // Zero because execute never calls updateStatus.
        return 0;
    }

    @Override
    public void rollback(InstallationContext context, StatusUpdateListener listener, boolean systemRollback) throws InstallationTaskFailedException {
    }

    @Override
    public boolean shouldSkip(InstallationContext context) {
        // Always runs; the per-app included checks are made inside execute instead.
        return false;
    }
}
