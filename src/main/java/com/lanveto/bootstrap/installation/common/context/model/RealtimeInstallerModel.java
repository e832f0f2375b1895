/*
 * Extends the common app model with the realtime node's IP address, node port and cluster
 * registration port, all held as strings; AppType.REALTIME_NODE creates it.
 */
package com.lanveto.bootstrap.installation.common.context.model;

public class RealtimeInstallerModel extends AppInstallerModel {

    private String nodeIpAddress;
    private String nodePort;
    private String clusterRegistrationPort;

    public void setNodeIpAddress(String nodeIpAddress) {
        this.nodeIpAddress = nodeIpAddress;
    }

    public void setNodePort(String nodePort) {
        this.nodePort = nodePort;
    }

    public void setClusterRegistrationPort(String clusterRegistrationPort) {
        this.clusterRegistrationPort = clusterRegistrationPort;
    }
}
