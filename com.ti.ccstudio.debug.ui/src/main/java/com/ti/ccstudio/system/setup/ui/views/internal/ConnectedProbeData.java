package com.ti.ccstudio.system.setup.ui.views.internal;

/**
 * <b>ConnectedProbeData</b> is one row of the Connected Targets view: a debug probe connected to the host,
 * the project the user associated with it and whether it is to be debugged.
 */
public class ConnectedProbeData {

    private final int probeID;
    private final String probeType;
    private final String serialNumber;
    private final String device;
    private String associatedProject = "";
    private boolean debug;

    /**
     * @param probeID       the probe's position in the host's list of connected probes
     * @param probeType     the probe's connection type, for example TIXDS110_Connection
     * @param serialNumber  the probe's serial number
     * @param device        the device the probe reports, or null
     */
    public ConnectedProbeData(int probeID, String probeType, String serialNumber, String device) {
        this.probeID = probeID;
        this.probeType = probeType;
        this.serialNumber = serialNumber;
        this.device = device;
    }

    public int getProbeID() {
        return probeID;
    }

    public String getProbeType() {
        return probeType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getDevice() {
        return device;
    }

    /** @return the name of the associated project, empty when there is none */
    public String getAssociatedProject() {
        return associatedProject;
    }

    public void setAssociatedProject(String associatedProject) {
        this.associatedProject = associatedProject;
    }

    /** @return whether the probe is to be debugged */
    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Tells whether two rows are the same probe: same connection type and serial number.
     *
     * @param other    the other probe
     * @param matchID  true to require the same probe id too
     * @return true if the probes match
     */
    public boolean matchProbe(ConnectedProbeData other, boolean matchID) {
        return probeType.equals(other.probeType) && serialNumber.equals(other.serialNumber)
                && (!matchID || probeID == other.probeID);
    }
}
