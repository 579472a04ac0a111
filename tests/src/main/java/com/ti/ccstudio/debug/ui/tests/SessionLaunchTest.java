/*
 * Exercises launching a debug session for a target configuration and building launch
 * configurations for a project. The first test writes a two-CPU configuration to a temporary
 * folder and saves a launch configuration that loads a program on CPU1 only. It then launches,
 * checks the threads, modules, memory and events that a Recorder collects from each session
 * through a CCSSessionListener, and terminates. The second test checks that a project without
 * settings yields no configuration and a validation cause. It then checks that, with settings, the
 * factory shows a dialog listing the CPUs whose ISA matches, which a DialogAnswerer answers.
 */
package com.ti.ccstudio.debug.ui.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.launch.LaunchConfigurationFactory;
import com.ti.ccstudio.debug.launch.LaunchValidationException;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.events.AppTerminatedEvent;
import com.ti.ccstudio.debug.service.events.ModulesChangedDMEvent;
import com.ti.ccstudio.debug.service.events.ThreadStartedEvent;
import com.ti.ccstudio.debug.service.events.ThreadTerminatedEvent;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.internal.CCSSessionListener;
import com.ti.ccstudio.debug.ui.internal.ICCSDsfSessionListener;
import com.ti.ccstudio.debug.ui.launch.CCSLauncher;
import com.ti.ccstudio.system.setup.internal.TargetConfigurationManager;

/**
 * The debug session of a launched target configuration, and the CPU prompt of a project's configuration.
 */
public class SessionLaunchTest
{
    /**
     * Template with one connection, one device and two Cortex_M4 CPUs; the %s lets a test add more
     * cpu elements inside the device, and an empty argument keeps just the two. CPU ids in the
     * tests take the form connection/device/cpu, as in XDS110/Board/CPU1.
     */
    static final String CCXML = "<configurations><connection name=\"XDS110\" type=\"TIXDS110_Connection\">" //$NON-NLS-1$
            + "<device name=\"Board\"><cpu name=\"CPU1\" isa=\"Cortex_M4\"/><cpu name=\"CPU2\" isa=\"Cortex_M4\"/>%s" //$NON-NLS-1$
            + "</device></connection></configurations>"; //$NON-NLS-1$

    /** Records the events of every session. */
    public static class Recorder implements ICCSDsfSessionListener
    {
        /**
         * Copy-on-write, so session dispatch can append events while the test streams over or
         * indexes the list without a ConcurrentModificationException.
         */
        final List<Object> events = new CopyOnWriteArrayList<>();

        @Override
        public void connectToSession(DsfSession session)
        {
            // A null filter registers for every service event of the session, so all of them reach
            // eventDispatched.
            session.addServiceEventListener(this, null);
        }

        @Override
        public void disconnectFromSession(DsfSession session)
        {
            // Counterpart of connectToSession; without it the recorder would stay registered with
            // the session.
            session.removeServiceEventListener(this);
        }

        /**
         * DSF calls annotated handlers for each dispatched event whose type fits the parameter, so
         * taking AbstractDMEvent records every data model event in arrival order.
         */
        @DsfServiceEventHandler
        public void eventDispatched(AbstractDMEvent<?> event)
        {
            events.add(event);
        }

        <T> List<T> of(Class<T> type)
        {
            // Keeps the events of one class in arrival order; iterating a copy-on-write list sees
            // the events present at the moment of the call.
            return events.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
        }
    }

    /**
     * Runs the command with the test's standard streams and fails the test unless it exits with 0;
     * waitFor blocks until the process ends.
     */
    static void run(String... command) throws Exception
    {
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    @Test
    public void launchGivesAThreadPerCpuLoadsTheProgramAndTerminates() throws Exception
    {
        Path dir = Files.createTempDirectory("session"); //$NON-NLS-1$
        String elf = TestUtil.program(dir);
        Path ccxml = dir.resolve("board.ccxml"); //$NON-NLS-1$
        // An empty argument gives the configuration with only CPU1 and CPU2.
        Files.writeString(ccxml, String.format(CCXML, "")); //$NON-NLS-1$
        // One-element array the factory can fill with the reason a configuration could not be
        // built.
        LaunchValidationException[] cause = new LaunchValidationException[1];
        ILaunchConfigurationWorkingCopy wc = LaunchConfigurationFactory.INSTANCE.getLaunchConfiguration("board", //$NON-NLS-1$
                new org.eclipse.core.runtime.Path(ccxml.toString()), true, cause)[0].getWorkingCopy();
        // Only CPU1 gets a program, keyed by its full id, so CPU2 should end up with no modules.
        wc.setAttribute(CCSLaunchConfig.ATTR_PROGRAM_FILES, Map.of("XDS110/Board/CPU1", elf)); //$NON-NLS-1$
        // doSave returns the saved configuration, which the finally block deletes.
        ILaunchConfiguration config = wc.doSave();

        Recorder recorder = new Recorder();
        CCSSessionListener listener = new CCSSessionListener(recorder);
        // init runs before the launch so the recorder sees the thread start events from the
        // beginning; shutdown in finally undoes it.
        listener.init();
        try
        {
            CCSLauncher.launch(CCSLauncher.getTargetConfigurationFile(ccxml.toString()));
            // Launching is asynchronous, so the test waits for exactly one modules-changed event,
            // the single program load on CPU1, and for an active debug thread.
            TestUtil.waitFor(() -> recorder.of(ModulesChangedDMEvent.class).size() == 1 && DebugUIUtils.getActiveDebugThreadDMContext() != null);

            // Thread contexts in the order their start events arrived, which the next assertion
            // requires to be CPU1 then CPU2.
            List<ThreadDMContext> threads = recorder.of(ThreadStartedEvent.class).stream().map(e -> e.getDMContext()).collect(Collectors.toList());
            assertEquals(List.of("XDS110/Board/CPU1", "XDS110/Board/CPU2"), threads.stream().map(ThreadDMContext::getId).collect(Collectors.toList())); //$NON-NLS-1$ //$NON-NLS-2$
            ThreadDMContext cpu1 = threads.get(0);
            // The launch is reached through the application context that is an ancestor of the
            // thread context.
            CCSLaunch launch = DMContexts.getAncestorOfType(cpu1, ApplicationDMContext.class).getLaunch();
            assertEquals(List.of(cpu1, threads.get(1)), List.of(launch.getApplicationDMContext().getThreads()));
            // CPU1's single module is the loaded ELF file, while CPU2, with no program file, has
            // none.
            assertEquals(elf, cpu1.getModulesDMContext().getModuleContexts()[0].getModuleDMData().getFile());
            assertEquals(0, threads.get(1).getModulesDMContext().getModuleContexts().length);
            long main = cpu1.getTask().getExpressionEvaluator().evaluate("main"); //$NON-NLS-1$
            // main evaluates to an address, and the four bytes read there from memory page 0 must
            // be the ones TestUtil.program assembles at main.
            assertArrayEquals(new byte[] { (byte) 0xde, (byte) 0xad, (byte) 0xbe, (byte) 0xef }, cpu1.getTask().getMemoryPage(0).read(main, 4));
            assertTrue(threads.contains(DebugUIUtils.getActiveDebugThreadDMContext()));

            launch.terminate();
            // Termination is asynchronous too; the wait also needs the active debug context to
            // clear.
            TestUtil.waitFor(() -> launch.isTerminated() && DebugUIUtils.getActiveDebugThreadDMContext() == null);
            assertFalse(DsfSession.isSessionActive(cpu1.getSessionId()));
            // Every thread gets a terminated event, in the same order as the start events.
            assertEquals(threads, recorder.of(ThreadTerminatedEvent.class).stream().map(e -> e.getDMContext()).collect(Collectors.toList()));
            // The application's termination comes last, after all thread events.
            assertTrue(recorder.events.get(recorder.events.size() - 1) instanceof AppTerminatedEvent);
        }
        finally
        {
            listener.shutdown();
            config.delete();
        }
    }

    @Test
    public void projectConfigurationAsksWhichOfTheFittingCpusToLoad() throws Exception
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("blinky"); //$NON-NLS-1$
        project.create(null);
        project.open(null);
        try
        {
            // The %s adds a third cpu with ISA C28x, so only two of the three CPUs share the
            // Cortex_M4 ISA set below.
            project.getFile("board.ccxml").create(new ByteArrayInputStream( //$NON-NLS-1$
                    String.format(CCXML, "<cpu name=\"DSP\" isa=\"C28x\"/>").getBytes()), true, null); //$NON-NLS-1$
            LaunchValidationException[] cause = new LaunchValidationException[1];
            // With no project settings yet, the factory returns no configurations and reports why
            // through cause.
            assertEquals(0, LaunchConfigurationFactory.INSTANCE.getLaunchConfiguration(project, true, cause).length);
            assertNotNull(cause[0]);

            // The settings name the active target configuration, the ISA the CPUs must have and a
            // program path relative to the project.
            IEclipsePreferences settings = new ProjectScope(project).getNode(TargetConfigurationManager.PROJECT_SETTINGS);
            settings.put(TargetConfigurationManager.ACTIVE_TARGET_CONFIGURATION, "board.ccxml"); //$NON-NLS-1$
            settings.put(LaunchConfigurationFactory.CPU_ISA, "Cortex_M4"); //$NON-NLS-1$
            settings.put(LaunchConfigurationFactory.PROGRAM_FILE, "Debug/blinky.out"); //$NON-NLS-1$
            // Array so the dialog callback can hand the row count back to the test.
            int[] rows = new int[1];
            // Created before the factory call that opens the dialog; the callback unchecks the
            // first row, asks for a debug group and confirms.
            DialogAnswerer answerer = new DialogAnswerer("Launching", shell -> { //$NON-NLS-1$
                Table table = DialogAnswerer.find(shell, Table.class, null);
                rows[0] = table.getItemCount();
                table.getItem(0).setChecked(false);
                DialogAnswerer.press(DialogAnswerer.find(shell, Button.class, "Create a debug group for selected cores")); //$NON-NLS-1$
                DialogAnswerer.press(DialogAnswerer.find(shell, Button.class, "OK")); //$NON-NLS-1$
            });
            ILaunchConfiguration[] configs = LaunchConfigurationFactory.INSTANCE.getLaunchConfiguration(project, true, cause);

            assertTrue(answerer.answered);
            // Two rows: CPU1 and CPU2 match Cortex_M4, while the C28x DSP is left out.
            assertEquals(2, rows[0]);
            assertEquals(1, configs.length);
            // With the first row, CPU1, unchecked, only CPU2 gets the program, resolved to an
            // absolute path under the project location.
            assertEquals(Map.of("XDS110/Board/CPU2", project.getLocation().append("Debug/blinky.out").toOSString()), //$NON-NLS-1$ //$NON-NLS-2$
                    configs[0].getAttribute(CCSLaunchConfig.ATTR_PROGRAM_FILES, Map.of()));
            // The checked debug group option is stored in the configuration.
            assertTrue(configs[0].getAttribute(CCSLaunchConfig.ATTR_CREATE_LOAD_GROUP, false));
            // A second call with false returns the same configuration that was just created.
            assertArrayEquals(configs, LaunchConfigurationFactory.INSTANCE.getLaunchConfiguration(project, false, cause));
            configs[0].delete();
        }
        finally
        {
            project.delete(true, null);
        }
    }
}
