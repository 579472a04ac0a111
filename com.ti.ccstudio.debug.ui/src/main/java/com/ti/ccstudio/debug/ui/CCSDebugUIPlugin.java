/*
 * Connects the debugger UI plug-in to the platform. The platform constructs the activator, which
 * records itself for getDefault, then calls start, which initializes the debug context updater,
 * the program file change manager, the memory server proxy and the memory view manager in that
 * order; stop shuts them down in the reverse order. The static helpers log through this plug-in's
 * log and look up its images.
 */
package com.ti.ccstudio.debug.ui;

import com.ti.ccstudio.debug.internal.ui.program.load.options.ProgramFileChangeManager;
import com.ti.ccstudio.debug.ui.internal.ActiveDebugContextUpdater;
import com.ti.ccstudio.debug.ui.memoryView.MemoryServerProxy;
import com.ti.ccstudio.debug.ui.memoryView.MemoryViewManager;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the debugger UI plug-in.
 */
public class CCSDebugUIPlugin extends AbstractUIPlugin
{
    public static final String PLUGIN_ID = "com.ti.ccstudio.debug.ui"; //$NON-NLS-1$

    /**
     * Set when the platform constructs the activator; getDefault and every log method rely on it
     * being set.
     */
    private static CCSDebugUIPlugin plugin;

    private ProgramFileChangeManager programFileChangeManager;

    public CCSDebugUIPlugin()
    {
        plugin = this;
    }

    @Override
    public void start(BundleContext context) throws Exception
    {
        // The bundle is activated before the services start, and in stop it is stopped only after
        // all of them are shut down.
        super.start(context);
        ActiveDebugContextUpdater.INSTANCE.init();
        programFileChangeManager = new ProgramFileChangeManager();
        programFileChangeManager.init();
        MemoryServerProxy.INSTANCE.initialize();
        MemoryViewManager.INSTANCE.initialize();
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        MemoryViewManager.INSTANCE.dispose();
        MemoryServerProxy.INSTANCE.dispose();
        programFileChangeManager.shutdown();
        ActiveDebugContextUpdater.INSTANCE.shutdown();
        super.stop(context);
    }

    public static CCSDebugUIPlugin getDefault()
    {
        return plugin;
    }

    public static void log(IStatus status)
    {
        getDefault().getLog().log(status);
    }

    /**
     * Uses the exception's own message as the status text, at error severity.
     */
    public static void log(Throwable e)
    {
        log(e.getMessage(), e);
    }

    public static void log(String message, Throwable e)
    {
        log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
    }

    /**
     * Returns the descriptor of an image file of this plug-in, given by its path in the plug-in.
     */
    public static ImageDescriptor getImageDescriptor(String path)
    {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    public static IWorkbenchWindow getActiveWorkbenchWindow()
    {
        // Null when no workbench window is active, for example when called off the UI thread.
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    }
}
