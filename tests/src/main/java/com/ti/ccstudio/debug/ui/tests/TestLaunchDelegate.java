package com.ti.ccstudio.debug.ui.tests;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

/**
 * The launch of the tests' configuration type: remembers what was launched, and how.
 */
public class TestLaunchDelegate implements ILaunchConfigurationDelegate
{
    public static volatile String launched;

    @Override
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
    {
        launched = configuration.getName() + " " + mode;
    }
}
