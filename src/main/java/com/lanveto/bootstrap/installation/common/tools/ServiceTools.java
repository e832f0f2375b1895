package com.lanveto.bootstrap.installation.common.tools;

import java.nio.file.Paths;

public class ServiceTools {

    /**
     * The absolute, normalized form of the install directory.
     */
    public static String getLinuxChronicallPath(String installDirectory) {
        return Paths.get(installDirectory).toAbsolutePath().normalize().toString();
    }
}
