package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.internal.ui.CCSDebugUIDelegate;
import com.ti.ccstudio.debug.launch.LaunchConfigurationFactory;
import com.ti.ccstudio.debug.launch.LaunchValidationException;
import com.ti.ccstudio.system.setup.internal.ITargetConfigurationFile;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;

/**
 * Launches target configuration files.
 */
public class CCSLauncher
{
    /**
     * @return the target configuration file at that path, or null when there is no such file
     */
    public static ITargetConfigurationFile getTargetConfigurationFile(String path)
    {
        File file = new File(path);
        if (!file.isFile())
        {
            return null;
        }
        IPath location = new Path(file.getAbsolutePath());
        return () -> location;
    }

    /**
     * Launches the file's launch configuration in debug mode, making it first when there is none.
     */
    public static void launch(ITargetConfigurationFile file)
    {
        LaunchValidationException[] cause = new LaunchValidationException[1];
        ILaunchConfiguration[] configs = LaunchConfigurationFactory.INSTANCE.getLaunchConfiguration(
                file.getLocation().lastSegment(), file.getLocation(), true, cause);
        if (configs.length > 0)
        {
            DebugUITools.launch(configs[0], ILaunchManager.DEBUG_MODE);
        }
        else if (cause[0] != null)
        {
            CCSDebugUIDelegate.INSTANCE.openError("Launch", cause[0].getMessage()); //$NON-NLS-1$
        }
    }
}
