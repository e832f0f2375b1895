/*
 * Installation task that writes one small text file into an app's installation directory. For the
 * recording library server this is settings.txt, made of KEY=VALUE lines. For every other app it
 * is documentbase.txt, holding the context's document base. execute chooses the file by appType
 * and wraps any failure in InstallationTaskFailedException; rollback deletes the same file, and
 * shouldSkip skips apps that are not included.
 */
package com.lanveto.bootstrap.installation.common.tasks;

import com.lanveto.bootstrap.installation.common.AppType;
import com.lanveto.bootstrap.installation.common.context.BootstrapInstallationContext;
import com.lanveto.bootstrap.installation.common.context.model.AppInstallerModel;
import com.lanveto.bootstrap.installation.common.context.model.RecordingInstallerModel;
import com.lanveto.jinstallation.InstallationContext;
import com.lanveto.jinstallation.InstallationTaskFailedException;
import com.lanveto.jinstallation.JInstallationTask;
import com.lanveto.jinstallation.JInstaller;
import com.lanveto.jinstallation.graphicalinstall.StatusUpdateListener;
import com.lanveto.jinstallation.tools.filesystem.FileSystem;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Create a "document base" file containing the document base of the server,
 * or a settings file for the recording library server.
 */
public class CreateDocumentBaseFileTask extends JInstallationTask {

    /**
     * Fixed at construction; decides both which file is written and which model supplies the
     * directory.
     */
    private AppType appType;

    private static final String DOCUMENTBASE_FILENAME = "documentbase.txt";
    private static final String SETTINGS_FILENAME = "settings.txt";

    public CreateDocumentBaseFileTask(JInstaller installer, AppType appType) {
        super(installer);
        this.appType = appType;
    }

    @Override
    public void execute(InstallationContext context, FileSystem files, StatusUpdateListener listener) throws InstallationTaskFailedException {
        // A single progress step, matching getMaxProgressValue.
        listener.updateStatus(1, "Creating Document Base File...");

        try {
            BootstrapInstallationContext bootstrapContext = (BootstrapInstallationContext) context;
            // Only RECORDING_LIBRARY_SERVER gets the settings file; every other AppType goes to
            // the default branch.
            switch (appType) {
                case RECORDING_LIBRARY_SERVER:
                    createRecordingLibrarySettingsFile(bootstrapContext);
                    break;
                default:
                    createCommonDocumentBaseFile(bootstrapContext);
            }
        } catch (Exception e) {
            throw new InstallationTaskFailedException(this, e);
        }
    }

    /**
     * Replaces any existing documentbase.txt with the bare document base, with no trailing
     * newline; getBytes without a charset encodes it in the platform default, and a null document
     * base throws and fails the task.
     */
    private void createCommonDocumentBaseFile(final BootstrapInstallationContext bootstrapContext) throws IOException {
        Path documentbasePath = getDocumentBasePath(bootstrapContext);

        // Create the directory if it doesn't already exist
        Files.createDirectories(documentbasePath.getParent());

        // Write the documentbase adress as the file content
        String contents = bootstrapContext.getDocumentBase();
        System.out.println("Writing " + documentbasePath);
        Files.write(documentbasePath, contents.getBytes());
    }

    private void createRecordingLibrarySettingsFile(final BootstrapInstallationContext bootstrapContext) throws IOException {
        // The cast requires the model created for this type to be a RecordingInstallerModel; any
        // other model throws ClassCastException, which execute reports as a task failure.
        RecordingInstallerModel appModel = (RecordingInstallerModel) bootstrapContext.getAppModel(AppType.RECORDING_LIBRARY_SERVER);
        File dir = new File(appModel.getInstallationDirectory());
        String chronicallDocBase = bootstrapContext.getChronicallDocBase();
        // FileWriter replaces any existing settings.txt and encodes in the platform default
        // charset; nothing here creates the directory, so it has to exist already.
        BufferedWriter bw = new BufferedWriter(new FileWriter(new File(dir, SETTINGS_FILENAME)));
        // For a directory /opt/rl, the first line reads RECORDING_LIBRARY_DIRECTORY=/opt/rl; the
        // Java home and UCAP entries are written with empty values, and the logging level is
        // always INFO.
        bw.append("RECORDING_LIBRARY_DIRECTORY=" + dir.getAbsolutePath() + "\r\n");
        bw.append("CHRONICALL_SERVER_ADDRESS=" + chronicallDocBase + "\r\n");
        bw.append("VOICE_MAIL_SYSTEM_ID=" + appModel.getRecordingSystemId() + "\r\n");
        bw.append("JAVA_64BIT_HOME_DIRECTORY=" + "\r\n");
        bw.append("LOGGING_LEVEL=" + "INFO" + "\n");
        bw.append("UCAP_DIRECTORY=" + "\n");
        bw.flush();
        bw.close();
    }

    @Override
    public int getMaxProgressValue(InstallationContext context) {
        // One unit, reported by the single updateStatus call in execute.
        return 1;
    }

    @Override
    public void rollback(InstallationContext context, StatusUpdateListener listener, boolean systemRollback) throws InstallationTaskFailedException {
        // Removes the file execute wrote, settings.txt for the recording library server and
        // documentbase.txt for the others, from the app's installation directory. A missing file
        // is ignored.
        final BootstrapInstallationContext bootstrapContext = (BootstrapInstallationContext) context;
        // Delete the file
        if (appType == AppType.RECORDING_LIBRARY_SERVER) {
            // File.delete returns false for a missing file instead of throwing, so a rollback
            // before execute ran is harmless.
            new File(bootstrapContext.getAppModel(appType).getInstallationDirectory(), SETTINGS_FILENAME).delete();
        } else {
            getDocumentBasePath(bootstrapContext).toFile().delete();
        }
    }

    @Override
    public boolean shouldSkip(InstallationContext context) {
        BootstrapInstallationContext bootstrapContext = (BootstrapInstallationContext) context;
        final AppInstallerModel appModel = bootstrapContext.getAppModel(appType);
        // Excluded apps get no document base or settings file.
        return !appModel.isIncluded();
    }

    /**
     * Shared by execute and rollback, so both use the same path for documentbase.txt.
     */
    private Path getDocumentBasePath(BootstrapInstallationContext context) {
        final AppInstallerModel appModel = context.getAppModel(appType);
        return Paths.get(appModel.getInstallationDirectory(), DOCUMENTBASE_FILENAME);
    }
}
