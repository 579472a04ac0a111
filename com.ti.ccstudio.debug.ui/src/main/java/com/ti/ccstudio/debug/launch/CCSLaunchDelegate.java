/*
 * Runs launches of the debugger's configuration type: getLaunch makes a CCSLaunch, then launch
 * reads the target configuration path and the CPU-to-program map from the configuration, reads
 * that file's CPUs and starts the launch's session with both. Read and hardware database failures
 * reach the caller as a CoreException with this plug-in's id; no build is asked for and both
 * launch checks always pass.
 */
package com.ti.ccstudio.debug.launch;

import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.system.setup.HardwareDbException;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate2;

/**
 * Launches a target configuration: starts its debug session and loads the programs configured for its CPUs.
 */
public class CCSLaunchDelegate implements ILaunchConfigurationDelegate2
{
    @Override
    public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) throws CoreException
    {
        // launch depends on this, since it casts the launch it is given to CCSLaunch.
        return new CCSLaunch(configuration, mode);
    }

    @Override
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
            throws CoreException
    {
        CCSLaunchConfig config = new CCSLaunchConfig(configuration);
        String targetConfig = config.getTargetConfiguration();
        try
        {
            // A missing path is raised as an IOException so it leaves through the same
            // CoreException as a failed read.
            if (targetConfig == null)
            {
                throw new IOException("The launch configuration names no target configuration."); //$NON-NLS-1$
            }
            ((CCSLaunch) launch).start(CPUInfo.read(targetConfig), config.getProgramFiles());
        }
        catch (HardwareDbException | IOException e)
        {
            throw new CoreException(new Status(IStatus.ERROR, CCSDebugUIPlugin.PLUGIN_ID, e.getMessage(), e));
        }
    }

    @Override
    public boolean buildForLaunch(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
    {
        // false tells the launch framework to do no build before launching.
        return false;
    }

    @Override
    public boolean finalLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
    {
        return true;
    }

    @Override
    public boolean preLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
    {
        return true;
    }
}
