package com.ti.ccstudio.system.setup.ui.views.internal;

import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import org.eclipse.core.runtime.IPath;

/**
 * The target configurations shown to the user.
 */
public class TargetConfigurationContentProvider
{
    /**
     * @return the folder of the user's own target configurations (in the workspace's plug-in state)
     */
    public static IPath getUserConfigDir()
    {
        return CCSDebugUIPlugin.getDefault().getStateLocation().append("TargetConfigurations"); //$NON-NLS-1$
    }
}
