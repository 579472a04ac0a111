/*
 * Tests the command that takes the probes in a probes file and turns them into a target
 * configuration and one debug launch. For each case, connect writes a temporary probes file,
 * points a system property at it, refreshes the view, and sets each probe's Debug flag and
 * project. Then debug runs the command through the handler service. The one-argument debug
 * registers a DialogAnswerer before running the command, so the dialog the command opens is
 * answered from its own event loop and its message is captured. After every test, cleanUp clears
 * the property and deletes the projects and launch configurations, so tests share no state.
 */
package com.ti.ccstudio.debug.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.launch.LaunchConfigurationFactory;
import com.ti.ccstudio.debug.launch.LaunchValidationException;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.system.setup.SystemSetupEditor;
import com.ti.ccstudio.system.setup.ui.views.internal.ConnectedProbeData;
import com.ti.ccstudio.system.setup.ui.views.internal.ConnectedTargetsView;
import com.ti.ccstudio.system.setup.ui.views.internal.TargetConfigurationContentProvider;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

/**
 * The Debug Selected Probes command of the Connected Targets view.
 */
public class DebugSelectedProbesHandlerTest
{
    /**
     * Connection type written at the start of each probe line; executable projects are also
     * created with it, so they match those probes.
     */
    private static final String XDS110 = "TIXDS110_Connection";
    /**
     * Target configuration file that the command writes; the error test checks that it is never
     * created.
     */
    private final IPath ccxml = TargetConfigurationContentProvider.getUserConfigDir().append("ConnectedTargetsView/Connected_Targets_View.ccxml");
    /**
     * Kept so a test can rewrite the file after connect without refreshing the view.
     */
    private Path probes;

    /** Connects the probes (lines of the probes file) and refreshes the view; the first probes get Debug set and the projects given ("" for none). */
    private void connect(String lines, String... projects) throws Exception
    {
        // Each line is one probe, as "connection serial", e.g. "TIXDS110_Connection L1"; an empty
        // string gives no probes at all.
        probes = Files.writeString(Files.createTempFile("probes", ".txt"), lines);
        // Set before refreshView so the refresh can pick up this file; cleanUp clears it.
        System.setProperty("com.ti.debug.probes.file", probes.toString());
        ConnectedTargetsView view = view();
        view.refreshView();
        List<ConnectedProbeData> data = view.getProbesData().getConnectedData();
        // Probe i gets Debug only when a project is given at index i, e.g. connect(XDS110 + " L1")
        // leaves Debug false, while connect(XDS110 + " L1", "") sets Debug true with no project.
        for (int i = 0; i < data.size(); i++)
        {
            data.get(i).setDebug(i < projects.length);
            data.get(i).setAssociatedProject(i < projects.length ? projects[i] : "");
        }
    }

    /** Shows and activates the view. */
    private static ConnectedTargetsView view() throws Exception
    {
        return (ConnectedTargetsView) TestUtil.page().showView("com.ti.ccstudio.system.setup.ui.views.ConnectedTargetsView");
    }

    /** Runs the command from the view. */
    private static void debug() throws Exception
    {
        // Showing the view first makes it the active part when the command executes.
        view();
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.ti.ccstudio.debug.ui.commands.debugSelectedProbes", null);
    }

    /** Runs the command; returns the message of the dialog it shows, answered with the button. */
    private static String debug(String button) throws Exception
    {
        // A one-element array lets the lambda hand the message back; it stays null when no dialog
        // with that title appears.
        String[] message = new String[1];
        // Registered before the command runs because executeCommand blocks in the modal dialog;
        // the answerer's timer then fires inside that dialog's event loop.
        new DialogAnswerer("Launching: Connected Targets View", shell -> {
            message[0] = DialogAnswerer.text(shell);
            DialogAnswerer.press(DialogAnswerer.find(shell, Button.class, button));
        });
        debug();
        return message[0];
    }

    /**
     * Asserts an error dialog whose message is "Error:\n\n" + start … end; an empty end matches
     * any ending.
     */
    private static void assertError(String start, String end) throws Exception
    {
        String message = debug("OK");
        // The null check makes a missing dialog fail the assertion instead of throwing, and the
        // message is reported on failure.
        assertTrue(message != null && message.startsWith("Error:\n\n" + start) && message.endsWith(end), message);
    }

    @AfterEach
    public void cleanUp() throws Exception
    {
        System.clearProperty("com.ti.debug.probes.file");
        // Every project name either test creates; findProject gives null for those a test did not
        // create.
        for (String name : new String[] { "probe1", "probe2", "lib", "other" })
        {
            IProject project = CCSLaunchConfig.findProject(name);
            if (project != null)
                TestUtil.delete(project);
        }
        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        // Deletes all launch configurations of the factory's type, including the one the command
        // created.
        for (ILaunchConfiguration config : manager.getLaunchConfigurations(manager.getLaunchConfigurationType(LaunchConfigurationFactory.LAUNCH_TYPE_ID)))
            config.delete();
    }

    @Test
    public void launchesTheProbesInOneSessionWithTheirProjectsSettings() throws Exception
    {
        IProject probe1 = TestUtil.executableProject("probe1", XDS110);
        IProject probe2 = TestUtil.executableProject("probe2", XDS110);
        connect(XDS110 + " L1100001\n" + XDS110 + " L1100002", "probe1", "probe2");
        debug();

        SystemSetupEditor editor = new SystemSetupEditor(ccxml.toOSString());
        Object[] connections = editor.getChildren(editor.getRoot());
        // One connection per probe, numbered in probe order.
        assertEquals("[XDS110_0, XDS110_1]", Arrays.toString(connections));
        for (int i = 0; i < 2; i++)
        {
            // For i = 0, connection XDS110_0 must select the probe with serial L1100001.
            assertEquals("L110000" + (i + 1), editor.getProperty(editor.findPropertyByName(connections[i], "-- Enter the serial number").id, false));
            assertEquals("Select by serial number", editor.getProperty(editor.findPropertyByName(connections[i], "Debug Probe Selection").id, false));
        }
        // Passing false looks up the configuration without creating it, so this finds the one the
        // command wrote for the ccxml.
        ILaunchConfiguration config = LaunchConfigurationFactory.INSTANCE.getLaunchConfiguration("", ccxml, false, new LaunchValidationException[1])[0];
        assertEquals(Map.of("XDS110_0/Board/CPU1", probe1.getLocation().append("main.elf").toOSString(),
                "XDS110_1/Board/CPU1", probe2.getLocation().append("main.elf").toOSString()), new CCSLaunchConfig(config).getProgramFiles());
        CCSLaunch launch = TestUtil.launched(config);
        assertEquals(ILaunchManager.DEBUG_MODE, launch.getLaunchMode());
        // One thread per connection, in the same order as the connections.
        assertEquals(List.of("XDS110_0/Board/CPU1", "XDS110_1/Board/CPU1"),
                Arrays.stream(launch.getApplicationDMContext().getThreads()).map(ThreadDMContext::getId).toList());
        TestUtil.terminate(launch);
    }

    @Test
    public void showsTheErrorOfAnInvalidSelectionAndWritesNothing() throws Exception
    {
        // A static-library project, used for the non-executable case.
        CTIProjectCoreUtils.getSettings(TestUtil.executableProject("lib", XDS110)).put("outputType", "staticLibrary");
        // A project with a different connection, used for the incompatibility case.
        TestUtil.executableProject("other", "TIXDS2XX_Connection");
        // Removes any ccxml left by an earlier test, so the final check shows that this test wrote
        // none.
        Files.deleteIfExists(Path.of(ccxml.toOSString()));
        connect("");
        assertError("No connected probes have been detected.", "");
        // A probe with no projects given has Debug false.
        connect(XDS110 + " L1");
        assertError("All connected probes have Debug set to false.", "");
        connect("TIXDS2XX_Connection L2", "");
        assertError("Currently, only XDS110 probes are supported", "Probe:  ID=0  Connection=TIXDS2XX_Connection  S/N=L2");
        // Two probes with the same type and serial; the message lists both, ending with ID=1.
        connect(XDS110 + " L1\n" + XDS110 + " L1", "", "");
        assertError("Probes with the same connection type and serial number", "S/N=L1\nProbe:  ID=1  Connection=TIXDS110_Connection  S/N=L1");
        connect(XDS110 + " L1", "");
        assertError("Probe has no associated project.", "Probe:  ID=0  Connection=TIXDS110_Connection  S/N=L1");
        connect(XDS110 + " L1", "lib");
        assertError("Probe's associated project does not exist in workspace, or is closed, or has a non-executable", "Project=lib");
        connect(XDS110 + " L1", "other");
        assertError("Probe is not compatible with its associated project's connection.", "Project=other\n");

        // Changing the file without refreshing makes the command see a different list from the
        // view, so it asks whether to continue; answering No stops the launch.
        Files.writeString(probes, "");
        assertEquals("Warning:\n\nConnected Targets have just updated. Do you wish to continue launching?", debug("&No"));
        assertFalse(ccxml.toFile().exists());
    }
}
