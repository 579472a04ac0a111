package com.ti.ccstudio.debug.internal.ui.modules;

import com.ti.ccstudio.debug.internal.modules.IPartInitData;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Opens a workbench part from the data that describes it; may be called from any thread.
 */
public abstract class WorkbenchPartOpener {

    /**
     * @return the part opened, or null when the data is not for this opener or nothing could be opened
     */
    public abstract IWorkbenchPart open(IWorkbenchWindow window,
            IPartInitData partInitData);

    /**
     * Runs on the UI thread and waits for the end.
     */
    protected void syncExec(Runnable runnable) {
        Display display = Display.getDefault();
        if (Display.getCurrent() == display) {
            runnable.run();
        } else {
            display.syncExec(runnable);
        }
    }
}
