/*
 * Holds installer state that the bootstrap tasks share: one AppInstallerModel per AppType, the
 * main installation path, the document base and an optional server token. The constructor builds a
 * model for every AppType value up front, asking subclasses through isAppInstalled and
 * getInstallationDirectory whether each app is an update and where it lives. setChronicallPath
 * later overwrites every model's directory, so it has to run before tasks read those directories.
 */
package com.lanveto.bootstrap.installation.common.context;

import com.sun.management.OperatingSystemMXBean;
import com.lanveto.bootstrap.installation.common.AppType;
import com.lanveto.bootstrap.installation.common.context.model.AppInstallerModel;
import com.lanveto.jinstallation.InstallationContext;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.EnumMap;

public abstract class BootstrapInstallationContext extends InstallationContext {

    /**
     * Null until setChronicallPath is called.
     */
    private String chronicallInstallationDir;
    private String chronicallDocBase = "";
    /**
     * Null unless set; CopyBinFilesTask writes server-token.txt only when this is non-null.
     */
    private String serverToken;

    private final EnumMap<AppType, AppInstallerModel> appModels = new EnumMap<>(AppType.class);

    /**
     * The abstract hooks run here, during construction; a null or empty directory from the
     * subclass leaves whatever directory createModel gave the model.
     */
    public BootstrapInstallationContext() throws InstantiationException, IllegalAccessException {
        for (AppType appType : AppType.values()) {
            AppInstallerModel model = appType.createModel();
            model.setIsUpdate(isAppInstalled(appType));

            String installationDirectory = getInstallationDirectory(appType);
            if (installationDirectory != null && !installationDirectory.isEmpty()) {
                model.setInstallationDirectory(installationDirectory);
            }

            appModels.put(appType, model);
        }
    }

    protected abstract boolean isAppInstalled(AppType appType);

    protected abstract String getInstallationDirectory(AppType appType);

    @Override
    public boolean isUpdater() {
        return false;
    }

    @Override
    public boolean isOpex() {
        return false;
    }

    public AppInstallerModel getAppModel(AppType appType) {
        return appModels.get(appType);
    }

    @Override
    public String getChronicallPath() {
        return chronicallInstallationDir;
    }

    /**
     * Replaces the directory of every model, including any the constructor took from the subclass.
     * Services go under the given path, other apps under user.home, each in its type's default
     * subdirectory; for example, a service whose default subdirectory is "node" gets
     * "/var/lib/app/node" for the path "/var/lib/app".
     */
    public void setChronicallPath(String chronicallInstallationDir) {
        this.chronicallInstallationDir = chronicallInstallationDir;
        for (AppType appType : AppType.values()) {


            // If is a service then get the path from the chronicall path + subdir.
            if(AppType.isService(appType)) {
                final File appDir = new File(chronicallInstallationDir, appType.getDefaultInstallationDirectory());
                appModels.get(appType).setInstallationDirectory(appDir.getAbsolutePath());
            }
            // Otherwise use the default directory under the user's home directory.
            else {
                final File appDir = new File(System.getProperty("user.home"), appType.getDefaultInstallationDirectory());
                System.out.println("Installation directory: " + appDir);
                appModels.get(appType).setInstallationDirectory(appDir.getAbsolutePath());
            }

        }
    }

    public String getChronicallDocBase() {
        return chronicallDocBase;
    }

    public void setChronicallDocBase(String chronicallDocBase) {
        this.chronicallDocBase = chronicallDocBase;
    }

    /**
     * Returns the same field as getChronicallDocBase, which is the empty string until a setter
     * replaces it.
     */
    public String getDocumentBase() {
        return chronicallDocBase;
    }

    public String getServerToken() {
        return serverToken;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

    /**
     * Total physical RAM, read through the com.sun MXBean and divided twice by 1024 to get
     * mebibytes; for example, 17179869184 bytes gives 16384.
     */
    @Override
    public int getMaxSystemMemoryInMb() {
        OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long totalPhysicalMemorySizeInBytes =  os.getTotalPhysicalMemorySize();
        return (int)(totalPhysicalMemorySizeInBytes / 1024 / 1024);
    }

}
