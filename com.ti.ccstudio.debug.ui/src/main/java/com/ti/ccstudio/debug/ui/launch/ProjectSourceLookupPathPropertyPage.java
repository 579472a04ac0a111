/*
 * Edits a project's ordered source lookup path in a property page and saves it to
 * CCSProjectSettings on OK. setElement loads the entries into sourceLookupPath, a LinkedHashSet
 * that keeps entry order and drops duplicates; the tree viewer lists that set. The add, edit,
 * remove and move handlers rebuild the set from a temporary list, refresh the viewer and call
 * updateEnablement. updateEnablement recomputes selectedPath and selectedPathIndex from the viewer
 * selection and enables the buttons. Each entry is shown as typed, with its macro-expanded
 * directory appended when that directory exists, or with a warning icon and tooltip when it does
 * not.
 */
package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.project.core.internal.settings.CCSProjectSettings;
import com.ti.ccstudio.project.ui.internal.ProjectUIImages;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.properties.XSelectPathInputDialog;
import com.ti.common.core.XTIPath;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.common.ui.internal.CommonUIMessages;
import com.ti.common.ui.util.CommonUIUtil;

import java.text.MessageFormat;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.internal.macros.DefaultMacroContextInfo;
import org.eclipse.cdt.utils.cdtvariables.IVariableContextInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Property page for a project's source lookup path.
 *
 */
public class ProjectSourceLookupPathPropertyPage extends PropertyPage
{
    private IProject project;


    /**
     * The active build configuration used to expand macros in entries. It stays null when none is
     * found, and then no resolved directory, warning icon or tooltip is shown.
     */
    private IConfiguration configuration;


    private TreeViewer lstPath;


    private Button btnEdit;


    private Button btnRemove;


    private Button btnUp;


    private Button btnDown;


    /**
     * The page's working copy of the path, where insertion order is lookup order. Adding a path
     * equal to an existing entry keeps only the occurrence that comes first.
     */
    private final Set<IPath> sourceLookupPath = new LinkedHashSet<IPath>();


    /**
     * Both selection fields come from the first element of the current selection and are set only
     * by updateEnablement; the index is -1 when nothing is selected.
     */
    private IPath selectedPath;


    private int selectedPathIndex;


    @Override
    protected Control createContents(Composite parent)
    {
        Composite cmpContents = new Composite(parent, SWT.NONE);
        cmpContents.setLayoutData(new GridData(SWT.FILL,
                                               SWT.FILL,
                                               true,
                                               true));
        GridLayout glContents = new GridLayout(2, false);
        glContents.marginWidth = 0;
        glContents.marginHeight = 0;
        cmpContents.setLayout(glContents);

        // A flat list with multi-select: Remove acts on every selected entry, while Edit, Up and
        // Down are enabled only for a single selection.
        lstPath =
            new TreeViewer(cmpContents,
                           SWT.BORDER | SWT.MULTI);
        GridData gdPath = new GridData(SWT.FILL, SWT.FILL, true, true);
        gdPath.widthHint = 700;
        gdPath.heightHint = 500;
        lstPath.getControl().setLayoutData(gdPath);
        lstPath.addSelectionChangedListener(new ISelectionChangedListener()
        {
            @Override
            public void selectionChanged(SelectionChangedEvent e)
            {
                updateEnablement(null);
            }
        });
        lstPath.addDoubleClickListener(new IDoubleClickListener()
        {
            @Override
            public void doubleClick(DoubleClickEvent e)
            {
                handleEdit();
            }
        });
        // Ignores the input object and always returns the set's elements, so refresh() after
        // changing the set is enough to update the view; no entry has children.
        lstPath.setContentProvider(new ITreeContentProvider()
        {
            @Override
            public Object[] getElements(Object input)
            {
                return sourceLookupPath.toArray();
            }

            @Override
            public boolean hasChildren(Object obj)
            {
                return false;
            }

            @Override
            public Object[] getChildren(Object obj)
            {
                return null;
            }

            @Override
            public Object getParent(Object obj)
            {
                return null;
            }
        });
        lstPath.setLabelProvider(new CommonUIUtil.StyledLabelProvider(new CommonUIUtil.StyledLabelProvider.AStyledLabelProviderDelegate()
        {
            @Override
            public org.eclipse.jface.viewers.StyledString getStyledText(Object obj)
            {
                if(obj instanceof IPath)
                {
                    IPath path = (IPath)obj;
                    StyledString ss = new StyledString(path.toString());
                    // Without a configuration the label is just the stored text. With one, an
                    // entry whose expansion is an existing folder is followed by that expanded
                    // path in brackets, in the decorations style.
                    if(configuration != null)
                    {
                        IPath path_resolved =
                            Path.fromOSString(CTIProjectCoreUtils.expandMacros(path.toString(),
                                                                               configuration));
                        if(path_resolved.toFile().isDirectory())
                        {
                            ss.append(MessageFormat.format("  [{0}]",
                                                           path_resolved),
                                      StyledString.DECORATIONS_STYLER);
                        }
                    }
                    return ss;
                }

                return null;
            }


            @Override
            public Image getImage(Object obj)
            {
                if(obj instanceof IPath)
                {
                    IPath path = (IPath)obj;
                    Image img =
                        PlatformUI.getWorkbench()
                            .getSharedImages()
                            .getImage(ISharedImages.IMG_OBJ_FOLDER);
                    // Adds the warning overlay only when a configuration exists and the expanded
                    // path is not a directory, matching the tooltip set by the mouse listener
                    // below.
                    if(configuration != null)
                    {
                        IPath path_resolved =
                            Path.fromOSString(CTIProjectCoreUtils.expandMacros(path.toString(),
                                                                               configuration));
                        if(!path_resolved.toFile().isDirectory())
                        {
                            img =
                                ProjectUIImages.getImageWithOverlay(img,
                                                                    "icons/ovr16/warning_ovr.gif");
                        }
                    }
                    return img;
                }

                return null;
            }
        }));
        // The tree has a single tooltip for the whole control, so this listener swaps its text as
        // the pointer moves between rows.
        lstPath.getTree().addMouseMoveListener(new MouseMoveListener()
        {
            private TreeItem previousItem;


            @Override
            public void mouseMove(MouseEvent e)
            {
                Tree tree = (Tree)e.widget;
                TreeItem item = tree.getItem(new Point(e.x, e.y));

                // If mouse is still over the same tree item, do nothing
                if(item == previousItem)
                {
                    return;
                }
                // previousItem avoids repeating the macro expansion on every move within the same
                // row; leaving all rows gives a null item, which clears the tooltip.
                previousItem = item;

                // Update tooltip
                if(item == null)
                {
                    tree.setToolTipText(null);
                }
                else if(item.getData() instanceof IPath)
                {
                    IPath path = (IPath)item.getData();
                    String toolTip = null;
                    if(configuration != null)
                    {
                        IPath path_resolved =
                            Path.fromOSString(CTIProjectCoreUtils.expandMacros(path.toString(),
                                                                               configuration));
                        if(!path_resolved.toFile().isDirectory())
                        {
                            toolTip =
                                CCSDebugUIMessages.projectSourceLookupPathPropertyPage_msg_entryNotDirectory;
                        }
                    }
                    tree.setToolTipText(toolTip);
                }
            }
        });
        // The input is set only for an adapted project; the content provider ignores its value.
        if(project != null)
        {
            lstPath.setInput(project);
        }

        Composite cmpButtons = new Composite(cmpContents, SWT.NONE);
        cmpButtons.setLayoutData(new GridData(SWT.END,
                                              SWT.TOP,
                                              false,
                                              false));
        GridLayout glButtons = new GridLayout();
        glButtons.marginWidth = 0;
        glButtons.marginHeight = 0;
        cmpButtons.setLayout(glButtons);

        Button btnAdd = new Button(cmpButtons, SWT.PUSH);
        btnAdd.setText(CommonUIMessages.btnAdd_label);
        btnAdd.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnAdd),
                                          SWT.DEFAULT));
        btnAdd.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                IVariableContextInfo contextInfo =
                    new DefaultMacroContextInfo(3,
                                                configuration);
                String filterPath =
                    project.getLocation().toOSString();
                XSelectPathInputDialog dialog =
                    new XSelectPathInputDialog(getShell(),
                                               ProjectUIMessages.xDirectoryFieldEditor_title,
                                               ProjectUIMessages.xDirectoryFieldEditor_message,
                                               null,
                                               null,
                                               2);
                dialog.init(true,
                            contextInfo,
                            filterPath,
                            null);
                if(dialog.open() != Window.OK)
                {
                    return;
                }

                String[] result = dialog.getValues();
                // A cancelled dialog, or any result other than exactly one value, leaves the list
                // unchanged.
                if(result == null || result.length != 1)
                {
                    return;
                }

                // Get a modifiable list of the source lookup path
                if(selectedPathIndex == -1)
                {
                    selectedPathIndex = 0;
                }
                List<IPath> l = new LinkedList<IPath>(sourceLookupPath);
                l.add(selectedPathIndex, XTIPath.fromOSString(result[0]));
                int previouslySelectedPathIndex = selectedPathIndex;
                // A LinkedHashSet cannot insert at a position, so the set is cleared and refilled
                // from the list. If the new path equals an existing entry, only the one that
                // occurs first in the list survives.
                sourceLookupPath.clear();
                sourceLookupPath.addAll(l);
                lstPath.refresh();
                updateEnablement(previouslySelectedPathIndex);
            }


            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
                widgetSelected(e);
            }
        });

        btnEdit = new Button(cmpButtons, SWT.PUSH);
        btnEdit.setText(CommonUIMessages.btnEdit_label);
        btnEdit.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnEdit),
                                           SWT.DEFAULT));
        // Edit, Remove, Up and Down start disabled until updateEnablement sees a selection.
        btnEdit.setEnabled(false);
        btnEdit.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                handleEdit();
            }


            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
                widgetSelected(e);
            }
        });

        btnRemove = new Button(cmpButtons, SWT.PUSH);
        btnRemove.setText(CommonUIMessages.btnRemove_label);
        btnRemove.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnRemove),
                                             SWT.DEFAULT));
        btnRemove.setEnabled(false);
        btnRemove.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                sourceLookupPath.removeAll(lstPath.getStructuredSelection()
                    .toList());
                lstPath.refresh();
                updateEnablement(null);
            }


            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
                widgetSelected(e);
            }
        });

        CommonUIUtil.createSpace(cmpButtons);

        btnUp = new Button(cmpButtons, SWT.PUSH);
        btnUp.setText(CommonUIMessages.btnUp_label);
        btnUp.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnUp),
                                         SWT.DEFAULT));
        btnUp.setEnabled(false);
        btnUp.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Moving up is done by moving the previous entry down one place, so Up and Down
                // share handleMoveDown.
                handleMoveDown(selectedPathIndex - 1);
            }


            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
                widgetSelected(e);
            }
        });

        btnDown = new Button(cmpButtons, SWT.PUSH);
        btnDown.setText(CommonUIMessages.btnDown_label);
        btnDown.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnDown),
                                           SWT.DEFAULT));
        btnDown.setEnabled(false);
        btnDown.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                handleMoveDown(selectedPathIndex);
            }


            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
                widgetSelected(e);
            }
        });

        updateEnablement(null);

        return cmpContents;
    }


    /**
     * Adapts the element to a project and loads its saved path from the settings. If no project or
     * no active build configuration is found, the method returns early and the set is not loaded.
     */
    @Override
    public void setElement(IAdaptable element)
    {
        super.setElement(element);

        project = element.getAdapter(IProject.class);
        if(project == null)
        {
            return;
        }

        // Get the active build configuration for the project,
        // and return if either the project or the configuration is null
        configuration =
            CTIProjectCoreUtils.getActiveBuildConfiguration(project);
        if(configuration == null)
        {
            return;
        }

        sourceLookupPath.clear();
        sourceLookupPath.addAll(CCSProjectSettings.INSTANCE.getSourceLookupPath(project,
                                                                                false));
    }


    /**
     * Opens the path dialog prefilled with selectedPath and replaces the entry at
     * selectedPathIndex. Both values come from the last updateEnablement call, which the Edit
     * button and double-click rely on.
     */
    private void handleEdit()
    {
        IVariableContextInfo contextInfo =
            new DefaultMacroContextInfo(3,
                                        configuration);
        String filterPath = project.getLocation().toOSString();
        XSelectPathInputDialog dialog =
            new XSelectPathInputDialog(getShell(),
                                       ProjectUIMessages.xDirectoryFieldEditor_title,
                                       ProjectUIMessages.xDirectoryFieldEditor_message,
                                       selectedPath.toString(),
                                       null,
                                       2);
        dialog.init(true, contextInfo, filterPath, null);

        if(dialog.open() != Window.OK)
        {
            return;
        }

        String[] result = dialog.getValues();
        if(result == null || result.length != 1)
        {
            return;
        }

        // Get a modifiable list of the source lookup path then replace the selected item
        List<IPath> l = new LinkedList<IPath>(sourceLookupPath);
        l.set(selectedPathIndex, XTIPath.fromOSString(result[0]));
        int previouslySelectedPathIndex = selectedPathIndex;
        sourceLookupPath.clear();
        sourceLookupPath.addAll(l);
        lstPath.refresh();
        // If the edited text equals another entry, the set shrinks, so the index is clamped.
        // Editing C in [A, B, C] to A gives [A, B], and min(2, 1) = 1 selects B.
        updateEnablement(Math.min(previouslySelectedPathIndex, sourceLookupPath.size() - 1));
    }


    /**
     * Swaps the entry at the given index with the one after it. The index must be below size - 1,
     * which the enablement rules for Up and Down ensure.
     */
    private void handleMoveDown(int pathIndexToMoveDown)
    {
        // Get a modifiable list of the source lookup path then move the element
        // at the requested path index
        List<IPath> l = new LinkedList<IPath>(sourceLookupPath);
        l.add(pathIndexToMoveDown + 1, l.remove(pathIndexToMoveDown));
        int previouslySelectedPathIndex = selectedPathIndex;
        sourceLookupPath.clear();
        sourceLookupPath.addAll(l);
        lstPath.refresh();
        // The selection follows the moved entry. Down on index 1 of [A, B, C] gives [A, C, B] and
        // selects index 2. Up on index 1 passes 0, gives [B, A, C] and selects index 0.
        updateEnablement(pathIndexToMoveDown == previouslySelectedPathIndex ? pathIndexToMoveDown + 1
            : pathIndexToMoveDown);
    }


    /**
     * A non-null index first selects the entry at that position, which must exist in the current
     * set; null keeps the viewer's current selection. Edit is then enabled for exactly one entry
     * and Remove for any selection. Up and Down need a single entry that is not first or not last,
     * respectively.
     */
    private void updateEnablement(Integer pathIndexToSelect)
    {
        // Get a list of the source lookup path
        List<IPath> sourceLookupPath_list =
            new LinkedList<IPath>(sourceLookupPath);

        // If the path index to select parameter is non-<code>null</code>, explicitly
        // set the selection to an element in the list
        if(pathIndexToSelect != null)
        {
            lstPath.setSelection(new StructuredSelection(sourceLookupPath_list.get(pathIndexToSelect.intValue())));
        }

        IStructuredSelection selection =
            lstPath.getStructuredSelection();
        boolean selectionMade = !selection.isEmpty();
        int selectionSize = selection.size();

        selectedPath =
            selectionMade ? (IPath)selection.getFirstElement() : null;
        selectedPathIndex =
            selectionMade ? sourceLookupPath_list.indexOf(selectedPath) : -1;
        btnEdit.setEnabled(selectionMade && selectionSize == 1);
        btnRemove.setEnabled(selectionMade);
        btnUp.setEnabled(selectionMade &&
                         selectionSize == 1 &&
                         selectedPathIndex > 0);
        btnDown.setEnabled(selectionMade &&
                           selectionSize == 1 &&
                           selectedPathIndex < (sourceLookupPath.size() - 1));
    }


    /**
     * Hands CCSProjectSettings a copy of the set, so the stored value does not share the page's
     * live set; none of the edit handlers write settings before this point.
     */
    @Override
    public boolean performOk()
    {
        CCSProjectSettings.INSTANCE.setSourceLookupPath(project,
                                                        new LinkedHashSet<IPath>(sourceLookupPath));

        return true;
    }


    /**
     * Clears only the in-memory list; the empty path is stored only if OK is pressed afterwards.
     */
    @Override
    protected void performDefaults()
    {
        // Reset the user's modifications
        sourceLookupPath.clear();
        lstPath.refresh();
    }

}
