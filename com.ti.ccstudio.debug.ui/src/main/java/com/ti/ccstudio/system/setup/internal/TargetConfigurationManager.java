package com.ti.ccstudio.system.setup.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The target configurations of the projects. A project's settings are its project-scoped preferences of the
 * node {@link #PROJECT_SETTINGS}.
 */
public class TargetConfigurationManager
{
    public static final TargetConfigurationManager INSTANCE = new TargetConfigurationManager();

    /** The preference node of a project's settings. */
    public static final String PROJECT_SETTINGS = "com.ti.ccstudio.project.core"; //$NON-NLS-1$
    /** Project setting: the path of the project's active target configuration, relative to the project or absolute. */
    public static final String ACTIVE_TARGET_CONFIGURATION = "activeTargetConfiguration"; //$NON-NLS-1$

    /**
     * @return the absolute path of the project's active target configuration file, or null when it has none
     */
    public IPath getActiveTargetConfiguration(IProject project)
    {
        return getProjectPath(project, ACTIVE_TARGET_CONFIGURATION);
    }

    /**
     * @return the absolute path that a project setting names (relative to the project or absolute), or null
     *         when it is not set
     */
    public static IPath getProjectPath(IProject project, String key)
    {
        String value = new ProjectScope(project).getNode(PROJECT_SETTINGS).get(key, ""); //$NON-NLS-1$
        if (value.isEmpty() || project.getLocation() == null)
        {
            return null;
        }
        IPath path = new Path(value);
        return path.isAbsolute() ? path : project.getLocation().append(path);
    }
}
