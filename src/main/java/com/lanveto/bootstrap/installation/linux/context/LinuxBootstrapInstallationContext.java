/*
 * Linux context that puts each app in its own subdirectory of the default Linux install location
 * and decides whether an app is already installed by looking there.
 */
package com.lanveto.bootstrap.installation.linux.context;

import com.lanveto.bootstrap.installation.common.AppType;
import com.lanveto.bootstrap.installation.common.InstallLocation;
import com.lanveto.bootstrap.installation.common.context.BootstrapInstallationContext;

import java.io.File;

public class LinuxBootstrapInstallationContext extends BootstrapInstallationContext {

    public LinuxBootstrapInstallationContext() throws InstantiationException, IllegalAccessException {
        super();
    }

    /**
     * An app counts as installed when its default directory holds a bin directory.
     */
    @Override
    protected boolean isAppInstalled(AppType appType) {
        // A missing directory, or a plain file named bin, counts as not installed.
        return new File(getInstallationDirectory(appType), "bin").isDirectory();
    }

    @Override
    protected String getInstallationDirectory(AppType appType) {
        // For RECORDING_LIBRARY_SERVER this is the default location joined with RecordingLibrary.
        return new File(InstallLocation.defaultLinuxPath(), appType.getDefaultInstallationDirectory()).getPath();
    }
}
