/*
 * Checks the launcher config text that BootstrapAppConfig builds for apps under /opt/lanveto in
 * two layouts: a sectioned 64-bit layout and a flat 32-bit layout with numbered jvmarg lines.
 */
package com.lanveto.bootstrap.installation.common.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanveto.bootstrap.installation.common.AppType;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class BootstrapAppConfigTest {

    private static final Path BASE = Paths.get("/opt/lanveto");
    private static final Path INSTALL = BASE.resolve("RecordingLibrary");

    /**
     * Every call shares the same base, install directory and document base, so only the app and
     * the bitness vary.
     */
    private static String config(AppType app, boolean is32Bit) {
        return new BootstrapAppConfig().createConfigFileAsString(app, BASE, INSTALL, "http://server/", is32Bit);
    }

    @Test
    void the64BitLayoutLeavesDocumentBaseOutForDesktopApps() {
        String desktop = config(AppType.DESKTOP, false);
        String dashboard = config(AppType.AGENT_DASHBOARD, false);
        String service = config(AppType.RECORDING_LIBRARY_SERVER, false);

        assertTrue(desktop.startsWith("[Application]\napp.runtime=/opt/lanveto/java\napp.mainjar=bootstrap-loader.jar\n"), desktop);
        // In the 64-bit layout the desktop app has no -Dpath or -Ddocumentbase line after -Dapp.
        assertTrue(desktop.contains("[JVMOptions]\n-Dapp=desktop\n-XX:+HeapDumpOnOutOfMemoryError\n"), desktop);
        // The agent dashboard gets -Dpath but still no -Ddocumentbase.
        assertTrue(dashboard.contains("-Dapp=agent-dashboard\n-Dpath=/opt/lanveto/RecordingLibrary\n-XX:+HeapDump"), dashboard);
        assertTrue(service.contains("-Dapp=recording-library\n-Dpath=/opt/lanveto/RecordingLibrary\n-Ddocumentbase=http://server/\n"), service);
        // Services end their JVM options with -Xmx1g, followed by empty user and argument
        // sections.
        assertTrue(service.contains("-XX:+UseStringDeduplication\n-Xmx1g\n\n[JVMUserOptions]\n\n[ArgOptions]\n\n"), service);
    }

    @Test
    void the32BitLayoutNumbersItsJvmArgsWithoutGaps() {
        String desktop = config(AppType.DESKTOP, true);
        String service = config(AppType.RECORDING_LIBRARY_SERVER, true);

        assertFalse(desktop.contains("[Application]"), desktop);
        // In the 32-bit layout the desktop app does get -Ddocumentbase, and its heap is -Xmx512m.
        assertTrue(desktop.endsWith("app.classpath=\n\njvmarg.1=-Dapp=desktop\njvmarg.2=-Ddocumentbase=http://server/\n"
                + "jvmarg.3=-XX:+HeapDumpOnOutOfMemoryError\njvmarg.4=-Xmx512m\n\n"), desktop);
        // The service has one more argument, -Dpath, so the numbering runs to 5 with no gaps.
        assertTrue(service.endsWith("jvmarg.1=-Dapp=recording-library\njvmarg.2=-Dpath=/opt/lanveto/RecordingLibrary\n"
                + "jvmarg.3=-Ddocumentbase=http://server/\njvmarg.4=-XX:+HeapDumpOnOutOfMemoryError\njvmarg.5=-Xmx512m\n\n"), service);
    }
}
