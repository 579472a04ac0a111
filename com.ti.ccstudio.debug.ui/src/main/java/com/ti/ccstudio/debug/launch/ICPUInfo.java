package com.ti.ccstudio.debug.launch;

/**
 * A CPU of a target configuration, as a launch offers it for a project.
 */
public interface ICPUInfo
{
    /**
     * @return the CPU's path in the target configuration: connection/device/CPU
     */
    String getFullPath();
}
