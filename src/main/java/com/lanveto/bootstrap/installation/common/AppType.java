/*
 * Describes every app the installer can set up by five fixed properties: the app name the launcher
 * uses, which also builds the launcher file names; a display name; a default subdirectory; whether
 * the app runs as a service; and the model class that holds its settings. createModel turns that
 * class into a fresh model on each call, and the filename helpers derive their names from the app
 * name alone.
 */
package com.lanveto.bootstrap.installation.common;

import com.lanveto.bootstrap.installation.common.context.model.AppInstallerModel;
import com.lanveto.bootstrap.installation.common.context.model.RealtimeInstallerModel;
import com.lanveto.bootstrap.installation.common.context.model.RecordingInstallerModel;

/**
 * The apps the installer knows. The first three are desktop apps; the rest are services.
 */
public enum AppType {
    DESKTOP("desktop", "Desktop", "Desktop", false, AppInstallerModel.class),
    AGENT_DASHBOARD("agent-dashboard", "Agent Dashboard", "AgentDashboard", false, AppInstallerModel.class),
    FULL_SCREEN("full-screen", "Full Screen", "FullScreen", false, AppInstallerModel.class),
    DATAGRID_NODE("datagrid-node", "Datagrid Node", "DatagridNode", true, AppInstallerModel.class),
    /**
     * This constant and REALTIME_NODE are the only ones whose model class adds fields beyond
     * AppInstallerModel.
     */
    RECORDING_LIBRARY_SERVER("recording-library", "Recording Library Server", "RecordingLibrary", true, RecordingInstallerModel.class),
    REALTIME_NODE("realtime-node", "Realtime Node", "RealtimeNode", true, RealtimeInstallerModel.class),
    MULTIMEDIA_SERVER("multimedia-server", "Multimedia Server", "MultimediaServer", true, AppInstallerModel.class);

    private final String appName;
    private final String fullName;
    private final String defaultInstallationDirectory;
    private final boolean service;
    private final Class<? extends AppInstallerModel> modelClass;

    AppType(String appName, String fullName, String defaultInstallationDirectory, boolean service, Class<? extends AppInstallerModel> modelClass) {
        this.appName = appName;
        this.fullName = fullName;
        this.defaultInstallationDirectory = defaultInstallationDirectory;
        this.service = service;
        this.modelClass = modelClass;
    }

    /**
     * Static rather than an instance method; a null appType throws NullPointerException.
     */
    public static boolean isService(AppType appType) {
        return appType.service;
    }

    /**
     * The value of the launcher's -Dapp option.
     */
    public String getAppName() {
        return appName;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * The app's subdirectory of the install location.
     */
    public String getDefaultInstallationDirectory() {
        return defaultInstallationDirectory;
    }

    @SuppressWarnings("deprecation")
    public AppInstallerModel createModel() throws InstantiationException, IllegalAccessException {
        // Reflectively calls the model class's public no-argument constructor, so each call
        // returns a new, unset model.
        return modelClass.newInstance();
    }

    public String getLaunchExeFilename(boolean isWindows) {
        // For example DESKTOP gives desktop.exe on Windows and desktop elsewhere.
        return isWindows ? appName + ".exe" : appName;
    }

    public String getLaunchConfigFilename(boolean isWindows) {
        // RECORDING_LIBRARY_SERVER gives recording-library.cfg on every platform.
        return appName + ".cfg";
    }
}
