/*
 * Checks that a session reloads its program when the program file changes in the workspace, and
 * that it follows the RELOAD_PROGRAM_IF_CHANGED setting. Each test builds a one-line assembly
 * program in a new project, launches it on one CPU and records module-load events through a
 * session listener. change rebuilds the program with a new first byte, answers or ignores the
 * reload prompt, and waits for a reload when one is expected. loaded reads the first byte back
 * from target memory, so it shows which build is actually on the target.
 */
package com.ti.ccstudio.debug.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Button;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.launch.LaunchConfigurationFactory;
import com.ti.ccstudio.debug.launch.LaunchValidationException;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.events.ModulesChangedDMEvent;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.internal.CCSSessionListener;
import com.ti.ccstudio.debug.ui.launch.CCSLauncher;

/**
 * A program file that changes in the workspace while a session has it loaded is reloaded as the
 * preference RELOAD_PROGRAM_IF_CHANGED says.
 */
public class ProgramFileChangeManagerTest
{
    /**
     * Title of the reload prompt that the answerer waits for.
     */
    private static final String QUESTION = "Reload the program automatically"; //$NON-NLS-1$

    private final IPreferenceStore store = CCSDebugUIPlugin.getDefault().getPreferenceStore();
    /**
     * Collects session events. Each ModulesChangedDMEvent counts as one program load.
     */
    private final SessionLaunchTest.Recorder recorder = new SessionLaunchTest.Recorder();
    private final CCSSessionListener listener = new CCSSessionListener(recorder);
    private IProject project;
    private ILaunchConfiguration config;
    private CCSLaunch launch;
    private ThreadDMContext cpu1;

    /** Writes the program with a first byte of value, one second newer than before, and refreshes it. */
    private void build(int value) throws Exception
    {
        Path dir = project.getLocation().toFile().toPath();
        Files.writeString(dir.resolve("main.s"), ".globl main\n.text\nmain: .byte " + value + ",2,3,4\n"); //$NON-NLS-1$ //$NON-NLS-2$
        SessionLaunchTest.run("as", "-o", dir.resolve("main.o").toString(), dir.resolve("main.s").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        SessionLaunchTest.run("ld", "-e", "main", "-o", dir.resolve("main.out").toString(), dir.resolve("main.o").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        File out = dir.resolve("main.out").toFile(); //$NON-NLS-1$
        // The timestamp moves forward by value seconds, so each build in a test is newer than the
        // one before it. For example, build(2) is stamped two seconds ahead.
        out.setLastModified(System.currentTimeMillis() + 1000L * value);
        // The workspace refresh is what makes the change visible to the session.
        project.getFile("main.out").refreshLocal(0, null); //$NON-NLS-1$
    }

    private byte loaded()
    {
        // Finds the address of main on the target and reads the one byte stored there, which is
        // the first .byte value of the build.
        long main = cpu1.getTask().getExpressionEvaluator().evaluate("main"); //$NON-NLS-1$
        return cpu1.getTask().getMemoryPage(0).read(main, 1)[0];
    }

    /**
     * Changes the program to the given first byte under the preference, answering a prompt with the button,
     * and waits for the reload when one is expected.
     */
    private boolean change(String preference, int value, String answer, boolean reload) throws Exception
    {
        store.setValue("RELOAD_PROGRAM_IF_CHANGED", preference); //$NON-NLS-1$
        // With a null answer no prompt is expected. If one shows up anyway, the answerer still
        // records it, and change returns that.
        DialogAnswerer answerer = new DialogAnswerer(QUESTION, shell -> DialogAnswerer.press(DialogAnswerer.find(shell, Button.class, answer)));
        // The load count is taken before the build, so a reload shows up as exactly one more
        // event.
        int loads = recorder.of(ModulesChangedDMEvent.class).size();
        build(value);
        if (answer != null)
        {
            TestUtil.waitFor(() -> answerer.answered);
        }
        if (reload)
        {
            TestUtil.waitFor(() -> recorder.of(ModulesChangedDMEvent.class).size() == loads + 1);
        }
        // time for a reload that should not happen
        long end = System.currentTimeMillis() + 500;
        TestUtil.waitFor(() -> System.currentTimeMillis() > end);
        // True only if the reload prompt appeared during this change.
        return answerer.answered;
    }

    @BeforeEach
    public void launch() throws Exception
    {
        project = ResourcesPlugin.getWorkspace().getRoot().getProject("reload"); //$NON-NLS-1$
        project.create(null);
        project.open(null);
        build(1);
        Path ccxml = project.getLocation().toFile().toPath().resolve("board.ccxml"); //$NON-NLS-1$
        Files.writeString(ccxml, "<configurations><connection name=\"XDS110\" type=\"TIXDS110_Connection\"><device name=\"Board\">" //$NON-NLS-1$
                + "<cpu name=\"CPU1\" isa=\"Cortex_M4\"/></device></connection></configurations>"); //$NON-NLS-1$
        IFile program = project.getFile("main.out"); //$NON-NLS-1$
        ILaunchConfigurationWorkingCopy wc = LaunchConfigurationFactory.INSTANCE.getLaunchConfiguration("reload", //$NON-NLS-1$
                new org.eclipse.core.runtime.Path(ccxml.toString()), true, new LaunchValidationException[1])[0].getWorkingCopy();
        // Ties the program to the single CPU of the target configuration by its
        // connection/device/CPU path.
        wc.setAttribute(CCSLaunchConfig.ATTR_PROGRAM_FILES, Map.of("XDS110/Board/CPU1", program.getLocation().toOSString())); //$NON-NLS-1$
        config = wc.doSave();
        listener.init();
        CCSLauncher.launch(CCSLauncher.getTargetConfigurationFile(ccxml.toString()));
        // The first load event proves that the launch loaded main.out. Its context leads to the
        // CPU thread and to the launch.
        TestUtil.waitFor(() -> recorder.of(ModulesChangedDMEvent.class).size() == 1);
        cpu1 = DMContexts.getAncestorOfType(recorder.of(ModulesChangedDMEvent.class).get(0).getDMContext(), ThreadDMContext.class);
        launch = DMContexts.getAncestorOfType(cpu1, ApplicationDMContext.class).getLaunch();
        // Build 1 wrote the byte 1, so the target must hold it before any test changes the file.
        assertEquals(1, loaded());
    }

    @AfterEach
    public void terminate() throws Exception
    {
        // The listener stops before the launch terminates, and the preference is reset last, so
        // each test starts from the default.
        listener.shutdown();
        launch.terminate();
        config.delete();
        project.delete(true, null);
        store.setToDefault("RELOAD_PROGRAM_IF_CHANGED"); //$NON-NLS-1$
    }

    @Test
    public void promptYesReloadsTheChangedProgram() throws Exception
    {
        // The prompt is answered Yes, so the session reloads and the byte becomes 2.
        assertTrue(change("prompt", 2, "&Yes", true)); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(2, loaded());
    }

    @Test
    public void noNeverAndATerminatedApplicationKeepTheProgramAlwaysReloads() throws Exception
    {
        // After a No on the prompt, the never setting, and then always, only always reloads
        // without asking, so the byte goes 1, 1, 1, 5.
        assertTrue(change("prompt", 3, "&No", false)); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(1, loaded());
        assertFalse(change("never", 4, null, false)); //$NON-NLS-1$
        assertEquals(1, loaded());
        assertFalse(change("always", 5, null, true)); //$NON-NLS-1$
        assertEquals(5, loaded());

        int loads = recorder.of(ModulesChangedDMEvent.class).size();
        launch.terminate();
        TestUtil.waitFor(launch::isTerminated);
        // Once the application has terminated, even always must not reload. No load event is
        // added, and the byte read back is still 5.
        assertFalse(change("always", 6, null, false)); //$NON-NLS-1$
        assertEquals(loads, recorder.of(ModulesChangedDMEvent.class).size());
        assertEquals(5, loaded());
    }
}
