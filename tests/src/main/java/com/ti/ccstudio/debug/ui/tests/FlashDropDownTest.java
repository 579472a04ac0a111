/*
 * Tests the Flash drop-down menu: its launch history, its build-before-load toggle and its Flash
 * Project action. flash saves a new launch configuration and records it in the history.
 * TestUtil.flashMenu reads the menu items, and TestUtil.select picks one by its text. answer
 * registers a DialogAnswerer before an action runs, so the modal dialog gets answered. The second
 * test counts PRE_BUILD events from a resource listener to tell whether flashing built the
 * project.
 */
package com.ti.ccstudio.debug.ui.tests;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IPageLayout;
import org.junit.jupiter.api.Test;

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.launch.LaunchConfigurationFactory;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.actions.FlashHistoryAction;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

/**
 * The Flash drop-down and its Flash Project action.
 */
public class FlashDropDownTest
{
    /**
     * Holds BUILD_BEFORE_LOAD; each test sets or resets it before it ends.
     */
    private final IPreferenceStore store = CCSDebugUIPlugin.getDefault().getPreferenceStore();

    private static ILaunchConfiguration flash(String name) throws Exception
    {
        // A null container saves the configuration locally in the workspace metadata.
        ILaunchConfiguration config = DebugPlugin.getDefault().getLaunchManager()
                .getLaunchConfigurationType(LaunchConfigurationFactory.LAUNCH_TYPE_ID).newInstance(null, name).doSave();
        FlashHistoryAction.getInstance().addToHistory(config);
        return config;
    }

    @Test
    public void showsTheHistoryNewestFirstAndToggles() throws Exception
    {
        // Removing the stored history node gives an empty history, as the next assertions check.
        InstanceScope.INSTANCE.getNode(CCSDebugUIPlugin.PLUGIN_ID).node("flashHistory").removeNode();
        TestUtil.page().closeAllEditors(false);
        MenuItem[] items = TestUtil.flashMenu();
        // An empty history shows one disabled placeholder; Flash Project comes two items after the
        // last history item (index 2 here, index 3 with two entries).
        assertEquals("(no launch history)", items[0].getText());
        assertFalse(items[0].isEnabled());
        assertEquals("Flash Project", items[2].getText());

        // The order is first, second, deleted; deleted is then removed, and re-adding first moves
        // it to the front, e.g. [first, second], with no duplicate and no deleted entry.
        ILaunchConfiguration first = flash("first");
        flash("second");
        flash("deleted").delete();
        FlashHistoryAction.getInstance().addToHistory(first);
        items = TestUtil.flashMenu();
        assertEquals("first", items[0].getText());
        assertEquals("second", items[1].getText());
        assertEquals("Flash Project", items[3].getText());

        boolean build = store.getBoolean("BUILD_BEFORE_LOAD");
        // The check item at index 4 mirrors the preference, and selecting it flips the stored
        // value.
        assertEquals(build, items[4].getSelection());
        TestUtil.select("Build Project Before Load");
        assertEquals(!build, store.getBoolean("BUILD_BEFORE_LOAD"));
        assertEquals(!build, TestUtil.flashMenu()[4].getSelection());
        // Restores the default so other tests see the original setting.
        store.setToDefault("BUILD_BEFORE_LOAD");
    }

    /** Answers the next "Flash Project" dialog with OK and returns its message. */
    private static String[] answer()
    {
        // Stays null if no Flash Project dialog appears.
        String[] message = new String[1];
        new DialogAnswerer("Flash Project", shell -> {
            message[0] = DialogAnswerer.text(shell);
            DialogAnswerer.press(DialogAnswerer.find(shell, Button.class, "OK"));
        });
        return message;
    }

    @Test
    public void flashBuildsWhenAskedLoadsTheProgramAndRelaunchesFromTheHistory() throws Exception
    {
        IProject project = TestUtil.executableProject("flashed", "TIXDS110_Connection");
        List<Object> built = new ArrayList<Object>();
        // Records the source of each PRE_BUILD event that is a project, so the list shows which
        // builds ran.
        IResourceChangeListener listener = event -> {
            if (event.getSource() instanceof IProject)
                built.add(event.getSource());
        };
        ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.PRE_BUILD);
        // Stays null until read from the history, so finally deletes it only when it exists.
        ILaunchConfiguration config = null;
        try
        {
            store.setValue("BUILD_BEFORE_LOAD", false);
            // Without an active target configuration, Flash Project shows a dialog instead of
            // launching.
            CTIProjectCoreUtils.getSettings(project).remove("activeTargetConfiguration");
            String[] message = answer();
            TestUtil.select("Flash Project");
            assertEquals("Project flashed has no active target configuration.", message[0]);
            CTIProjectCoreUtils.getSettings(project).put("activeTargetConfiguration", "board.ccxml");
            TestUtil.select("Flash Project");
            // With BUILD_BEFORE_LOAD false, flashing does not build.
            assertEquals(List.of(), built);
            // The flash put its launch configuration at the front of the history.
            config = FlashHistoryAction.getInstance().getFlashHistory()[0];
            assertEquals("flashed", config.getAttribute(CCSLaunchConfig.ATTR_PROJECT, ""));
            CCSLaunch launch = TestUtil.launched(config);
            assertEquals(ILaunchManager.RUN_MODE, launch.getLaunchMode());
            ThreadDMContext cpu = launch.getApplicationDMContext().getThreads()[0];
            // Reads four bytes at the address of main and compares them with the expected bytes,
            // which shows the program was loaded.
            long main = cpu.getTask().getExpressionEvaluator().evaluate("main");
            assertArrayEquals(new byte[] { (byte) 0xde, (byte) 0xad, (byte) 0xbe, (byte) 0xef }, cpu.getTask().getMemoryPage(0).read(main, 4));
            TestUtil.terminate(launch);

            store.setValue("BUILD_BEFORE_LOAD", true);
            TestUtil.select("Flash Project");
            // With the toggle on, flashing builds the project exactly once.
            assertEquals(List.of(project), built);
            TestUtil.terminate(TestUtil.launched(config));
            // Selecting the history entry by name launches the same configuration again.
            TestUtil.select(config.getName());
            TestUtil.terminate(TestUtil.launched(config));

            TestUtil.page().closeAllEditors(false);
            // With no editor open and the Outline view active, Flash Project reports that there is
            // no project.
            TestUtil.page().showView(IPageLayout.ID_OUTLINE);
            message = answer();
            TestUtil.select("Flash Project");
            assertTrue(message[0].startsWith("No project to flash."));
            // Neither the relaunch from history nor the refused flash added a build.
            assertEquals(List.of(project), built);
        }
        finally
        {
            // Runs even when an assertion fails, so the listener, the project and the
            // configuration never outlive the test.
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
            TestUtil.delete(project);
            if (config != null)
                config.delete();
        }
    }
}
