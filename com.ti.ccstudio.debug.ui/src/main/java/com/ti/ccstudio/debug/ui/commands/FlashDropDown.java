/*
 * Builds the flash drop-down menu anew each time it is shown. Recent flash launches from the flash
 * history come first, then an optional flash action for image-creator projects, then the plain
 * flash-file action. Last comes a check box that flips the stored build-before-load preference.
 * The check box action is one field reused across rebuilds, and its checked state is reloaded from
 * the preference store on each rebuild.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.actions.FlashFileAction;
import com.ti.ccstudio.debug.ui.actions.FlashHistoryAction;
import com.ti.ccstudio.debug.ui.actions.FlashSliFileAction;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.project.ui.util.ProjectUIUtils;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.actions.LaunchAction;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.actions.CompoundContributionItem;

/**
 * The flash drop down menu contribution.
 * The drop down lists the flash launch history,
 * to facilitate quick re-flashing of recent flash targets.
 *
 */
public class FlashDropDown extends CompoundContributionItem {

    /** The preference constant to build the associated project first before flash */
    public static final String PREF__BUILD_BEFORE_LOAD = "BUILD_BEFORE_LOAD"; //$NON-NLS-1$

    Action buildBeforeFlashAction = new Action("Build Project Before Load", Action.AS_CHECK_BOX) {
        @Override
        public void run() {
            IPreferenceStore prefs = CCSDebugUIPlugin.getDefault().getPreferenceStore();
            // Reads the stored value before flipping it, so false becomes true and the box shows
            // checked, and true becomes false and the box shows unchecked.
            Boolean old = prefs.getBoolean(PREF__BUILD_BEFORE_LOAD);
            prefs.setValue(PREF__BUILD_BEFORE_LOAD, !old);
            setChecked(!old);
        }
    };

    @Override
    protected IContributionItem[] getContributionItems() {
        IPreferenceStore prefs = CCSDebugUIPlugin.getDefault().getPreferenceStore();
        // Resyncs the check box with the stored preference, so a rebuilt menu shows the current
        // value rather than the state left from the last click.
        buildBeforeFlashAction.setChecked(prefs.getBoolean(PREF__BUILD_BEFORE_LOAD));

        ILaunchConfiguration[] launchConfigs = FlashHistoryAction.getInstance().getFlashHistory();
        ArrayList<IContributionItem> itemList = new ArrayList<IContributionItem>();

        // In the TI Debug perspective, separate the history from the parent's items if there are any.
        String perspective = CCSDebugUIPlugin.getActiveWorkbenchWindow().getActivePage().getPerspective().getId();
        // A separator is added only in this perspective and only when the parent already holds
        // more than one item.
        if (perspective.equals("com.ti.ccstudio.TIDebugPerspective") && this.getParent().getItems().length > 1) //$NON-NLS-1$
            itemList.add(new Separator());

        if (launchConfigs.length != 0) {
            int i = 0;
            for (i = 0; i < launchConfigs.length; i++) {
                // Each history entry becomes a launch action in run mode for that stored
                // configuration.
                LaunchAction la = new LaunchAction(launchConfigs[i], "run"); //$NON-NLS-1$
                ActionContributionItem actionItem = new ActionContributionItem(la);
                itemList.add(actionItem);
            }
        }
        else {
            // A disabled placeholder shows that the history is empty but cannot be clicked.
            Action noHistory = new Action("(no launch history)") { //$NON-NLS-1$
            };
            noHistory.setEnabled(false);
            itemList.add(new ActionContributionItem(noHistory));
        }
        IProject project = ProjectUIUtils.findContextProject();
        // The extra flash action appears only when a context project exists and has image creation
        // enabled.
        if (project != null && ProjectCoreUtils.isImageCreatorEnabledProject(project)) {
            itemList.add(new Separator());
            itemList.add(new ActionContributionItem(new FlashSliFileAction()));
        }
        itemList.add(new Separator());
        itemList.add(new ActionContributionItem(new FlashFileAction()));
        itemList.add(new ActionContributionItem(buildBeforeFlashAction));

        return itemList.toArray(new IContributionItem[itemList.size()]);
    }
}
