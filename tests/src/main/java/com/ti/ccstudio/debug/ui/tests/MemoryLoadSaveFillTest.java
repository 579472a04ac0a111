/*
 * Tests memory load, save and fill through their dialogs, plus expression evaluation, against one
 * debug session that all tests share. Before any test, launch assembles a small program with as
 * and ld, writes a target configuration, saves a launch configuration that maps the CPU to the
 * program, launches it and waits until the active thread has loaded one module; terminate ends the
 * session after all tests. Each test seeds memory, arranges a dialog reply with answer, calls a
 * TIMemoryUIUtil entry point, and then polls memory or files with waitFor. The tests use separate
 * address ranges, so they do not overwrite each other's data.
 */
package com.ti.ccstudio.debug.ui.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.launch.LaunchConfigurationFactory;
import com.ti.ccstudio.debug.launch.LaunchValidationException;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.launch.CCSLauncher;
import com.ti.ccstudio.debug.ui.memoryView.TIMemoryUIUtil;
import com.ti.debug.engine.MemoryPage;

import org.eclipse.cdt.dsf.datamodel.DMContexts;

/**
 * Loading, saving and filling target memory through the memory view's wizard and dialog, and evaluating
 * expressions on the target, with a session running.
 */
public class MemoryLoadSaveFillTest
{
    /**
     * Temporary directory for the program and for the files loaded and saved.
     */
    private static Path dir;
    private static ILaunchConfiguration config;
    /**
     * The first CPU's thread and page 0 of its task's memory, read and written by every test.
     */
    private static ThreadDMContext thread;
    private static MemoryPage memory;

    @BeforeAll
    static void launch() throws Exception
    {
        dir = Files.createTempDirectory("memory"); //$NON-NLS-1$
        String elf = dir.resolve("main.elf").toString(); //$NON-NLS-1$
        // Defines _start with one byte of code and a data symbol table holding two longs; table is
        // used by the expression test.
        Files.writeString(dir.resolve("main.s"), ".globl _start\n.globl table\n.text\n_start: .byte 1\n.data\ntable: .long 1,2\n"); //$NON-NLS-1$ //$NON-NLS-2$
        SessionLaunchTest.run("as", "-o", dir.resolve("main.o").toString(), dir.resolve("main.s").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        SessionLaunchTest.run("ld", "-o", elf, dir.resolve("main.o").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        Path ccxml = dir.resolve("memory.ccxml"); //$NON-NLS-1$
        Files.writeString(ccxml, String.format(SessionLaunchTest.CCXML, "")); //$NON-NLS-1$
        // Passing true creates the configuration; the first one returned gets the program for the
        // CPU path.
        ILaunchConfigurationWorkingCopy wc = LaunchConfigurationFactory.INSTANCE.getLaunchConfiguration("memory", //$NON-NLS-1$
                new org.eclipse.core.runtime.Path(ccxml.toString()), true, new LaunchValidationException[1])[0].getWorkingCopy();
        wc.setAttribute(CCSLaunchConfig.ATTR_PROGRAM_FILES, Map.of("XDS110/Board/CPU1", elf)); //$NON-NLS-1$
        config = wc.doSave();
        CCSLauncher.launch(CCSLauncher.getTargetConfigurationFile(ccxml.toString()));
        // the first CPU is the active debug context and has the program
        TestUtil.waitFor(() -> (thread = DebugUIUtils.getActiveDebugThreadDMContext()) != null
                && thread.getModulesDMContext().getModuleContexts().length == 1);
        memory = thread.getTask().getMemoryPage(0);
    }

    @AfterAll
    static void terminate() throws Exception
    {
        // The launch is reached through the thread's application context.
        CCSLaunch launch = DMContexts.getAncestorOfType(thread, ApplicationDMContext.class).getLaunch();
        launch.terminate();
        // Waits so the session has fully ended before the configuration is deleted.
        TestUtil.waitFor(launch::isTerminated);
        config.delete();
    }

    /**
     * Walks the tree depth first, adding each matching control before its children, so the result
     * follows layout order; unlike DialogAnswerer.find, it returns all matches and does not check
     * text.
     */
    static <T extends Control> List<T> all(Composite parent, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren())
        {
            if (type.isInstance(child))
            {
                found.add(type.cast(child));
            }
            if (child instanceof Composite)
            {
                found.addAll(all((Composite) child, type));
            }
        }
        return found;
    }

    /** Answers the dialog: picks the first combo's item, fills the editable fields in order, presses the button. */
    private static void answer(String title, String item, String button, Consumer<Shell> then, String... fields)
    {
        // Selecting the combo item alone fires no event, so notifying Selection lets the dialog
        // react as it would to a user choice.
        new DialogAnswerer(title, shell -> {
            if (item != null)
            {
                Combo combo = all(shell, Combo.class).get(0);
                combo.select(combo.indexOf(item));
                combo.notifyListeners(SWT.Selection, new Event());
            }
            // Only editable fields count, so fields[i] goes to the i-th editable text in tree
            // order.
            List<Text> texts = all(shell, Text.class).stream().filter(Text::getEditable).toList();
            for (int i = 0; i < fields.length; i++)
            {
                texts.get(i).setText(fields[i]);
            }
            DialogAnswerer.press(DialogAnswerer.find(shell, Button.class, button));
            // then runs after the press, so it can answer a follow-up dialog or read an error from
            // a dialog that stayed open.
            then.accept(shell);
        });
    }

    /**
     * Gives "" while the file is missing or unreadable, so waitFor keeps polling instead of
     * failing.
     */
    private static String read(Path file)
    {
        try
        {
            return Files.readString(file);
        }
        catch (IOException e)
        {
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * Takes ints so literals like 0xaa need no casts; (byte) 0xaa is -86, which is what
     * memory.read returns.
     */
    private static void waitForMemory(long address, int... bytes)
    {
        byte[] expected = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
        {
            expected[i] = (byte) bytes[i];
        }
        TestUtil.waitFor(() -> Arrays.equals(expected, memory.read(address, bytes.length)));
    }

    @Test
    public void saveWritesTheTargetBytesAsTiDataAndIntelHex() throws Exception
    {
        byte[] bytes = new byte[0x40];
        StringBuilder values = new StringBuilder("1651 1 3000 0 10\n"); //$NON-NLS-1$
        for (int i = 0; i < bytes.length; i++)
        {
            // Bytes are truncated to 8 bits, e.g. i = 0 gives 0x81 and i = 1 gives 0x88.
            bytes[i] = (byte) (i * 7 + 0x81);
        }
        for (int i = 0; i < bytes.length; i += 4)
        {
            // One word per line, highest byte first; bytes 0x81, 0x88, 0x8F, 0x96 give
            // "0x968F8881". The byte variant of %X prints negative bytes as two unsigned digits.
            values.append(String.format("0x%02X%02X%02X%02X\n", bytes[i + 3], bytes[i + 2], bytes[i + 1], bytes[i])); //$NON-NLS-1$
        }
        memory.write(0x3000, bytes);
        // The relative name "saved.dat" ends up in the workspace root, and the confirmation
        // message is checked for this full path.
        Path dat = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("saved.dat").toFile().toPath(); //$NON-NLS-1$
        String[] told = { "" }; //$NON-NLS-1$
        answer("Save Memory", "TI Data", IDialogConstants.FINISH_LABEL, //$NON-NLS-1$ //$NON-NLS-2$
                wizard -> new DialogAnswerer("Save Memory", info -> { //$NON-NLS-1$
                    all(info, Label.class).forEach(label -> told[0] += label.getText());
                    DialogAnswerer.press(DialogAnswerer.find(info, Button.class, IDialogConstants.OK_LABEL));
                }), "saved.dat", "0x3000", "0x40"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        TIMemoryUIUtil.saveMemory();
        assertTrue(told[0].contains(dat.toString()), told[0]);
        // The file must equal the header line plus sixteen word lines exactly.
        TestUtil.waitFor(() -> values.toString().equals(read(dat)));

        Path hex = dir.resolve("saved.hex"); //$NON-NLS-1$
        answer("Save Memory", "Intel Hex", IDialogConstants.FINISH_LABEL, s -> {}, hex.toString(), "0x3000", "0x40"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        TIMemoryUIUtil.saveMemory();
        // The file is complete once its last line is the hex end-of-file record.
        TestUtil.waitFor(() -> read(hex).endsWith(":00000001FF\n")); //$NON-NLS-1$
        Path bin = dir.resolve("saved.bin"); //$NON-NLS-1$
        // objcopy turns the hex back into raw bytes starting at the lowest address, so the result
        // must equal the 0x40 bytes written.
        SessionLaunchTest.run("objcopy", "-I", "ihex", "-O", "binary", hex.toString(), bin.toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        assertArrayEquals(bytes, Files.readAllBytes(bin));
        dat.toFile().delete();
    }

    @Test
    public void loadPutsTiDataBinaryAndProgramFilesIntoMemory() throws Exception
    {
        // the wizard's address wins over the header's, and no more than the length is loaded
        Path dat = dir.resolve("in.dat"); //$NON-NLS-1$
        // Each word is stored low byte first, e.g. 0x44332211 loads as 11 22 33 44; the length
        // field gives 10 bytes, so of the 12 bytes in the file the last two are not loaded.
        Files.writeString(dat, "1651 1 3000 0 3\n0x44332211\n0x88776655\n0xCCBBAA99\n"); //$NON-NLS-1$
        // Seeds 12 bytes so the two bytes past the length stay 0x5a.
        memory.write(0x4000, new byte[] { 0x5a, 0x5a, 0x5a, 0x5a, 0x5a, 0x5a, 0x5a, 0x5a, 0x5a, 0x5a, 0x5a, 0x5a });
        answer("Load Memory", "TI Data", IDialogConstants.FINISH_LABEL, s -> {}, dat.toString(), "0x4000", "10"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        TIMemoryUIUtil.loadMemory();
        waitForMemory(0x4000, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88, 0x99, 0xaa, 0x5a, 0x5a);

        Path bin = dir.resolve("in.bin"); //$NON-NLS-1$
        Files.write(bin, new byte[] { 1, 2, 3 });
        // A binary load needs only the file and the address; the three bytes land at 0x5000.
        answer("Load Memory", "Binary", IDialogConstants.FINISH_LABEL, s -> {}, bin.toString(), "0x5000"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        TIMemoryUIUtil.loadMemory();
        waitForMemory(0x5000, 1, 2, 3);

        // a program file loads where it says
        Path hex = dir.resolve("in.hex"); //$NON-NLS-1$
        // The bytes are moved to 0x20006000, and the hex load below needs only the file name
        // because the address comes from the file.
        SessionLaunchTest.run("objcopy", "-I", "binary", "-O", "ihex", "--change-addresses", "0x20006000", bin.toString(), hex.toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
        answer("Load Memory", "Hex (Intel, TI-TXT)", IDialogConstants.FINISH_LABEL, s -> {}, hex.toString()); //$NON-NLS-1$ //$NON-NLS-2$
        TIMemoryUIUtil.loadMemory();
        waitForMemory(0x20006000, 1, 2, 3);
    }

    @Test
    public void fillRepeatsThePatternOverExactlyTheRangeAndRefusesABlankAddress()
    {
        // Eight guard bytes from 0x6fff to 0x7006.
        memory.write(0x6fff, new byte[] { 0x5a, 0x5a, 0x5a, 0x5a, 0x5a, 0x5a, 0x5a, 0x5a });
        String[] error = new String[1];
        // The fields are start address, length and pattern; the blank address keeps the dialog
        // open, and then reads the error, sets 0x7000 and presses OK again.
        answer("Fill Memory", null, IDialogConstants.OK_LABEL, shell -> { //$NON-NLS-1$
            error[0] = ((TitleAreaDialog) shell.getData()).getErrorMessage();
            all(shell, Text.class).stream().filter(Text::getEditable).findFirst().get().setText("0x7000"); //$NON-NLS-1$
            DialogAnswerer.press(DialogAnswerer.find(shell, Button.class, IDialogConstants.OK_LABEL));
        }, " ", "6", "0x11223344"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        TIMemoryUIUtil.fillMemory();
        assertTrue(error[0].startsWith("Start address"), error[0]); //$NON-NLS-1$
        // The pattern is written low byte first and cut at 6 bytes: 0x7000 to 0x7005 get 44 33 22
        // 11 44 33, while 0x6fff and 0x7006 keep 0x5a.
        waitForMemory(0x6fff, 0x5a, 0x44, 0x33, 0x22, 0x11, 0x44, 0x33, 0x5a);
    }

    @Test
    public void expressionsAreEvaluatedOnTheTargetAndErrorsNameTheExpression() throws Exception
    {
        long table = thread.getTask().getSymbolManager().getSymbolAddress("table"); //$NON-NLS-1$
        assertEquals(BigInteger.valueOf(table + 4), TIMemoryUIUtil.syncEvaluateExpressionToBigInteger("table + 4", thread)); //$NON-NLS-1$
        // The result is read as an unsigned 64-bit value, so -1 becomes 2^64 - 1.
        assertEquals(BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE), TIMemoryUIUtil.syncEvaluateExpressionToBigInteger("-1", thread)); //$NON-NLS-1$
        // With no thread, the result is null rather than an exception.
        assertNull(TIMemoryUIUtil.syncEvaluateExpressionToBigInteger("table", null)); //$NON-NLS-1$
        try
        {
            TIMemoryUIUtil.syncEvaluateExpressionToBigInteger("table + nosuch", thread); //$NON-NLS-1$
            fail();
        }
        catch (RuntimeException e)
        {
            assertTrue(e.getMessage().startsWith("table + nosuch cannot be evaluated."), e.getMessage()); //$NON-NLS-1$
        }

        // an address field that can't be evaluated keeps the wizard open, naming the expression
        String[] error = new String[1];
        // With the address "nosuch", Finish leaves the wizard open; the callback reads the page
        // error and cancels.
        answer("Save Memory", "Binary", IDialogConstants.FINISH_LABEL, shell -> { //$NON-NLS-1$ //$NON-NLS-2$
            error[0] = ((WizardDialog) shell.getData()).getCurrentPage().getErrorMessage();
            DialogAnswerer.press(DialogAnswerer.find(shell, Button.class, IDialogConstants.CANCEL_LABEL));
        }, dir.resolve("x.bin").toString(), "nosuch", "4"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        TIMemoryUIUtil.saveMemory();
        assertTrue(error[0].startsWith("nosuch cannot be evaluated."), error[0]); //$NON-NLS-1$
        // The cancelled save writes no file.
        assertTrue(Files.notExists(dir.resolve("x.bin"))); //$NON-NLS-1$
    }
}
