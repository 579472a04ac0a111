package com.ti.ccstudio.system.setup.ui.views.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>ConnectedProbesData</b> is the model of the Connected Targets view: the connected probes, in the order
 * the host lists them.
 */
public class ConnectedProbesData {

    private final List<ConnectedProbeData> connectedData;

    public ConnectedProbesData(List<ConnectedProbeData> connectedData) {
        this.connectedData = connectedData;
    }

    /** @return all connected probes */
    public List<ConnectedProbeData> getConnectedData() {
        return connectedData;
    }

    /** @return true if at least one probe has Debug set */
    public boolean isLaunchable() {
        return !getLaunchingProbes().isEmpty();
    }

    /** @return the probes with Debug set, in the order of {@link #getConnectedData()} */
    public List<ConnectedProbeData> getLaunchingProbes() {
        List<ConnectedProbeData> launching = new ArrayList<ConnectedProbeData>();
        for (ConnectedProbeData probe : connectedData) {
            if (probe.isDebug())
                launching.add(probe);
        }
        return launching;
    }
}
