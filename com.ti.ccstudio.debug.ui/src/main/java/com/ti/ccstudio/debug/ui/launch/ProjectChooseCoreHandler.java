/*
 * Asks the user which compatible CPUs a launch should use and returns the chosen ones to the
 * caller of the status handler. handleStatus unpacks a project name and a CPU list from the source
 * array, and createDialog picks the title and message from the status code.
 * FastListSelectionDialog then shows the list with every CPU checked at first. On OK, okPressed
 * collects the checked CPUs as the dialog result and passes the two debug-group checkbox states to
 * CCSLaunchConfigWorkingCopy through static setters. Cancel, a non-array source or a missing CPU
 * list all yield null.
 */
package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.CCSDebugMessages;
import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.launch.CCSLaunchConfigWorkingCopy;
import com.ti.ccstudio.debug.launch.ICPUInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * For compatible CPUs selection on a launch.
 */
public class ProjectChooseCoreHandler implements IStatusHandler
{
    /**
     * Labels each ICPUInfo row with its full path; any other element falls back to the default
     * LabelProvider text.
     */
    class CpuLabelProvider extends LabelProvider
    {
        @Override
        public String getText(Object element)
        {
            if(element instanceof ICPUInfo)
            {
                return ((ICPUInfo)element).getFullPath();
           }

           return super.getText(element);
        }
    }


    /**
     * Converts a List input to an array for the viewer; any other input, including null, yields an
     * empty table.
     */
    class CpuContentProvider implements IStructuredContentProvider
    {

        public Object[] getElements(Object parent)
        {
            if(parent instanceof List)
            {
                return ((List<?>)parent).toArray();
            }
            return new Object[]{};
        }

        public void inputChanged(Viewer viewer, Object oldInput,
                                 Object newInput)
        {
        }

        public void dispose()
        {
        }
    }

    /**
     * Both providers are created on the first handled status and reused for every later dialog
     * this handler opens.
     */
    private CpuLabelProvider lp=null;
    private CpuContentProvider cp=null;

    public ProjectChooseCoreHandler()
    {
    }


    /**
     * Expects source as an Object array holding the project name, then the CPU list. A non-String
     * first element leaves the project name empty. Anything other than a List in the second slot
     * ends the call with null before a dialog is built.
     */
    public Object handleStatus(IStatus status, Object source) throws CoreException {

        if(source instanceof Object[])
        {
            if(lp==null)
            {
                lp = new CpuLabelProvider();
            }
            if(cp==null)
            {
                cp = new CpuContentProvider();
            }

            Object[] inputargs = (Object[])source;

            String projectName="";
            List<?> cpulist=null;

            if(inputargs.length>0)
            {
                if(inputargs[0] instanceof String)
                {
                    projectName = (String)inputargs[0];
                }
            }

            if(inputargs.length>1)
            {
                if(inputargs[1] instanceof List)
                {
                    cpulist = (List<?>)inputargs[1];
                }
            }

            if(cpulist==null) return null;


            ListSelectionDialog dlg = createDialog(projectName, cpulist, status);

            // Every CPU starts checked, so pressing OK without changes returns all compatible
            // cores.
            dlg.setInitialElementSelections(cpulist);

            // This branch runs only when okPressed below has set the result.
            if(dlg.open()==Window.OK)
            {
                return dlg.getResult();
            }

        }

        return null;
    }


    /**
     * Initial selection names the project in its message, while changed-selection and
     * debug-properties prompts use fixed text. The debug-properties case also swaps the launching
     * title for the assign-project title. Any other code falls back to the unspecified-error
     * message, so the message is never null.
     */
    private ListSelectionDialog createDialog(String project, List<?> matchedcpus, IStatus status)
    {
        String title= CCSDebugMessages.LaunchDelegate_task_launching;
        String message = null;
        if(status.getCode()==CCSLaunchConfig.ID_PROMPT_SELECT_CPUS_INITIAL)
        {
            message = MessageFormat.format(CCSDebugMessages.LaunchQuestionStatusHandler_question_multipleCompatibleCores, project);
        }
        else if(status.getCode()==CCSLaunchConfig.ID_PROMPT_SELECT_CPUS_CHANGED)
        {
            message = CCSDebugMessages.LaunchQuestionStatusHandler_question_multipleCompatibleCoresRelaunch;
        }
        else  if(status.getCode()==CCSLaunchConfig.ID_PROMPT_SELECT_CPUS_DEBUG_PROPERTIES)
        {
        	message = CCSDebugMessages.LaunchQuestionStatusHandler_question_multipleCompatibleCoresDebugProperties;
        	title=CCSDebugMessages.LaunchDelegate_task_assign_project;
        }
        if(message == null)
        {
            message = CCSDebugMessages.LaunchDelegate_error_unspecifiedError;
        }

        ListSelectionDialog dlg = new FastListSelectionDialog(getShell(), matchedcpus,
                                                       cp, lp,
                                                       message);
        dlg.setTitle(title);

        return dlg;
    }


    private Shell getShell() {
        return null;
    }


    /**
     * A ListSelectionDialog with an optional sorter and optional grayed elements, plus two
     * debug-group checkboxes whose states okPressed reads.
     */
    class FastListSelectionDialog extends ListSelectionDialog
    {
        protected ViewerSorter sorter;
        Button addGroup;
        Button syncGroup;


        protected List<?> grayedElements;

        public FastListSelectionDialog(Shell parentShell, Object input,
                IStructuredContentProvider contentProvider,
                ILabelProvider labelProvider, String message)
        {
            super(parentShell, input, contentProvider, labelProvider, message);
        }


        /**
         * Has an effect only if called before the dialog area is built, since createDialogArea is
         * the only place the sorter is applied.
         */
        public void setSorter(ViewerSorter s)
        {
            sorter = s;
        }

        /**
         * Same timing as setSorter: greySelections reads this list once, while the dialog area is
         * created.
         */
        public void setGrayedElements(List<?> e)
        {
            grayedElements = e;
        }

        @Override
        protected Control createDialogArea(Composite parent)
        {
            // The superclass builds the checkbox viewer here, so sorting and gray state can be
            // applied only after this call.
            Control da = super.createDialogArea(parent);
            if (sorter != null)
            {
                getViewer().setSorter(sorter);
            }
            greySelections(); // grey out matches.

            addButtonsTwo(parent);
            return da;
        }

        protected void greySelections()
        {
            if (null == grayedElements || grayedElements.isEmpty())
            {
                return;
            }

            CheckboxTableViewer v = getViewer();
            v.setGrayedElements(grayedElements.toArray());
        }


        private void addButtonsTwo(Composite parent)
        {
            // create composite
            Composite buttonComposite = new Composite(parent, SWT.NONE);

            // create layout for this composite
            GridLayout layout = new GridLayout();
            layout.numColumns = 1;
            layout.marginWidth = 20;
            layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
            buttonComposite.setLayout(layout);

            // create layout for the button list composite
            buttonComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false));

            addGroup = new Button(buttonComposite, SWT.CHECK);
            addGroup.setText("Create a debug group for selected cores");
            addGroup.setSelection(false);

            syncGroup = new Button(buttonComposite, SWT.CHECK);
            syncGroup.setText("Make the group synchronous");
            syncGroup.setSelection(false);
            // Sync starts disabled, and the listener below enables it only while the group box is
            // checked. Disabling it does not clear its checked state, and okPressed reads that
            // state either way.
            syncGroup.setEnabled(false);

            addGroup.addSelectionListener(new SelectionListener() {

                public void widgetSelected(SelectionEvent e) {
                      boolean selected = addGroup.getSelection();
                      syncGroup.setEnabled(selected);
                }

                public void widgetDefaultSelected(SelectionEvent e) {
                    boolean selected = addGroup.getSelection();
                    syncGroup.setEnabled(selected);
                }

            });
        }


        /**
         * Walks the table items in display order and keeps the data of each checked row. With rows
         * cpu0, cpu1, cpu2 and only cpu0 and cpu2 checked, the result is [cpu0, cpu2].
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void okPressed()
        {
            CheckboxTableViewer lv =  getViewer();
            TableItem[] children = lv.getTable().getItems();
            ArrayList<Object> v = new ArrayList<Object>(children.length);
            for(int i=0; i<children.length; i++)
            {
                TableItem item = children[i];
                if(item.getChecked())
                {
                    v.add(item.getData());
                }
            }
            // The checkbox states are read here, before close() disposes the buttons.
            CCSLaunchConfigWorkingCopy.setCreateLoadGroup(addGroup.getSelection());
            CCSLaunchConfigWorkingCopy.setLoadGroupSync(syncGroup.getSelection());
            setResult(v);
            setReturnCode(OK);
            close();
        }

        /**
         * Swaps the viewer input while the dialog is open; it does nothing before the viewer
         * exists or after its control is disposed.
         */
        public void changeInput(Object input)
        {
            if (getViewer() == null || getViewer().getControl().isDisposed())
            {
                return;
            }

            getViewer().setInput(input);
        }

    }
}
