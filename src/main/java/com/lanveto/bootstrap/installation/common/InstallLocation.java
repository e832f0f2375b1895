/*
 * Builds the default installation locations: a directory under /var/lib on Linux and one under the
 * ProgramFiles environment variable on Windows, both named by the branding strings. The Windows
 * lookup first starts attrib to clear that directory's read-only flag.
 */
package com.lanveto.bootstrap.installation.common;

import com.lanveto.chronicall.brand.BootstrapBrandingManager;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class InstallLocation {

    public static String defaultLinuxPath(){
        return "/var/lib/" + BootstrapBrandingManager.strings().linuxInstallDirectory();
    }

    public static Path getDefaultInstallPathWindows(){
        // Runs before the path is built; the attrib process is started but not waited for, and any
        // exception from starting it is swallowed.
        clearProgramFilesReadOnlyAttribute();
        Path path = Paths.get(System.getenv("ProgramFiles"), BootstrapBrandingManager.strings().windowsInstallDirectory());

        return path;
    }

    private static void clearProgramFilesReadOnlyAttribute(){
        try {
            // Clear the read-only attribute of the Program Files directory
            Runtime.getRuntime().exec("attrib -r \"" + System.getenv("ProgramFiles") + "\"");
        } catch (Exception ignore) {
        }
    }
}
