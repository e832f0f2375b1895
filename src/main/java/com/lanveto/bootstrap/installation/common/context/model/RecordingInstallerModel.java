/*
 * Extends the common app model with the recording system id; AppType.RECORDING_LIBRARY_SERVER
 * creates it.
 */
package com.lanveto.bootstrap.installation.common.context.model;

public class RecordingInstallerModel extends AppInstallerModel {

    private String recordingSystemId;

    public String getRecordingSystemId() {
        return recordingSystemId;
    }

    public void setRecordingSystemId(String recordingSystemId) {
        this.recordingSystemId = recordingSystemId;
    }
}
