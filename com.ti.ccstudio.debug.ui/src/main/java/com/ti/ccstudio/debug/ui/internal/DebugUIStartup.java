package com.ti.ccstudio.debug.ui.internal;

import org.eclipse.ui.IStartup;

import com.ti.ccstudio.debug.internal.ui.memory.MemoryViewExtender;

/**
 * Loaded by the workbench at start, so that the plug-in's activator starts the parts that watch the debug
 * sessions before the first launch.
 */
public class DebugUIStartup implements IStartup
{
    @Override
    public void earlyStartup()
    {
        MemoryViewExtender.INSTANCE.initialize();
    }
}
