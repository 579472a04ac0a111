package com.ti.ccstudio.debug.internal.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Asks the user from any thread: each dialog opens on the UI thread and the caller waits for the answer.
 */
public class CCSDebugUIDelegate
{
    public static final CCSDebugUIDelegate INSTANCE = new CCSDebugUIDelegate();

    private CCSDebugUIDelegate()
    {
    }

    public boolean openYesNoQuestion(String title, String message)
    {
        boolean[] answer = new boolean[1];
        syncExec(() -> answer[0] = MessageDialog.openQuestion(getShell(), title, message));
        return answer[0];
    }

    /**
     * A yes/no question with a toggle; when the toggle is checked, the answer is written to the preference
     * key as {@link MessageDialogWithToggle#ALWAYS} or {@link MessageDialogWithToggle#NEVER}.
     *
     * @param toggleMessage the toggle's text, or null for "Remember my decision"
     * @param parent the dialog's parent, or null for the workbench's active shell
     */
    public boolean openYesNoQuestion(String title, String message, String toggleMessage, boolean toggleState,
            Shell parent, IPreferenceStore store, String key)
    {
        boolean[] answer = new boolean[1];
        syncExec(() -> answer[0] = MessageDialogWithToggle.openYesNoQuestion(parent != null ? parent : getShell(),
                title, message, toggleMessage, toggleState, store, key).getReturnCode() == IDialogConstants.YES_ID);
        return answer[0];
    }

    public void openError(String title, String message)
    {
        syncExec(() -> MessageDialog.openError(getShell(), title, message));
    }

    private static Shell getShell()
    {
        return PlatformUI.getWorkbench().getModalDialogShellProvider().getShell();
    }

    private static void syncExec(Runnable runnable)
    {
        Display display = PlatformUI.getWorkbench().getDisplay();
        if (Display.getCurrent() == display)
        {
            runnable.run();
        }
        else
        {
            display.syncExec(runnable);
        }
    }
}
