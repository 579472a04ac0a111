package com.ti.ccstudio.debug.ui.actions;

import com.ti.ccstudio.debug.internal.ui.CCSDebugUIDelegate;
import com.ti.ccstudio.debug.launch.LaunchConfigurationFactory;
import com.ti.ccstudio.debug.launch.LaunchValidationException;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.commands.FlashDropDown;
import com.ti.ccstudio.project.ui.util.ProjectUIUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Action to flash the program of the context project (of the selection or the active editor): builds the
 * project first when the preference {@link FlashDropDown#PREF__BUILD_BEFORE_LOAD} is set, launches the
 * project's launch configuration in run mode, which loads the program on the target, and records the
 * configuration in the flash history.
 */
public class FlashFileAction extends Action {

    public FlashFileAction() {
        super("Flash Project");
    }

    @Override
    public void run() {
        Shell shell = CCSDebugUIPlugin.getActiveWorkbenchWindow().getShell();
        IProject project = ProjectUIUtils.findContextProject();
        if (project == null) {
            MessageDialog.openInformation(shell, "Flash Project",
                    "No project to flash. Select a project, or open one of its files, and try again.");
            return;
        }
        if (CCSDebugUIPlugin.getDefault().getPreferenceStore().getBoolean(FlashDropDown.PREF__BUILD_BEFORE_LOAD)) {
            try {
                PlatformUI.getWorkbench().getProgressService().busyCursorWhile(monitor -> {
                    try {
                        project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, monitor);
                    } catch (CoreException e) {
                        throw new InvocationTargetException(e);
                    }
                });
            } catch (InvocationTargetException e) {
                ErrorDialog.openError(shell, "Flash Project", "Building " + project.getName() + " failed.",
                        ((CoreException) e.getCause()).getStatus());
                return;
            } catch (InterruptedException e) {
                return;
            }
        }
        ILaunchConfiguration config = launch(project);
        if (config != null)
            FlashHistoryAction.getInstance().addToHistory(config);
    }

    /**
     * Launches the project's launch configuration in run mode, which loads the project's program on the target.
     *
     * The configuration is made when the project has none (asking which CPUs to load when several fit).
     *
     * @return the configuration launched, or null when there is none (the user is told why)
     */
    private ILaunchConfiguration launch(IProject project) {
        LaunchValidationException[] cause = new LaunchValidationException[1];
        ILaunchConfiguration[] configs = LaunchConfigurationFactory.INSTANCE.getLaunchConfiguration(project, true, cause);
        if (configs.length == 0) {
            CCSDebugUIDelegate.INSTANCE.openError("Flash Project", cause[0].getMessage());
            return null;
        }
        DebugUITools.launch(configs[0], ILaunchManager.RUN_MODE);
        return configs[0];
    }
}
