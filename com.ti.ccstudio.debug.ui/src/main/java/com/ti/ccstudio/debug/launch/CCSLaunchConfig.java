package com.ti.ccstudio.debug.launch;

/**
 * A debugger launch configuration.
 */
public class CCSLaunchConfig
{
    /** Status code: several CPUs fit a project when its launch configuration is created. */
    public static final int ID_PROMPT_SELECT_CPUS_INITIAL = 1001;
    /** Status code: the CPUs that fit a project changed since the last launch. */
    public static final int ID_PROMPT_SELECT_CPUS_CHANGED = 1002;
    /** Status code: several CPUs fit a project assigned from the debug properties. */
    public static final int ID_PROMPT_SELECT_CPUS_DEBUG_PROPERTIES = 1003;
}
