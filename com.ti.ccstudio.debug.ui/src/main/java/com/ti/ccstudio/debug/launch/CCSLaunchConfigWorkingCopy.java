package com.ti.ccstudio.debug.launch;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * A debugger launch configuration being edited.
 */
public class CCSLaunchConfigWorkingCopy extends CCSLaunchConfig
{
    private static boolean createLoadGroup;
    private static boolean loadGroupSync;

    public CCSLaunchConfigWorkingCopy(ILaunchConfigurationWorkingCopy config)
    {
        super(config);
    }

    public ILaunchConfigurationWorkingCopy getWorkingCopy()
    {
        return (ILaunchConfigurationWorkingCopy) config;
    }

    /**
     * Copies the settings of the CPUs of one connection of a configuration to the CPUs of the same paths under
     * another connection in a working copy.
     *
     * @return whether the settings could be read
     */
    public static boolean copyAttributes(CCSLaunchConfig from, String fromConnection, CCSLaunchConfigWorkingCopy to,
            String toConnection)
    {
        try
        {
            Map<String, String> programs = new HashMap<String, String>(to.getProgramFiles());
            for (Map.Entry<String, String> e : from.getProgramFiles().entrySet())
            {
                if (e.getKey().startsWith(fromConnection + "/")) //$NON-NLS-1$
                {
                    programs.put(toConnection + e.getKey().substring(fromConnection.length()), e.getValue());
                }
            }
            to.getWorkingCopy().setAttribute(ATTR_PROGRAM_FILES, programs);
            return true;
        }
        catch (CoreException e)
        {
            return false;
        }
    }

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
