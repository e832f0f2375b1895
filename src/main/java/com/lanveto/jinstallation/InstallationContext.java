package com.lanveto.jinstallation;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * What the installer's tasks know of the installation and of the machine it runs on.
 */
public abstract class InstallationContext {

    /**
     * The directory the installer was started from, which holds the setup's files.
     */
    public static Path getSetupRoot() {
        return Paths.get(System.getProperty("user.dir"));
    }

    public abstract String getChronicallPath();

    public abstract boolean isUpdater();

    public abstract boolean isOpex();

    public abstract int getMaxSystemMemoryInMb();

    public boolean isWindows() {
        return System.getProperty("os.name").startsWith("Windows");
    }

    public boolean is32Bit() {
        return "32".equals(System.getProperty("sun.arch.data.model"));
    }
}
