/*
 * Calls three installer tasks directly, without a full installation run, against a temporary
 * directory that each test's fresh Linux context treats as its base path. Files are created with
 * touch at paths relative to that directory, and the assertions pin down which ones each task
 * removes, copies or keeps.
 */
package com.lanveto.bootstrap.installation.common.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanveto.bootstrap.installation.common.AppType;
import com.lanveto.bootstrap.installation.linux.context.LinuxBootstrapInstallationContext;
import com.lanveto.jinstallation.JInstaller;
import com.lanveto.jinstallation.graphicalinstall.StatusUpdateListener;
import com.lanveto.jinstallation.tools.filesystem.FileSystem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallerTasksTest {

    /**
     * Drops every status update so the tasks run quietly.
     */
    private static final StatusUpdateListener SILENT = (progress, message) -> {
    };

    @TempDir
    Path root;

    private LinuxBootstrapInstallationContext context;

    @BeforeEach
    void createContext() throws Exception {
        context = new LinuxBootstrapInstallationContext();
        // Points the tasks at the temporary directory, so relative paths like
        // RecordingLibrary/settings.txt resolve where the tasks look.
        context.setChronicallPath(root.toString());
    }

    /**
     * Creates any missing parent directories, writes the relative path as the file's content and
     * returns the file's full path.
     */
    private Path touch(String file) throws IOException {
        Path path = root.resolve(file);
        Files.createDirectories(path.getParent());
        return Files.writeString(path, file);
    }

    /**
     * Returns bare file names as a set so the order of the listing does not matter; the try block
     * closes the directory stream.
     */
    private static Set<String> list(Path dir) throws IOException {
        try (Stream<Path> files = Files.list(dir)) {
            return files.map(path -> path.getFileName().toString()).collect(Collectors.toSet());
        }
    }

    @Test
    void deleteFilesRemovesOnlyTheIncludedAppsOldFilesAndThePolicyJars() throws Exception {
        // Only these two apps are included, so the realtime node's files must survive.
        context.getAppModel(AppType.RECORDING_LIBRARY_SERVER).setIncluded(true);
        context.getAppModel(AppType.MULTIMEDIA_SERVER).setIncluded(true);
        Path oldRecordingJar = touch("RecordingLibrary/recordinglibrary.jar");
        Path recordingSettings = touch("RecordingLibrary/settings.txt");
        Path excludedRealtimeJar = touch("RealtimeNode/RealtimeHelperNode.jar");
        // Keeps the mmlib directory itself, which the test expects removed as a whole.
        Path mmlib = touch("MultimediaServer/mmlib/codec.so").getParent();
        Path multimediaLog = touch("MultimediaServer/multimedia_1.log");
        // Only the multimedia_ log is expected gone; server.log in the same directory stays.
        Path otherLog = touch("MultimediaServer/server.log");
        Path policyJar = touch("java/lib/security/local_policy.jar");
        Path cacerts = touch("java/lib/security/cacerts");

        // The installer here only receives the task on construction; execute is called directly,
        // so no rollback can follow.
        new DeleteFilesTask(new JInstaller(context)).execute(context, new FileSystem(), SILENT);

        assertFalse(Files.exists(oldRecordingJar));
        assertFalse(Files.exists(mmlib));
        assertFalse(Files.exists(multimediaLog));
        assertFalse(Files.exists(policyJar));
        assertTrue(Files.exists(recordingSettings));
        assertTrue(Files.exists(excludedRealtimeJar));
        assertTrue(Files.exists(otherLog));
        assertTrue(Files.exists(cacerts));
    }

    @Test
    void copyBinFilesTakesDllsOnlyForDesktopAppsEverySoAndThisPlatformsLauncher() throws Exception {
        for (String file : new String[] { "a.dll", "b.so", "readme.txt", "recording-library", "recording-library.exe", "desktop", "desktop.exe" }) {
            touch("setup/bin/" + file);
        }
        touch("setup/bin/app/bootstrap-loader.jar");

        CopyBinFilesTask.copyBinFiles(root, root.resolve("setup"), root.resolve("service"), AppType.RECORDING_LIBRARY_SERVER, "http://server/", false, false);
        CopyBinFilesTask.copyBinFiles(root, root.resolve("setup"), root.resolve("desktop"), AppType.DESKTOP, "http://server/", true, false);

        // The service bin gets the .so and its own bare launcher, but not the .dll, readme.txt or
        // the desktop launchers.
        assertEquals(Set.of("b.so", "recording-library", "app"), list(root.resolve("service/bin")));
        assertEquals(Set.of("bootstrap-loader.jar", "recording-library.cfg"), list(root.resolve("service/bin/app")));
        // The desktop bin gets both libraries and desktop.exe, but not the bare desktop launcher.
        assertEquals(Set.of("a.dll", "b.so", "desktop.exe", "app"), list(root.resolve("desktop/bin")));
    }

    @Test
    void copyBinFilesRollbackRemovesTheBinDirectoryOfAFreshInstallOnly() throws Exception {
        CopyBinFilesTask task = new CopyBinFilesTask(new JInstaller(context), AppType.REALTIME_NODE);
        Path bin = touch("RealtimeNode/bin/app/bootstrap-loader.jar").getParent().getParent();

        // When the app is marked as an update, rollback leaves the copied bin directory in place.
        context.getAppModel(AppType.REALTIME_NODE).setIsUpdate(true);
        task.rollback(context, SILENT, false);
        assertTrue(Files.exists(bin));

        context.getAppModel(AppType.REALTIME_NODE).setIsUpdate(false);
        task.rollback(context, SILENT, false);
        assertFalse(Files.exists(bin));
        // A fresh install loses only bin; the RealtimeNode directory itself remains.
        assertTrue(Files.exists(root.resolve("RealtimeNode")));
    }
}
