package com.ti.ccstudio.debug.launch;

import java.util.Collections;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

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

    /** Attribute: the absolute path of the target configuration file (.ccxml) launched. */
    public static final String ATTR_TARGET_CONFIGURATION = "com.ti.ccstudio.debug.TARGET_CONFIGURATION"; //$NON-NLS-1$
    /** Attribute: the name of the project the configuration was made for, if any. */
    public static final String ATTR_PROJECT = "com.ti.ccstudio.debug.PROJECT"; //$NON-NLS-1$
    /**
     * Attribute: a map from CPU paths (connection/device/CPU) to the program file loaded on that CPU at launch;
     * an empty file loads nothing.
     */
    public static final String ATTR_PROGRAM_FILES = "com.ti.ccstudio.debug.PROGRAM_FILES"; //$NON-NLS-1$
    /** Attribute: whether the CPUs chosen for the program load form a debug group. */
    public static final String ATTR_CREATE_LOAD_GROUP = "com.ti.ccstudio.debug.CREATE_LOAD_GROUP"; //$NON-NLS-1$
    /** Attribute: whether that group is synchronous. */
    public static final String ATTR_LOAD_GROUP_SYNC = "com.ti.ccstudio.debug.LOAD_GROUP_SYNC"; //$NON-NLS-1$

    protected final ILaunchConfiguration config;

    public CCSLaunchConfig(ILaunchConfiguration config)
    {
        this.config = config;
    }

    public ILaunchConfiguration getLaunchConfiguration()
    {
        return config;
    }

    /**
     * @return the target configuration file's path, or null
     */
    public String getTargetConfiguration() throws CoreException
    {
        return config.getAttribute(ATTR_TARGET_CONFIGURATION, (String) null);
    }

    /**
     * @return the CPU paths mapped to the program files loaded on them
     */
    public Map<String, String> getProgramFiles() throws CoreException
    {
        return config.getAttribute(ATTR_PROGRAM_FILES, Collections.<String, String> emptyMap());
    }

    /**
     * @return the open or closed project of that name in the workspace, or null
     */
    public static IProject findProject(String name)
    {
        if (name == null || name.isEmpty() || !ResourcesPlugin.getWorkspace().getRoot().getFullPath().isValidSegment(name))
        {
            return null;
        }
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        return project.exists() ? project : null;
    }
}
