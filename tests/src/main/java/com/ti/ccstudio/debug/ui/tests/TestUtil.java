package com.ti.ccstudio.debug.ui.tests;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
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

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

/**
 * Projects, programs, the Flash drop-down and waiting, for the tests.
 */
public class TestUtil
{
    /** A target configuration with connection XDS110 of a type (%s): serial number properties, device Board, CPU CPU1. */
    private static final String CCXML = "<configurations><connection name=\"XDS110\" type=\"%s\">"
            + "<property name=\"Debug Probe Selection\" type=\"droplist\" value=\"0\"><choice>Only one XDS110 installed</choice>"
            + "<choice>Select by serial number</choice></property><property name=\"-- Enter the serial number\" value=\"\"/>"
            + "<device name=\"Board\"><cpu name=\"CPU1\" isa=\"Cortex_M4\"/></device></connection></configurations>";

    /** Builds dir/main.elf with as and ld; its symbol main holds the bytes de ad be ef. */
    public static String program(Path dir) throws Exception
    {
        Files.writeString(dir.resolve("main.s"), ".globl _start\n.globl main\n.text\n_start:\nmain: .byte 0xde,0xad,0xbe,0xef\n");
        SessionLaunchTest.run("as", "-o", dir.resolve("main.o").toString(), dir.resolve("main.s").toString());
        SessionLaunchTest.run("ld", "-o", dir.resolve("main.elf").toString(), dir.resolve("main.o").toString());
        return dir.resolve("main.elf").toString();
    }

    /** A new project (see {@link #project}) whose active target configuration board.ccxml has a connection of the type, with its program main.elf built. */
    public static IProject executableProject(String name, String connectionType) throws Exception
    {
        IProject project = project(name, "activeTargetConfiguration", "board.ccxml", "programFile", "main.elf");
        project.getFile("board.ccxml").create(new ByteArrayInputStream(String.format(CCXML, connectionType).getBytes()), true, null);
        program(project.getLocation().toFile().toPath());
        return project;
    }

    /**
     * Waits for a running launch of the configuration whose CPUs all loaded their program, one of them the active
     * debug context, and returns it.
     */
    public static CCSLaunch launched(ILaunchConfiguration config)
    {
        Supplier<CCSLaunch> launch = () -> Arrays.stream(DebugPlugin.getDefault().getLaunchManager().getLaunches())
                .filter(l -> config.equals(l.getLaunchConfiguration()) && !l.isTerminated()).map(CCSLaunch.class::cast)
                .filter(l -> l.getApplicationDMContext() != null
                        && Arrays.asList(l.getApplicationDMContext().getThreads()).contains(DebugUIUtils.getActiveDebugThreadDMContext())
                        && Arrays.stream(l.getApplicationDMContext().getThreads()).allMatch(t -> t.getModulesDMContext().getModuleContexts().length == 1))
                .findFirst().orElse(null);
        waitFor(() -> launch.get() != null);
        assertNotNull(launch.get());
        return launch.get();
    }

    /** Terminates the launch and waits until it and the active debug context are gone. */
    public static void terminate(CCSLaunch launch)
    {
        launch.terminate();
        waitFor(() -> launch.isTerminated() && DebugUIUtils.getActiveDebugThreadDMContext() == null);
    }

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
        assertTrue(condition.getAsBoolean());
    }
}
