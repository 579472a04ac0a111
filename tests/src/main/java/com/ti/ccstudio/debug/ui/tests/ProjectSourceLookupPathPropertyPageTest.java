/*
 * Opens a project's source lookup path property page without blocking, then works it through its
 * buttons. It adds, moves, edits and removes folder entries, checks the warning for folders that
 * do not exist, and confirms what the project settings store. The dialog and tree fields hold the
 * page currently open and are replaced by each call to open. Folder dialogs are answered by a
 * DialogAnswerer that types the path and presses OK.
 */
package com.ti.ccstudio.debug.ui.tests;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

import com.ti.ccstudio.project.core.internal.settings.CCSProjectSettings;

/**
 * The source lookup path property page of a project.
 */
public class ProjectSourceLookupPathPropertyPageTest
{
    /**
     * The dialog currently open. The finally block closes the last one opened.
     */
    private PreferenceDialog dialog;

    private Tree tree;

    /** Opens the page; returns its entries. */
    private List<String> open(IProject project)
    {
        dialog = PreferencesUtil.createPropertyDialogOn(null, project, "com.ti.ccstudio.debug.ui.projectSourceLookupPath",
                null, null);
        // Without blocking, open returns at once, so the test can drive the page from the same
        // thread.
        dialog.setBlockOnOpen(false);
        dialog.open();
        // The page's first tree holds the lookup entries.
        tree = DialogAnswerer.find((Composite) ((IPreferencePage) dialog.getSelectedPage()).getControl(), Tree.class, null);
        return entries();
    }

    private List<String> entries()
    {
        return Arrays.stream(tree.getItems()).map(item -> item.getText()).toList();
    }

    /** Presses a button; answers the folder dialog of Add and Edit with the path. */
    private void press(String button, String path)
    {
        DialogAnswerer answerer = new DialogAnswerer("Folder", shell -> {
            DialogAnswerer.find(shell, Text.class, null).setText(path);
            DialogAnswerer.press(DialogAnswerer.find(shell, Button.class, "OK"));
        });
        DialogAnswerer.press(DialogAnswerer.find(dialog.getShell(), Button.class, button));
        // Only Add and Edit may open the folder dialog. A press with a null path must not open
        // one, so the answerer stays unused.
        assertEquals(path != null, answerer.answered);
    }

    private String tip(int entry)
    {
        Event move = new Event();
        // The point lies 2 pixels inside the item's top-left corner, so a hit test lands on that
        // item.
        move.x = tree.getItem(entry).getBounds().x + 2;
        move.y = tree.getItem(entry).getBounds().y + 2;
        // Waits until the tree can hit-test an item at that point before the move is sent.
        TestUtil.waitFor(() -> tree.getItem(new Point(move.x, move.y)) != null);
        tree.notifyListeners(SWT.MouseMove, move);
        return tree.getToolTipText();
    }

    @Test
    public void editsStoresAndWarnsOfMissingFolders() throws Exception
    {
        IProject project = TestUtil.project("lookup");
        project.getFolder("src").create(true, true, null);
        // A variable path is shown with its resolved location in brackets.
        String src = "${PROJECT_LOC}/src  [" + project.getLocation() + "/src]";
        try
        {
            open(project);
            press("&Add...", "${PROJECT_LOC}/src");
            press("&Add...", "/missing");
            press("&Add...", "/gone");
            // Each new entry goes to the top of the list, so the three adds appear in reverse
            // order.
            assertEquals(List.of("/gone", "/missing", src), entries());
            assertNotSame(tree.getItem(1).getImage(), tree.getItem(2).getImage());
            // Entry 1 is the missing folder and gets the warning tip. Entry 2, the existing src
            // folder, has no tip.
            assertEquals("The path does not resolve to an existing folder.", tip(1));
            assertNull(tip(2));

            press("&Down", null); // moves /gone, the entry added last
            press("&Down", null);
            press("&Up", null);
            press("&Edit...", "/other");
            press("&Down", null); // the last entry edited into the first collapses; /other comes back
            press("&Edit...", "/missing");
            press("&Add...", "/other");
            assertEquals(List.of("/missing", "/other", src), entries());
            press("&Remove", null);
            press("Apply and Close", null);

            // Reopening reads back what Apply and Close stored, so the Remove took /other.
            assertEquals(List.of("/missing", src), open(project));
            // The stored set resolves ${PROJECT_LOC} to the project's src folder.
            assertEquals(Set.of(new Path("/missing"), project.getLocation().append("src")),
                    CCSProjectSettings.INSTANCE.getSourceLookupPath(project, true));
            press("Restore &Defaults", null);
            press("Apply and Close", null);
            // Restore Defaults leaves the project with no lookup entries.
            assertEquals(List.of(), open(project));
        }
        finally
        {
            // Closes the dialog and deletes the project even when an assertion fails.
            dialog.close();
            TestUtil.delete(project);
        }
    }
}
