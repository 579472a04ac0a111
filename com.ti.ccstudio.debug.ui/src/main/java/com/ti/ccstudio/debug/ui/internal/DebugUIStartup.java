package com.ti.ccstudio.debug.ui.internal;

import org.eclipse.ui.IStartup;

/**
 * Loaded by the workbench at start, so that the plug-in's activator starts the parts that watch the debug
 * sessions before the first launch.
 */
public class DebugUIStartup implements IStartup
{
    @Override
    public void earlyStartup()
    {
    }
}
