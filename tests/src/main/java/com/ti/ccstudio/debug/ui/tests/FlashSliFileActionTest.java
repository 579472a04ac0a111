/*
 * Tests the action that runs an image creator tool on a project's .sli file and shows the tool's
 * output in a dialog. project creates a project whose SDK install directory lies inside it, copies
 * the tool to the SDK's bin path, and writes the .sli file and the json file next to it. output
 * registers a DialogAnswerer, runs the action, waits for Done to become enabled, captures the text
 * and closes the dialog. The SDK version decides which command line is run, and missing files
 * change the action's label.
 */
package com.ti.ccstudio.debug.ui.tests;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.ti.ccstudio.debug.ui.actions.FlashSliFileAction;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

/**
 * Loading a project's .sli image to serial flash with the image creator tool of stubs/.
 */
public class FlashSliFileActionTest
{
    /**
     * Prefix of the project settings that hold the SDK version and install directory.
     */
    private static final String SDK = "product.com.ti.SIMPLELINK_CC32XX_SDK.";

    /**
     * Tool path relative to the SDK install directory; the second test deletes it to reach the
     * not-found state.
     */
    private static final String BIN = "sdk/source/ti/drivers/net/imagecreator/bin/SLImageCreator";

    /**
     * Resolved against the working directory, one level up from it.
     */
    private static final Path TOOL = Path.of(System.getProperty("user.dir"), "../stubs/imagecreator/SLImageCreator");

    private IProject project;

    private Path sli;

    /** A project, its SDK of the version with the tool, its .sli and json files. */
    private void project(String version) throws Exception
    {
        // Because of ${ProjDirPath}, the SDK directory is the project's sdk folder, where the tool
        // is copied next.
        project = TestUtil.project("blinky", "imageCreatorEnabled", "true", SDK + "version", version,
                SDK + "installDir", "${ProjDirPath}/sdk");
        Path dir = project.getLocation().toFile().toPath();
        Files.copy(TOOL, Files.createDirectories(dir.resolve(BIN).getParent()).resolve("SLImageCreator"));
        // The .sli file is named after the project and lies under Debug/syscfg; the json file is
        // its sibling.
        sli = Files.createDirectories(dir.resolve("Debug/syscfg")).resolve("blinky.sli");
        Files.writeString(sli, "image");
        Files.writeString(sli.resolveSibling("ti_drivers_net_wifi_config.json"), "{}");
    }

    /** What the action's dialog shows once the tool has finished. */
    private static String output(Runnable action)
    {
        String[] text = new String[1];
        DialogAnswerer answerer = new DialogAnswerer("Loading .sli Image File", shell -> {
            Button done = DialogAnswerer.find(shell, Button.class, "Done");
            try
            {
                // Done becomes enabled once the tool has finished, so the text read next is
                // complete.
                TestUtil.waitFor(done::isEnabled);
                text[0] = DialogAnswerer.find(shell, Text.class, null).getText();
            }
            finally
            {
                // Pressing Done in finally closes the modal dialog even if the wait or lookup
                // throws, so action.run can return.
                DialogAnswerer.press(done);
            }
        });
        action.run();
        // False means no dialog with that title appeared.
        assertTrue(answerer.answered);
        return text[0];
    }

    @Test
    public void newSdkRunsTheSyscfgFormFromTheMenu() throws Exception
    {
        // This version gets the syscfg program form, with --json.
        project("4.20.0");
        try
        {
            String text = output(() -> TestUtil.select("Load SLI Image to Serial Flash"));
            assertTrue(text.contains("SLImageCreator syscfg program --file " + sli + " --json "), text);
            assertTrue(text.endsWith("\nImage programmed successfully\n\nCommand completed with exit value: 0\n"), text);
        }
        finally
        {
            TestUtil.delete(project);
        }
    }

    @Test
    public void oldSdkToolVariableAndMissingFiles() throws Exception
    {
        // This older version gets the image program form, with no json argument.
        project("4.10.00.07");
        try
        {
            Files.delete(project.getLocation().append(BIN).toFile().toPath());
            // With the tool deleted, the label reports that the tool was not found.
            assertEquals("Load SLI Image (tool not found)", new FlashSliFileAction().getText());
            // The project variable points the action at the tool.
            CTIProjectCoreUtils.getSettings(project).put("variable.ImageCreatorTool", TOOL.toString());
            // An empty image makes the tool exit with 1 and report the empty file.
            Files.writeString(sli, "");
            String text = output(new FlashSliFileAction()::run);
            assertTrue(text.contains("SLImageCreator image program --file " + sli + "\n"), text);
            assertTrue(text.endsWith("empty file: " + sli + "\n\nCommand completed with exit value: 1\n"), text);

            // Created while the file still exists; running it after the deletion reports that the
            // image cannot be found.
            FlashSliFileAction missing = new FlashSliFileAction();
            Files.delete(sli);
            assertEquals("ERROR: Cannot locate .sli image file.\n", output(missing::run));
            // An action created after the deletion is disabled and says the file was not found.
            FlashSliFileAction action = new FlashSliFileAction();
            assertEquals("Load SLI Image (file not found)", action.getText());
            assertFalse(action.isEnabled());
        }
        finally
        {
            TestUtil.delete(project);
        }
    }
}
