/*
 * Installation task that copies one app's launcher, native libraries, bootstrap-loader.jar and
 * launch configuration from the setup root into that app's installation directory, and writes
 * server-token.txt there when the context holds a token. execute wraps the work in an
 * AbortRetryFailTask: any exception becomes an AbortRetryFailResult with a message and title, and
 * a null result means success. rollback removes the bin directory only on a fresh install, and
 * shouldSkip skips apps that are not included.
 */
package com.lanveto.bootstrap.installation.common.tasks;

import com.lanveto.bootstrap.installation.common.AppType;
import com.lanveto.bootstrap.installation.common.context.BootstrapInstallationContext;
import com.lanveto.bootstrap.installation.common.tools.BootstrapAppConfig;
import com.lanveto.jinstallation.InstallationContext;
import com.lanveto.jinstallation.InstallationTaskFailedException;
import com.lanveto.jinstallation.JInstallationTask;
import com.lanveto.jinstallation.JInstaller;
import com.lanveto.jinstallation.graphicalinstall.AbortRetryFailResult;
import com.lanveto.jinstallation.graphicalinstall.AbortRetryFailTask;
import com.lanveto.jinstallation.graphicalinstall.StatusUpdateListener;
import com.lanveto.jinstallation.tools.filesystem.Directory;
import com.lanveto.jinstallation.tools.filesystem.FileSystem;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;

public class CopyBinFilesTask extends JInstallationTask {

    /**
     * Selects both the files to copy and the model read from the context.
     */
    private final AppType appType;

    public CopyBinFilesTask(JInstaller installer, AppType appType) {
        super(installer);
        this.appType = appType;
    }

    @Override
    public void execute(InstallationContext context, FileSystem files, final StatusUpdateListener listener) throws InstallationTaskFailedException {
        // Progress starts at 0 and ends at 3, the value getMaxProgressValue reports.
        listener.updateStatus(0, "Copying " + appType.getFullName() + " bin files...");

        AbortRetryFailTask task = new AbortRetryFailTask() {
            @Override
            protected AbortRetryFailResult execute() {
                try {
                    // A context of another type throws ClassCastException here, which the catch
                    // below turns into the failure dialog like any other error.
                    final BootstrapInstallationContext bootstrapContext = (BootstrapInstallationContext) context;
                    Path chronicallPath = Paths.get(context.getChronicallPath());
                    Path sourceRoot = InstallationContext.getSetupRoot().toAbsolutePath().normalize();
                    // The destination comes from the app model, which setChronicallPath fills; a
                    // null directory makes Paths.get throw and also ends in the failure dialog.
                    Path destinationRoot = Paths.get(bootstrapContext.getAppModel(appType).getInstallationDirectory()).toAbsolutePath().normalize();
                    copyBinFiles(chronicallPath, sourceRoot, destinationRoot, appType, bootstrapContext.getDocumentBase(), bootstrapContext.isWindows(), bootstrapContext.is32Bit());
                    if (bootstrapContext.getServerToken() != null) {
                        Path serverTokenFile = destinationRoot.resolve("server-token.txt");
                        System.out.println("Writing: " + serverTokenFile);
                        Files.write(serverTokenFile, bootstrapContext.getServerToken().getBytes(StandardCharsets.UTF_8));
                        // Permissions are narrowed only after the token has been written.
                        restrictFilePermissions(serverTokenFile);
                    }
                } catch (Exception e) {
                    String msg = "Failed to copy bin directory. \r\n" +
                            "Please make sure that " + appType.getFullName() + " is not running.\r\n" +
                            e.getMessage();
                    String title = "Failed to copy bin files";
                    return new AbortRetryFailResult(msg, title);
                }

                // Null tells the abort/retry wrapper that the step succeeded.
                return null;
            }
        };
        task.tryTaskOnProperPlatform(this, context);

        listener.updateStatus(3, "Finished copying " + appType.getFullName() + " bin files");
    }

    /**
     * Mirrors source/bin and source/bin/app into destination/bin and destination/bin/app. An error
     * on a single file is printed and stops the copy, so execute offers the retry.
     */
    public static void copyBinFiles(Path chronicallPath, Path source, Path destination, final AppType appType, String documentBase, boolean isWindows, boolean is32Bit) throws IOException {
        Path sourceBin = source.resolve("bin");
        Path sourceApp = sourceBin.resolve("app");

        Path destinationBin = destination.resolve("bin");
        Path destinationApp = destinationBin.resolve("app");
        // Create directory if it doesn't already exist
        System.out.println("Making directories: " + destinationApp);
        Files.createDirectories(destinationApp);

        // Copy the relevant bin files
        System.out.println("Copying relavant bin files from: " + sourceBin + " to: " + destinationBin);
        // Keeps .dll files only for apps that are not services, every .so file, and this
        // platform's launch executable for the app; any other file is left behind. list returns
        // null when sourceBin is not a readable directory, and copyFiles treats that as nothing to
        // copy.
        String binFilesToCopy[] = sourceBin.toFile().list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.endsWith(".dll")) {
                    return !AppType.isService(appType);
                } else if (filename.endsWith(".so")) {
                    return true;
                } else if (filename.equals(appType.getLaunchExeFilename(isWindows))) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        copyFiles(sourceBin, destinationBin, binFilesToCopy);

        // Copy the bootstrap-loader.jar file
        copyFile(sourceApp, destinationApp, "bootstrap-loader.jar");

        // Copy the launch configuration file
        String launchConfigFilename = appType.getLaunchConfigFilename(isWindows);

        // A .cfg config is generated by BootstrapAppConfig from the main path, the destination and
        // the document base, and written as UTF-8 over any existing file; any other config name is
        // copied unchanged from the setup's bin/app directory.
        if (launchConfigFilename.endsWith(".cfg")) {
            // Create/Overwrite the configuration file
            BootstrapAppConfig fileLoader = new BootstrapAppConfig();
            String configFile = fileLoader.createConfigFileAsString(appType, chronicallPath, destination, documentBase, is32Bit);
            Files.write(destinationApp.resolve(launchConfigFilename), configFile.getBytes(StandardCharsets.UTF_8));
        } else {
            copyFile(sourceApp, destinationApp, launchConfigFilename);
        }
    }

    private static void copyFiles(Path srcDir, Path destDir, String[] filesToCopy) throws IOException {
        // A null or empty list copies nothing and is not an error.
        if ((filesToCopy != null) && (filesToCopy.length > 0)) {
            for (String filename : filesToCopy) {
                copyFile(srcDir, destDir, filename);
            }
        }
    }

    /**
     * Exceptions are printed and rethrown, so a missing or locked file triggers the retry dialog.
     */
    private static void copyFile(Path srcDir, Path destDir, String filename) throws IOException {
        try {
            Path srcFile = srcDir.resolve(filename);
            Path destFile = destDir.resolve(filename);
            System.out.println("Copying file " + srcFile + " to " + destFile);
            // REPLACE_EXISTING lets an update overwrite files from the earlier install; without it
            // an existing file would throw FileAlreadyExistsException.
            Files.copy(srcFile, destFile, StandardCopyOption.REPLACE_EXISTING);
        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }
    }

    public static void restrictFilePermissions(Path path) {
        // for Posix compatible file system, change permissions so only owner has read/write and owning 
        // group has read, others have no access
        try {
            // Equivalent to mode 0640: owner read/write, group read, others nothing.
            Files.setPosixFilePermissions(path, PosixFilePermissions.fromString("rw-r-----"));
        } catch (UnsupportedOperationException e) {
            // Posix permissions are not supported on this file system (e.g. Windows).
            // Leave the permissions as default and ignore the exception.
            System.out.println("Did not update Posix file permissions for path '" + path + "'. This is expected on Windows");
        } catch (IOException e) {
            // Other I/O errors are printed and not rethrown, so the token step still counts as a
            // success.
            e.printStackTrace();
        }
    }

    @Override
    public int getMaxProgressValue(InstallationContext context) {
        // Matches the final updateStatus(3, ...) in execute.
        return 3;
    }

    @Override
    public void rollback(InstallationContext context, StatusUpdateListener listener, boolean systemRollback) throws InstallationTaskFailedException {
        BootstrapInstallationContext bootstrapContext = (BootstrapInstallationContext) context;
        // An update keeps bin, because it held files before this install; only a fresh install has
        // its bin directory removed.
        if (!bootstrapContext.getAppModel(appType).isUpdate()) {
            String installationDirPath = bootstrapContext.getAppModel(appType).getInstallationDirectory();
            // Paths.get joins the two parts with a separator, so the leading slash still yields
            // <installationDir>/bin rather than a root-level /bin.
            Path binPath = Paths.get(installationDirPath, "/bin");

            if (Files.exists(binPath)) {
                try {
                    System.out.println("trying to delete bin: " + binPath.toAbsolutePath());
                    Directory.delete(binPath);
                } catch (Exception e) {
                    // If the recursive delete throws, deletion is deferred to JVM exit instead of
                    // failing the rollback.
                    binPath.toFile().deleteOnExit();
                }
            } else {
                System.out.println(binPath.toAbsolutePath() + " cannot be deleted because it does not exist");
            }
        }
    }

    @Override
    public boolean shouldSkip(InstallationContext context) {
        BootstrapInstallationContext bootstrapContext = (BootstrapInstallationContext) context;
        // Apps the user did not include get no bin files.
        return !bootstrapContext.getAppModel(appType).isIncluded();
    }

}
