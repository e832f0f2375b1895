package com.lanveto.chronicall.brand;

/**
 * The product names that the installer shows and installs under.
 */
public final class BootstrapBrandingManager {

    public record Strings(String productName, String linuxInstallDirectory, String windowsInstallDirectory) {
    }

    private static final Strings STRINGS = new Strings("Lanveto", "lanveto", "Lanveto");

    public static Strings strings() {
        return STRINGS;
    }
}
