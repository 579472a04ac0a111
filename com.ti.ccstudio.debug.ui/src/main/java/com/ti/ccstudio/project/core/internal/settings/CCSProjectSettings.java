package com.ti.ccstudio.project.core.internal.settings;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

/**
 * A project's debug settings, kept with its build settings (see {@link CTIProjectCoreUtils}) under the key
 * {@code sourceLookupPath}: the folders searched for source files, one a line, in lookup order; they may
 * hold build macros. The default is no folder.
 */
public final class CCSProjectSettings
{
    public static final CCSProjectSettings INSTANCE = new CCSProjectSettings();

    private static final String SOURCE_LOOKUP_PATH = "sourceLookupPath"; //$NON-NLS-1$

    private CCSProjectSettings()
    {
    }

    /**
     * @param resolve whether to expand the macros of the entries with the project's active build configuration
     * @return the project's source lookup path in lookup order
     */
    public Set<IPath> getSourceLookupPath(IProject project, boolean resolve)
    {
        Set<IPath> path = new LinkedHashSet<IPath>();
        IConfiguration config = resolve ? CTIProjectCoreUtils.getActiveBuildConfiguration(project) : null;
        for (String entry : CTIProjectCoreUtils.getSettings(project).get(SOURCE_LOOKUP_PATH, "").split("\n")) //$NON-NLS-1$ //$NON-NLS-2$
        {
            if (!entry.isEmpty())
            {
                path.add(Path.fromOSString(config == null ? entry : CTIProjectCoreUtils.expandMacros(entry, config)));
            }
        }
        return path;
    }

    public void setSourceLookupPath(IProject project, Set<IPath> path)
    {
        StringBuilder value = new StringBuilder();
        for (IPath entry : path)
        {
            value.append(entry.toOSString()).append('\n');
        }
        IEclipsePreferences settings = CTIProjectCoreUtils.getSettings(project);
        settings.put(SOURCE_LOOKUP_PATH, value.toString());
        try
        {
            settings.flush();
        }
        catch (BackingStoreException e)
        {
            CCSDebugUIPlugin.log(e);
        }
    }
}
