/*
 * Drives the Memory Browser against one live debug session that is shared by every test in the
 * class. The session is launched once from a temporary target configuration, and the static
 * thread, browser and configuration path are used by all helpers. Tests run in method-name order.
 * That matters because the last one, theExpressionAndFormatOutliveTheSession, ends the session and
 * starts it again, so the cleanup still finds a live launch to terminate. Helpers write bytes to
 * target memory at 0x1000 and read the rendered text back from the same address.
 */
package com.ti.ccstudio.debug.ui.tests;

import static com.ti.ccstudio.debug.ui.tests.MemoryLoadSaveFillTest.all;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser;
import org.eclipse.cdt.debug.ui.memory.traditional.Rendering;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.launch.CCSLauncher;
import com.ti.ccstudio.debug.ui.memoryView.MemoryViewManager;
import com.ti.ccstudio.debug.ui.memoryView.rendering.MemoryRendering;

/**
 * The memory rendering in the Memory Browser, with a session running.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
public class MemoryRenderingTest
{
    /**
     * Written once before all tests and passed to every launch, including the relaunch in the last
     * test.
     */
    static Path ccxml;
    /**
     * Reassigned by start() each time a session comes up, so after a relaunch it refers to the new
     * session's thread.
     */
    static ThreadDMContext thread;
    static MemoryBrowser browser;

    @BeforeAll
    static void open() throws Exception
    {
        ccxml = Files.createTempDirectory("rendering").resolve("rendering.ccxml");
        Files.writeString(ccxml, String.format(SessionLaunchTest.CCXML, ""));
        browser = (MemoryBrowser) TestUtil.page().showView(MemoryBrowser.ID);
        start();
    }

    @AfterAll
    static void close() throws Exception
    {
        TestUtil.page().hideView(browser);
        end();
        // The launch configuration is deleted only after the launch has terminated, so a later run
        // starts from a fresh configuration.
        launch().getLaunchConfiguration().delete();
    }

    static void start()
    {
        CCSLauncher.launch(CCSLauncher.getTargetConfigurationFile(ccxml.toString()));
        // The condition assigns thread as a side effect, and it holds only once a debug thread is
        // active and its DSF session is running.
        TestUtil.waitFor(() -> (thread = DebugUIUtils.getActiveDebugThreadDMContext()) != null
                && DsfSession.isSessionActive(thread.getSessionId()));
    }

    static CCSLaunch launch()
    {
        // The launch is found through the thread's application context, so it follows whichever
        // session start() last brought up.
        return DMContexts.getAncestorOfType(thread, ApplicationDMContext.class).getLaunch();
    }

    static void end()
    {
        CCSLaunch launch = launch();
        launch.terminate();
        TestUtil.waitFor(launch::isTerminated);
    }

    static MemoryRendering go(String expression)
    {
        browser.performGo(true, expression, null);
        // The cast assumes that Go leaves a MemoryRendering active in the browser.
        return (MemoryRendering) browser.getActiveRendering();
    }

    static String text(MemoryRendering r)
    {
        // Reads the column at address 0x1000, where poke writes. The text is trimmed because
        // column text may be padded.
        return ((Rendering) r.getRenderingControl()).getColumnText(BigInteger.valueOf(0x1000)).trim();
    }

    static Combo combo(MemoryRendering r)
    {
        return all((Composite) r.getControl(), Combo.class).get(0);
    }

    static void choose(MemoryRendering r, String format)
    {
        // A programmatic select in SWT sends no Selection event, so the event is sent by hand to
        // make the rendering switch format.
        combo(r).select(combo(r).indexOf(format));
        combo(r).notifyListeners(SWT.Selection, new Event());
    }

    static void pump(long ms)
    {
        long end = System.currentTimeMillis() + ms;
        // Waits a fixed time through TestUtil.waitFor instead of sleeping, with the condition
        // based only on elapsed time.
        TestUtil.waitFor(() -> System.currentTimeMillis() > end);
    }

    static void interval(int ms)
    {
        // The test changes the plugin preference directly. The refresh-interval test shows that
        // the memory servers pick up the change.
        CCSDebugUIPlugin.getDefault().getPreferenceStore().setValue("CONTINUE_REFRESH_INTERVAL", ms);
    }

    static void poke(int value)
    {
        // Writes four bytes at 0x1000: the given value, then 0x22, 0x33 and 0x44.
        thread.getTask().getMemoryPage(0).write(0x1000, new byte[] { (byte) value, 0x22, 0x33, 0x44 });
    }

    @Test
    public void goShowsMemoryInTheFormatWithCachesLockRefreshAndColours()
    {
        poke('A');
        // Two Go requests give two renderings with different unique IDs. The second expression
        // resolves to the same address, 0x1000.
        MemoryRendering first = go("0x1000"), r = go("0x800 + 0x800");
        assertNotEquals(first.getUniqueID(), r.getUniqueID());
        assertEquals("0x800 + 0x800 : 0x1000 <" + r.getUniqueID() + ">", ((CTabFolder) r.getControl().getParent()).getSelection().getText());
        // The bytes 0x41 0x22 0x33 0x44 at 0x1000, read as one little-endian 32-bit word, give
        // 44332241.
        assertEquals("44332241", text(r));
        choose(r, "Character");
        assertEquals("A", text(r));

        // the levels are on the bar; unchecked, L1D is bypassed
        Composite bar = (Composite) r.getControl();
        assertTrue(all(bar, Label.class).stream().anyMatch(l -> "L2".equals(l.getText())));
        Button l1d = DialogAnswerer.find(bar, Button.class, "L1D");
        assertTrue(l1d.getSelection());
        // Unchecking L1D should make the first page handler resolve address 0 to the L2 level.
        DialogAnswerer.press(l1d);
        assertEquals(EnumMemoryLevelIndex.L2, r.getMemoryServer().getMemoryPageHandlerList().get(0).getMemoryHierarchy()
                .getMemoryLevel(BigInteger.ZERO, r.getMemoryServerConfigOptions()).getMemoryLevelIndex());

        // locked, continuous refresh reads nothing; unlocked, it shows each change
        interval(100);
        r.setLocked(true);
        r.setContinuousRefresh(true);
        // The rendering is locked before refreshing starts. A change made after a few 100 ms
        // intervals must still show the old 'A'.
        pump(300);
        poke('B');
        pump(400);
        assertEquals("A", text(r));
        r.setLocked(false);
        poke('C');
        // Once the rendering is unlocked, continuous refresh alone must bring the new byte into
        // the view, without another Go.
        TestUtil.waitFor(() -> "C".equals(text(r)));
        r.setContinuousRefresh(false);

        var colors = JFaceResources.getColorRegistry();
        String id = "com.ti.ccstudio.memory.ui.view.rendering.colorBackground";
        RGB old = colors.getRGB(id);
        // Putting a new RGB under the rendering's colour key must change the control background at
        // once. The old value is put back so later tests keep the usual colour.
        colors.put(id, new RGB(1, 2, 3));
        assertEquals(new RGB(1, 2, 3), r.getRenderingControl().getBackground().getRGB());
        colors.put(id, old);
    }

    @Test
    public void menuOpensTheMemoryDialogsUnlessLocked()
    {
        MemoryRendering r = go("0x1000");
        choose(r, "32-Bit TI Floating Point");
        Menu menu = r.getRenderingControl().getMenu();
        menu.notifyListeners(SWT.Show, new Event());
        List<String> items = Arrays.stream(menu.getItems()).map(MenuItem::getText).toList();
        assertTrue(items.containsAll(List.of("Configure...", "CPU Memory View", "Physical Memory View", "Show Cache Coloring",
                "Use IEEE Float", "Tiler Display")), items.toString());
        for (String title : new String[] { "Load Memory", "Save Memory", "Fill Memory" })
        {
            DialogAnswerer answerer = new DialogAnswerer(title, s -> s.close());
            menu.getItems()[items.indexOf(title + "...")].notifyListeners(SWT.Selection, new Event());
            assertTrue(answerer.answered, title);
        }
        r.setLocked(true);
        menu.notifyListeners(SWT.Show, new Event());
        assertFalse(menu.getItems()[items.indexOf("Fill Memory...")].getEnabled());
    }

    @Test
    public void refreshIntervalReachesTheServersInUse()
    {
        // Gets the first thread's server before the preference changes, so the loop checks a
        // server that is already in use.
        thread.getMemoryDMContext().getMemoryServer();
        for (int i : new int[] { 500, 50 })
        {
            interval(i);
            // Values under 100 come out as 1000. For example, 500 stays 500, while 50 gives 1000.
            assertEquals(i < 100 ? 1000 : i, thread.getMemoryDMContext().getMemoryServer().getContinuousRefreshInterval());
        }
        interval(300);
        // The second thread of the same application must receive the interval too, not only the
        // first.
        ThreadDMContext cpu2 = launch().getApplicationDMContext().getThreads()[1];
        assertEquals(300, cpu2.getMemoryDMContext().getMemoryServer().getContinuousRefreshInterval());
        // Sets the interval back to 1000 for the tests that follow.
        interval(1000);
    }

    @Test
    public void theExpressionAndFormatOutliveTheSession() throws Exception
    {
        MemoryRendering r = go("0x2000");
        choose(r, "32-Bit Signed Int");
        // Ends the session while the rendering still shows 0x2000 in the signed format.
        end();
        // with no thread, a plain rendering; it goes away cleanly
        MemoryRendering plain = new MemoryRendering(r.getRenderingId());
        plain.init(browser, r.getMemoryBlock());
        plain.dispose();
        // The memory space and expression of the ended session stay recorded for the browser and
        // the old thread.
        assertArrayEquals(new String[] { "Program", "0x2000" }, MemoryViewManager.INSTANCE.getPageExpr(MemoryBrowser.ID, thread));
        // the display formats of older launch configurations are read too
        ILaunchConfigurationWorkingCopy wc = launch().getLaunchConfiguration().getWorkingCopy();
        // Keys in the older format join the thread's display name, a separator and the rendering
        // index. Index 1 here maps to Character.
        wc.setAttribute("com.ti.ccstudio.debug.ui.displayFormats", Map.of(thread.getDisplayName() + "@##separator##@1", "Character"));
        wc.doSave();
        assertEquals("Character", MemoryViewManager.INSTANCE.getDefaultDisplayFormat(MemoryBrowser.ID, thread, 1));
        // Relaunching reassigns thread, so the class cleanup can end this new session.
        start();
        // After the relaunch, the same expression brings back the format chosen before the session
        // ended.
        assertEquals("32-Bit Signed Int", combo(go("0x2000")).getText());
    }
}
