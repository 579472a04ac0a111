package com.ti.ccstudio.project.core.internal;

import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

/**
 * The project model's log; the project model lives in this plug-in, so it logs to this plug-in's log.
 */
public final class ProjectCorePlugin
{
    private ProjectCorePlugin()
    {
    }

    public static void log(Throwable e)
    {
        CCSDebugUIPlugin.log(e);
    }
}
