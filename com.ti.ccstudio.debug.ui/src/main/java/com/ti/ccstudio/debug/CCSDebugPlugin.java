package com.ti.ccstudio.debug;

import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The debugger core's log and request helpers; the core lives in the debugger UI plug-in's bundle.
 */
public class CCSDebugPlugin
{
    public static String getUniqueIdentifier()
    {
        return CCSDebugUIPlugin.PLUGIN_ID;
    }

    public static void log(IStatus status)
    {
        CCSDebugUIPlugin.log(status);
    }

    public static void log(String message)
    {
        log(new Status(IStatus.ERROR, getUniqueIdentifier(), message));
    }

    /**
     * Completes the request with an error status of the given code that carries the exception.
     */
    public static void failRequest(RequestMonitor rm, int code, Throwable e)
    {
        rm.setStatus(new Status(IStatus.ERROR, getUniqueIdentifier(), code, e.getMessage(), e));
        rm.done();
    }
}
