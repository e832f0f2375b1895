package com.lanveto.bootstrap.installation.linux;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the installer as a user does: a child JVM started in an unpacked setup directory, logging
 * into the server stand-in from stubs/.
 */
class LinuxBootstrapInstallerTest {

    /**
     * The child JVMs use this JVM's java binary and class path, so they see the same compiled
     * classes.
     */
    private static final String JAVA = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
    private static final String CLASS_PATH = System.getProperty("java.class.path");

    private static Process server;
    private static String docBase;

    @TempDir
    Path setup;
    @TempDir
    Path installDir;

    private record Run(int exitCode, String output) {
    }

    @BeforeAll
    static void startServer() throws IOException {
        // Runs the stub straight from its source file; the tests log in as admin with s3cret and
        // expect TOKEN-42 back, later read from server-token.txt.
        server = new ProcessBuilder(JAVA, "-cp", CLASS_PATH, "stubs/LoginServer.java", "0", "admin", "s3cret", "TOKEN-42")
                .redirectErrorStream(true).start();
        String firstLine = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        docBase = "127.0.0.1:" + firstLine.replaceAll("\\D", "");
    }

    @AfterAll
    static void stopServer() {
        server.destroy();
    }

    @BeforeEach
    void unpackSetup() throws IOException {
        // Both temp directories are new for each test, so setup starts without leftovers.
        Files.createDirectories(setup.resolve("bin/app"));
        Files.writeString(setup.resolve("bin/recording-library"), "launcher");
        Files.writeString(setup.resolve("bin/datagrid-node"), "launcher");
        Files.writeString(setup.resolve("bin/app/bootstrap-loader.jar"), "loader");
    }

    private Run install(String input, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(JAVA, "-cp", CLASS_PATH, LinuxBootstrapInstaller.class.getName()));
        command.addAll(List.of(args));
        Process installer = new ProcessBuilder(command).directory(setup.toFile()).redirectErrorStream(true).start();
        // Standard input is closed after the given text, so any further prompt reads end of input,
        // which the installer treats as an answer other than r.
        installer.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        installer.getOutputStream().close();
        // All output is read before waiting, so the child cannot block on a full pipe.
        String output = new String(installer.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new Run(installer.waitFor(), output);
    }

    private Run installRecordingLibrary(String input, String password) throws Exception {
        return install(input, "-chron_docbase", docBase, "-admin_user", "admin", "-admin_password", password,
                "-inst_dir", installDir.toString(), "-recording_library", "-rec_sys_id", "3");
    }

    private boolean isEmpty(Path dir) throws IOException {
        try (var files = Files.list(dir)) {
            return files.findAny().isEmpty();
        }
    }

    @Test
    void helpPrintsTheOptionsAndExitsZero() throws Exception {
        // Help is honoured before any validation, so no other options are needed.
        Run run = install("", "-help");

        assertEquals(0, run.exitCode());
        // Pins the help line's column layout and the default install location.
        assertTrue(run.output().contains(" -inst_dir            App Install Location - Default: /var/lib/lanveto"), run.output());
    }

    @Test
    void invalidOptionsArePrintedAndNothingIsInstalled() throws Exception {
        Run noApp = install("", "-chron_docbase", docBase, "-admin_user", "admin", "-admin_password", "s3cret");
        // The value-less -admin_password comes last, so it maps to null.
        Run noValue = install("", "-recording_library", "-rec_sys_id", "3", "-chron_docbase", docBase, "-admin_user", "admin", "-admin_password");
        // These options are valid and fail only at login.
        Run wrongPassword = installRecordingLibrary("", "wrong");

        assertEquals(1, noApp.exitCode());
        assertTrue(noApp.output().contains("You must select at least one app to install"), noApp.output());
        assertEquals(1, noValue.exitCode());
        assertTrue(noValue.output().contains("ERROR: Option -admin_password is null!"), noValue.output());
        assertEquals(1, wrongPassword.exitCode());
        assertTrue(wrongPassword.output().contains("ERROR: Failed to authenticate with the Lanveto server."), wrongPassword.output());
        // None of the three runs left anything in the install directory.
        assertTrue(isEmpty(installDir));
    }

    @Test
    void validOptionsInstallTheIncludedApps() throws Exception {
        // -recording_library must be a flag, or it would swallow -rec_sys_id as its value.
        Run run = install("", "-chron_docbase", docBase, "-admin_user", "admin", "-admin_password", "s3cret",
                "-inst_dir", installDir.toString(), "-recording_library", "-rec_sys_id", "3", "-datagrid_node");

        assertEquals(0, run.exitCode(), run.output());
        Path recording = installDir.resolve("RecordingLibrary");
        assertEquals("launcher", Files.readString(recording.resolve("bin/recording-library")));
        assertEquals("loader", Files.readString(recording.resolve("bin/app/bootstrap-loader.jar")));
        String config = Files.readString(recording.resolve("bin/app/recording-library.cfg"));
        assertTrue(config.contains("-Dapp=recording-library\n-Dpath=" + recording + "\n-Ddocumentbase=http://" + docBase + "/\n"), config);
        Path token = recording.resolve("server-token.txt");
        assertEquals("TOKEN-42", Files.readString(token));
        // The token file is readable and writable by its owner and readable by its group only.
        assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(token)));
        // The expected text mixes \r\n and \n line ends exactly as written, and two settings are
        // left empty.
        assertEquals("RECORDING_LIBRARY_DIRECTORY=" + recording + "\r\n"
                + "CHRONICALL_SERVER_ADDRESS=http://" + docBase + "/\r\n"
                + "VOICE_MAIL_SYSTEM_ID=3\r\n"
                + "JAVA_64BIT_HOME_DIRECTORY=\r\n"
                + "LOGGING_LEVEL=INFO\n"
                + "UCAP_DIRECTORY=\n", Files.readString(recording.resolve("settings.txt")));
        Path datagrid = installDir.resolve("DatagridNode");
        assertEquals("http://" + docBase + "/", Files.readString(datagrid.resolve("documentbase.txt")));
        assertTrue(Files.exists(datagrid.resolve("bin/datagrid-node")));
        // The realtime node was not selected, so its directory is never created.
        assertFalse(Files.exists(installDir.resolve("RealtimeNode")));
    }

    @Test
    void aFailedTaskRollsBackTheCopyAndExitsOne() throws Exception {
        // A directory where the settings file goes makes CreateDocumentBaseFileTask fail after the copy.
        Files.createDirectories(installDir.resolve("RecordingLibrary/settings.txt"));

        Run run = installRecordingLibrary("", "s3cret");

        assertEquals(1, run.exitCode());
        assertTrue(run.output().contains("Installation failed: CreateDocumentBaseFileTask"), run.output());
        // Rollback undid the copy for this fresh install, so its bin directory is gone.
        assertFalse(Files.exists(installDir.resolve("RecordingLibrary/bin")));
    }

    @Test
    void aFailedCopyFailsWithoutAnAnswerAndRetriesOnR() throws Exception {
        // A file where the app's directory goes makes every copy fail.
        Files.writeString(installDir.resolve("RecordingLibrary"), "in the way");

        // With no input, the first prompt reads end of input and fails at once; r then f retries
        // once before failing.
        Run noAnswer = installRecordingLibrary("", "s3cret");
        Run retryThenFail = installRecordingLibrary("r\nf\n", "s3cret");

        assertEquals(1, noAnswer.exitCode());
        // Counts the prompts: splitting with limit -1 keeps trailing empty parts, so the number of
        // parts minus one equals the number of matches.
        assertEquals(1, noAnswer.output().split("Abort, Retry or Fail\\?", -1).length - 1, noAnswer.output());
        assertTrue(noAnswer.output().contains("Installation failed: CopyBinFilesTask: Failed to copy bin directory."), noAnswer.output());
        assertEquals(1, retryThenFail.exitCode());
        assertEquals(2, retryThenFail.output().split("Abort, Retry or Fail\\?", -1).length - 1, retryThenFail.output());

        // A setup without the loader jar fails the copy too.
        Files.delete(installDir.resolve("RecordingLibrary"));
        // With the app directory free again, the missing loader jar alone makes the copy fail.
        Files.delete(setup.resolve("bin/app/bootstrap-loader.jar"));
        Run noLoader = installRecordingLibrary("", "s3cret");
        assertEquals(1, noLoader.exitCode(), noLoader.output());
        assertTrue(noLoader.output().contains("Installation failed: CopyBinFilesTask: Failed to copy bin directory."), noLoader.output());
    }
}
