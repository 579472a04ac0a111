package com.ti.ccstudio.debug.launch;

/**
 * A debugger launch configuration being edited.
 */
public class CCSLaunchConfigWorkingCopy extends CCSLaunchConfig
{
    private static boolean createLoadGroup;
    private static boolean loadGroupSync;

    /**
     * Sets whether the next configuration created groups the CPUs chosen for the program load.
     */
    public static void setCreateLoadGroup(boolean create)
    {
        createLoadGroup = create;
    }

    /**
     * Sets whether the load group of the next configuration created is synchronous.
     */
    public static void setLoadGroupSync(boolean sync)
    {
        loadGroupSync = sync;
    }

    public static boolean isCreateLoadGroup()
    {
        return createLoadGroup;
    }

    public static boolean isLoadGroupSync()
    {
        return loadGroupSync;
    }
}
