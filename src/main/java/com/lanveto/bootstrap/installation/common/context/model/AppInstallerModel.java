package com.lanveto.bootstrap.installation.common.context.model;

/**
 * What the installer knows of one app: whether it is to be installed, whether it is there already,
 * and where it goes.
 */
public class AppInstallerModel {

    private boolean included;
    private boolean isUpdate;
    private String installationDirectory;

    public boolean isIncluded() {
        return included;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public String getInstallationDirectory() {
        return installationDirectory;
    }

    public void setInstallationDirectory(String installationDirectory) {
        this.installationDirectory = installationDirectory;
    }
}
