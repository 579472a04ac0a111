package com.ti.ccstudio.debug.ui.tests;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.menus.IMenuService;

import com.ti.common.project.core.util.CTIProjectCoreUtils;

/**
 * Projects, the Flash drop-down and waiting, for the tests.
 */
public class TestUtil
{
    /** A new project with settings (key, value, ...), its file main.c open in an editor. */
    public static IProject project(String name, String... settings) throws Exception
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        project.create(null);
        project.open(null);
        for (int i = 0; i < settings.length; i += 2)
        {
            CTIProjectCoreUtils.getSettings(project).put(settings[i], settings[i + 1]);
        }
        IFile file = project.getFile("main.c");
        file.create(new ByteArrayInputStream(new byte[0]), true, null);
        IDE.openEditor(page(), file, "org.eclipse.ui.DefaultTextEditor");
        return project;
    }

    public static void delete(IProject project) throws Exception
    {
        page().closeAllEditors(false);
        project.delete(true, null);
    }

    public static IWorkbenchPage page()
    {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /** The Flash tool bar button's drop-down, as plugin.xml contributes it. */
    public static MenuItem[] flashMenu()
    {
        MenuManager manager = new MenuManager();
        PlatformUI.getWorkbench().getService(IMenuService.class).populateContributionManager(manager,
                "menu:com.ti.ccstudio.debug.ui.flash");
        Menu menu = manager.createContextMenu(page().getWorkbenchWindow().getShell());
        menu.notifyListeners(SWT.Show, new Event());
        return menu.getItems();
    }

    public static void select(String text)
    {
        Arrays.stream(flashMenu()).filter(i -> i.getText().equals(text)).findFirst().get()
                .notifyListeners(SWT.Selection, new Event());
    }

    /** Runs the event loop until the condition holds, 20 s at most. */
    public static void waitFor(BooleanSupplier condition)
    {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            display.timerExec(50, () -> { });
            if (!display.readAndDispatch())
            {
                display.sleep();
            }
        }
    }
}
