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
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IPageLayout;
import org.junit.jupiter.api.Test;

import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.actions.FlashHistoryAction;

/**
 * J4: the Flash drop-down; J5: its Flash Project action.
 */
public class FlashDropDownTest
{
    private final IPreferenceStore store = CCSDebugUIPlugin.getDefault().getPreferenceStore();

    private static ILaunchConfiguration flash(String name) throws Exception
    {
        ILaunchConfiguration config = DebugPlugin.getDefault().getLaunchManager()
                .getLaunchConfigurationType("com.ti.ccstudio.debug.ui.tests.launchType").newInstance(null, name).doSave();
        FlashHistoryAction.getInstance().addToHistory(config);
        return config;
    }

    @Test
    public void showsTheHistoryNewestFirstRelaunchesAndToggles() throws Exception
    {
        InstanceScope.INSTANCE.getNode(CCSDebugUIPlugin.PLUGIN_ID).node("flashHistory").removeNode();
        TestUtil.page().closeAllEditors(false);
        MenuItem[] items = TestUtil.flashMenu();
        assertEquals("(no launch history)", items[0].getText());
        assertFalse(items[0].isEnabled());
        assertEquals("Flash Project", items[2].getText());

        ILaunchConfiguration first = flash("first");
        flash("second");
        flash("deleted").delete();
        FlashHistoryAction.getInstance().addToHistory(first);
        items = TestUtil.flashMenu();
        assertEquals("first", items[0].getText());
        assertEquals("second", items[1].getText());
        assertEquals("Flash Project", items[3].getText());

        TestUtil.select("second");
        TestUtil.waitFor(() -> "second run".equals(TestLaunchDelegate.launched));
        assertEquals("second run", TestLaunchDelegate.launched);

        boolean build = store.getBoolean("BUILD_BEFORE_LOAD");
        assertEquals(build, items[4].getSelection());
        TestUtil.select("Build Project Before Load");
        assertEquals(!build, store.getBoolean("BUILD_BEFORE_LOAD"));
        assertEquals(!build, TestUtil.flashMenu()[4].getSelection());
        store.setToDefault("BUILD_BEFORE_LOAD");
    }

    @Test
    public void flashBuildsWhenAskedAndSaysWhenThereIsNoProject() throws Exception
    {
        IProject project = TestUtil.project("flashed");
        List<Object> built = new ArrayList<Object>();
        IResourceChangeListener listener = event -> built.add(event.getSource());
        ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.PRE_BUILD);
        try
        {
            store.setValue("BUILD_BEFORE_LOAD", false);
            TestUtil.select("Flash Project");
            assertEquals(List.of(), built);
            store.setValue("BUILD_BEFORE_LOAD", true);
            TestUtil.select("Flash Project");
            assertEquals(List.of(project), built);

            TestUtil.page().closeAllEditors(false);
            TestUtil.page().showView(IPageLayout.ID_OUTLINE);
            DialogAnswerer answerer = new DialogAnswerer("Flash Project",
                    shell -> DialogAnswerer.press(DialogAnswerer.find(shell, Button.class, "OK")));
            TestUtil.select("Flash Project");
            assertTrue(answerer.answered);
            assertEquals(List.of(project), built);
        }
        finally
        {
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
            TestUtil.delete(project);
        }
    }
}
