/*
 * Tests the status handlers that let the user pick CPUs when several fit a project. A status with
 * the UI plugin ID and a prompt code is built, and the debug plugin finds the registered handler
 * for it. The handler gets the project name and a list of CPUs, shows a dialog, and returns the
 * CPUs left checked, or null. Each code opens a dialog with its own title.
 */
package com.ti.ccstudio.debug.ui.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.launch.CCSLaunchConfigWorkingCopy;
import com.ti.ccstudio.debug.launch.ICPUInfo;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

/**
 * The status handler that a launch raises when several CPUs fit a project.
 */
public class ProjectChooseCoreHandlerTest
{
    /**
     * ICPUInfo is written as a lambda that returns only the CPU path, which is all the handler
     * needs here.
     */
    private static final ICPUInfo CPU1 = () -> "XDS110/Device/CPU1"; //$NON-NLS-1$
    private static final ICPUInfo CPU2 = () -> "XDS110/Device/CPU2"; //$NON-NLS-1$
    private static final ICPUInfo CPU3 = () -> "XDS110/Device/CPU3"; //$NON-NLS-1$

    private static IStatusHandler handler(int code)
    {
        IStatus status = new Status(IStatus.INFO, CCSDebugUIPlugin.PLUGIN_ID, code, "", null); //$NON-NLS-1$
        // DebugPlugin looks up a handler by the status plugin ID and code, so this status only
        // selects which handler is returned.
        return DebugPlugin.getDefault().getStatusHandler(status);
    }

    @Test
    public void okReturnsTheCheckedCpusAndStoresTheGroupFlags() throws Exception
    {
        IStatusHandler handler = handler(CCSLaunchConfig.ID_PROMPT_SELECT_CPUS_INITIAL);
        IStatus status = new Status(IStatus.INFO, CCSDebugUIPlugin.PLUGIN_ID, CCSLaunchConfig.ID_PROMPT_SELECT_CPUS_INITIAL, "", null); //$NON-NLS-1$
        // A one-element array carries the result of the dialog check out of the lambda.
        boolean[] allChecked = new boolean[1];
        DialogAnswerer answerer = new DialogAnswerer("Launching", shell -> { //$NON-NLS-1$
            Table table = DialogAnswerer.find(shell, Table.class, null);
            allChecked[0] = table.getItemCount() == 3 && table.getItem(0).getChecked() && table.getItem(1).getChecked()
                    && table.getItem(2).getChecked();
            // All three CPUs start checked. Unchecking the second should leave CPU1 and CPU3 in
            // the result.
            table.getItem(1).setChecked(false);
            DialogAnswerer.press(DialogAnswerer.find(shell, Button.class, "Create a debug group for selected cores")); //$NON-NLS-1$
            DialogAnswerer.press(DialogAnswerer.find(shell, Button.class, "Make the group synchronous")); //$NON-NLS-1$
            DialogAnswerer.press(DialogAnswerer.find(shell, Button.class, "OK")); //$NON-NLS-1$
        });

        // The source is an array of the project name and the candidate CPUs.
        Object result = handler.handleStatus(status, new Object[] { "blinky", List.of(CPU1, CPU2, CPU3) }); //$NON-NLS-1$

        assertTrue(answerer.answered);
        assertTrue(allChecked[0]);
        // The result keeps the list order, without the unchecked CPU.
        assertArrayEquals(new Object[] { CPU1, CPU3 }, (Object[]) result);
        // The two group options are stored as static flags on the working copy, not returned in
        // the result.
        assertTrue(CCSLaunchConfigWorkingCopy.isCreateLoadGroup());
        assertTrue(CCSLaunchConfigWorkingCopy.isLoadGroupSync());
    }

    @Test
    public void cancelOrAnotherSourceReturnsNull() throws Exception
    {
        IStatusHandler handler = handler(CCSLaunchConfig.ID_PROMPT_SELECT_CPUS_DEBUG_PROPERTIES);
        IStatus status = new Status(IStatus.INFO, CCSDebugUIPlugin.PLUGIN_ID, CCSLaunchConfig.ID_PROMPT_SELECT_CPUS_DEBUG_PROPERTIES, "", null); //$NON-NLS-1$
        // Cancel must give null even though CPUs were offered.
        DialogAnswerer answerer = new DialogAnswerer("Assign Project to CPUs", //$NON-NLS-1$
                shell -> DialogAnswerer.press(DialogAnswerer.find(shell, Button.class, "Cancel"))); //$NON-NLS-1$
        assertNull(handler.handleStatus(status, new Object[] { "blinky", List.of(CPU1, CPU2) })); //$NON-NLS-1$
        assertTrue(answerer.answered);

        DialogAnswerer unexpected = new DialogAnswerer("Launching", shell -> shell.close()); //$NON-NLS-1$
        // A source that is not an array of a name and a list gives null without showing a dialog.
        // The unexpected answerer confirms that no dialog opened.
        assertNull(handler.handleStatus(status, "blinky")); //$NON-NLS-1$
        assertNull(handler.handleStatus(status, new Object[] { "blinky" })); //$NON-NLS-1$
        assertFalse(unexpected.answered);
    }
}
