/*
 * Tests source lookup for a program whose sources moved after it was built. launchProgram
 * assembles and links a small program with debug info in a temporary folder, moves its build
 * folder, adds two util.s files under picked, and launches a configuration tied to a new project.
 * The thread it keeps is shared by both tests, and terminate undoes the setup. Before each action
 * that opens the native folder dialog, the test starts an xdotool script in its own process that
 * finds the dialog by title and types a folder or presses Escape. answered then checks the script
 * and waits for the dialog to close.
 */
package com.ti.ccstudio.debug.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.ti.ccstudio.debug.ui.tests.TestUtil.waitFor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ti.ccstudio.debug.internal.modules.CSourceEditorInitData;
import com.ti.ccstudio.debug.internal.ui.modules.CSourceEditorOpener;
import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.launch.LaunchConfigurationFactory;
import com.ti.ccstudio.debug.launch.LaunchValidationException;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.contexts.modules.FunctionElement;
import com.ti.ccstudio.debug.service.data.SymbolSourceFileInfo;
import com.ti.ccstudio.debug.sourcelookup.CCSDsfSourceLookupDirector;
import com.ti.ccstudio.project.core.internal.settings.CCSProjectSettings;

/**
 * Source lookup of a loaded program whose sources were moved: opening the source at an address, and picking
 * the source folder of a modules' element. The folder dialog is native: xdotool answers it.
 */
public class SourceLookupTest
{
    /**
     * The xdotool script finds the dialog by this exact title, so it must match the title of the
     * source folder dialog.
     */
    private static final String DIALOG = "Select source folder"; //$NON-NLS-1$
    /**
     * Set once in launchProgram, shared by both tests and released by terminate.
     */
    private static Path dir;
    private static IProject project;
    private static ILaunchConfiguration config;
    private static CCSLaunch launch;
    private static ThreadDMContext thread;

    private static Process start(String... command) throws IOException
    {
        // Every helper process runs in the temporary folder, so relative paths such as
        // build/main.s resolve there.
        return new ProcessBuilder(command).directory(dir.toFile()).inheritIO().start();
    }

    /**
     * Returns the exit code and turns checked failures into an unchecked exception, so it can run
     * inside waitFor lambdas.
     */
    private static int exit(String... command)
    {
        try
        {
            return start(command).waitFor();
        }
        catch (IOException | InterruptedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Answers the next folder dialog with a folder, or with "" by cancelling it; Delete drops what the dialog
     * completes the typed path with.
     */
    private static Process answerFolderDialog(String folder) throws Exception
    {
        // The script gets the title as $0 and the folder as $1; search --sync blocks until a
        // visible window with that name exists, and the pause comes before focusing. An empty
        // folder presses Escape; otherwise the path is typed and, after a short pause, Delete
        // removes any completion the dialog appended before Return accepts.
        return start("sh", "-c", "w=$(xdotool search --sync --limit 1 --onlyvisible --name \"$0\"); sleep 1; xdotool windowfocus --sync $w; " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + "if [ -z \"$1\" ]; then xdotool key Escape; else xdotool type \"$1\"; sleep 0.5; xdotool key Delete Return; fi", DIALOG, folder); //$NON-NLS-1$
    }

    /** Waits for the answer and for the dialog to go. */
    private static void answered(Process answer) throws Exception
    {
        // Since search --sync blocks until the dialog shows, a dialog that never opens makes this
        // 20-second wait fail.
        assertTrue(answer.waitFor(20, TimeUnit.SECONDS));
        assertEquals(0, answer.exitValue());
        // A non-zero exit from the search means no visible window with the title is left.
        waitFor(() -> exit("xdotool", "search", "--onlyvisible", "--name", DIALOG) != 0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    @BeforeAll
    public static void launchProgram() throws Exception
    {
        dir = Files.createTempDirectory("sources"); //$NON-NLS-1$
        Files.createDirectories(dir.resolve("build")); //$NON-NLS-1$
        // Built with -g, line info records build/main.s; main is on the fifth line (.text, .globl,
        // _start, nop, main).
        Files.writeString(dir.resolve("build/main.s"), ".text\n.globl _start\n_start: nop\nnop\nmain: nop\nnop\n"); //$NON-NLS-1$ //$NON-NLS-2$
        // Relative paths resolve in dir, giving dir/main.o and then dir/main.elf.
        assertEquals(0, exit("as", "-g", "-o", "main.o", "build/main.s")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        assertEquals(0, exit("ld", "-o", "main.elf", "main.o")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // the sources move away from where they were compiled
        Files.createDirectories(dir.resolve("picked/lib")); //$NON-NLS-1$
        // After the move the recorded build folder no longer exists, so main.s cannot be found
        // where the debug info says.
        Files.move(dir.resolve("build"), dir.resolve("moved")); //$NON-NLS-1$ //$NON-NLS-2$
        // Two files named util.s, one directly in picked and one in picked/lib, to check that a
        // path below a chosen folder is kept.
        Files.writeString(dir.resolve("picked/util.s"), "nop\n"); //$NON-NLS-1$ //$NON-NLS-2$
        Files.writeString(dir.resolve("picked/lib/util.s"), "nop\n"); //$NON-NLS-1$ //$NON-NLS-2$
        project = ResourcesPlugin.getWorkspace().getRoot().getProject("sources"); //$NON-NLS-1$
        project.create(null);
        project.open(null);
        Files.writeString(dir.resolve("board.ccxml"), String.format(SessionLaunchTest.CCXML, "")); //$NON-NLS-1$ //$NON-NLS-2$
        ILaunchConfigurationWorkingCopy wc = LaunchConfigurationFactory.INSTANCE.getLaunchConfiguration("sources", //$NON-NLS-1$
                new org.eclipse.core.runtime.Path(dir.resolve("board.ccxml").toString()), true, new LaunchValidationException[1])[0].getWorkingCopy(); //$NON-NLS-1$
        // Only CPU1 gets the ELF, and the configuration names the project whose source lookup path
        // the first test sets.
        wc.setAttribute(CCSLaunchConfig.ATTR_PROGRAM_FILES, Map.of("XDS110/Board/CPU1", dir.resolve("main.elf").toString())); //$NON-NLS-1$ //$NON-NLS-2$
        wc.setAttribute(CCSLaunchConfig.ATTR_PROJECT, project.getName());
        config = wc.doSave();
        launch = (CCSLaunch) config.launch(ILaunchManager.DEBUG_MODE, null);
        // Waits until CPU1's module is loaded before keeping its thread for the tests.
        waitFor(() -> launch.getApplicationDMContext().getThreads()[0].getModulesDMContext().getModuleContexts().length == 1);
        thread = launch.getApplicationDMContext().getThreads()[0];
    }

    @AfterAll
    public static void terminate() throws Exception
    {
        launch.terminate();
        config.delete();
        project.delete(true, null);
    }

    @Test
    public void openingTheSourceOfAnAddressAsksForTheFolderOfAMovedFile() throws Exception
    {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        long main = thread.getTask().getExpressionEvaluator().evaluate("main"); //$NON-NLS-1$
        // The script must already be running, since open waits in the native dialog until it is
        // answered.
        Process answer = answerFolderDialog(dir.resolve("moved").toString()); //$NON-NLS-1$
        IEditorPart editor = (IEditorPart) new CSourceEditorOpener().open(window, new CSourceEditorInitData(thread, main));
        answered(answer);
        // Choosing the moved folder resolves main.s there.
        assertEquals(dir.resolve("moved/main.s").toUri(), ((IURIEditorInput) editor.getEditorInput()).getURI()); //$NON-NLS-1$
        assertEquals(4, ((ITextSelection) ((ITextEditor) editor).getSelectionProvider().getSelection()).getStartLine());
        window.getActivePage().closeAllEditors(false);

        // a file of the project's source lookup path opens without a question
        Files.createDirectories(project.getLocation().append("src").toFile().toPath()); //$NON-NLS-1$
        Files.writeString(project.getLocation().append("src/other.s").toFile().toPath(), "nop\n"); //$NON-NLS-1$ //$NON-NLS-2$
        // One lookup entry does not exist; the other is the project's src folder written with the
        // ProjDirPath variable, which holds other.s.
        CCSProjectSettings.INSTANCE.setSourceLookupPath(project, Set.of(IPath.fromOSString("nowhere"), IPath.fromOSString("${ProjDirPath}/src"))); //$NON-NLS-1$ //$NON-NLS-2$
        answer = answerFolderDialog(""); // cancels a question that should not come //$NON-NLS-1$
        editor = (IEditorPart) new CSourceEditorOpener().open(window, new CSourceEditorInitData(thread, null, "/elsewhere", "other.s")); //$NON-NLS-1$ //$NON-NLS-2$
        // With no dialog the script would wait in its search, so it is destroyed instead of
        // awaited.
        answer.destroy();
        assertEquals("other.s", editor.getEditorInput().getName()); //$NON-NLS-1$
        window.getActivePage().closeAllEditors(false);
    }

    @Test
    public void locatingTheFolderOfAFunctionMakesItsFilesResolve() throws Exception
    {
        // The director resolves source file infos to files, and the command's effect is checked
        // through it.
        CCSDsfSourceLookupDirector director = thread.getSourceLookupDMContext().getDirector();
        String build = dir.resolve("build").toString(); //$NON-NLS-1$
        String elf = dir.resolve("main.elf").toString(); //$NON-NLS-1$
        // Both infos name the vanished build folder, one for util.s and one for lib/util.s.
        SymbolSourceFileInfo util = SymbolSourceFileInfo.createSymbolSourceFileInfo(elf, thread.getId(), build, "util.s"); //$NON-NLS-1$
        SymbolSourceFileInfo libUtil = SymbolSourceFileInfo.createSymbolSourceFileInfo(elf, thread.getId(), build, "lib/util.s"); //$NON-NLS-1$
        // The function carries only util.s; libUtil is never passed to the command.
        FunctionElement function = new FunctionElement(thread.getModulesDMContext().getModuleContexts()[0], util);
        // Minimal view-model element standing in for a selected function in a view; it offers no
        // adapters.
        IDMVMContext element = new IDMVMContext() {
            @Override
            public IDMContext getDMContext()
            {
                return function;
            }

            @Override
            public <T> T getAdapter(Class<T> adapter)
            {
                return null;
            }
        };
        IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
        ParameterizedCommand command = ParameterizedCommand.generateCommand(
                PlatformUI.getWorkbench().getService(ICommandService.class).getCommand("com.ti.ccstudio.debug.ui.commands.locateFile"), null); //$NON-NLS-1$
        // A snapshot of the current handler context, with the element as current selection, so the
        // handler acts on the function.
        IEvaluationContext context = handlers.createContextSnapshot(false);
        context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(element));

        Process answer = answerFolderDialog(""); //$NON-NLS-1$
        handlers.executeCommandInContext(command, null, context);
        answered(answer);
        // Cancelling leaves util.s unresolved: the director returns a File that is not an existing
        // file.
        assertFalse(((File) director.getSourceElement(util)).isFile());

        answer = answerFolderDialog(dir.resolve("picked").toString()); //$NON-NLS-1$
        handlers.executeCommandInContext(command, null, context);
        answered(answer);
        // Picking the folder maps util.s onto picked/util.s.
        assertEquals(dir.resolve("picked/util.s").toFile(), director.getSourceElement(util)); //$NON-NLS-1$
        // a file compiled below the same folder is found at the same place below the chosen one
        assertEquals(dir.resolve("picked/lib/util.s").toFile(), director.getSourceElement(libUtil)); //$NON-NLS-1$
    }
}
