package com.ti.ccstudio.project.ui.internal.properties;

import java.io.File;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.internal.macros.DefaultMacroContextInfo;
import org.eclipse.cdt.utils.cdtvariables.IVariableContextInfo;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.common.ui.internal.CommonUIMessages;

/**
 * Asks for a path, which can be typed (build macros allowed), browsed for, and have build variables inserted.
 */
public class XSelectPathInputDialog extends InputDialog
{
    private final int type;

    private boolean allowVariables;

    private IConfiguration configuration;

    private String filterPath;

    private String[] filterExtensions;

    /**
     * @param type 2 to browse for a folder, 1 for a file
     */
    public XSelectPathInputDialog(Shell parentShell, String title, String message, String initialValue,
            IInputValidator validator, int type)
    {
        super(parentShell, title, message, initialValue, validator);
        this.type = type;
    }

    /**
     * @param allowVariables whether the Variables button offers the build variables of the context
     * @param contextInfo the context of the build macros (a build configuration), or null
     * @param filterPath the folder browsing starts in when the typed path is no folder
     * @param filterExtensions the file name patterns offered when browsing for a file, or null
     */
    public void init(boolean allowVariables, IVariableContextInfo contextInfo, String filterPath, String[] filterExtensions)
    {
        this.allowVariables = allowVariables;
        if (contextInfo instanceof DefaultMacroContextInfo
                && ((DefaultMacroContextInfo) contextInfo).getContextData() instanceof IConfiguration)
        {
            configuration = (IConfiguration) ((DefaultMacroContextInfo) contextInfo).getContextData();
        }
        this.filterPath = filterPath;
        this.filterExtensions = filterExtensions;
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite buttons = new Composite(area, SWT.NONE);
        buttons.setLayout(new GridLayout(2, true));
        Button browse = new Button(buttons, SWT.PUSH);
        browse.setText(CommonUIMessages.btnBrowse_label);
        browse.addListener(SWT.Selection, e -> browse());
        if (allowVariables && configuration != null)
        {
            Button variables = new Button(buttons, SWT.PUSH);
            variables.setText(CommonUIMessages.btnVariables_label);
            variables.addListener(SWT.Selection, e -> insertVariable());
        }
        return area;
    }

    private void browse()
    {
        String start = getText().getText().trim();
        if (configuration != null)
        {
            start = CTIProjectCoreUtils.expandMacros(start, configuration);
        }
        if (!new File(start).isDirectory())
        {
            start = filterPath;
        }
        String path;
        if (type == 2)
        {
            DirectoryDialog dialog = new DirectoryDialog(getShell());
            dialog.setFilterPath(start);
            path = dialog.open();
        }
        else
        {
            FileDialog dialog = new FileDialog(getShell());
            dialog.setFilterPath(start);
            dialog.setFilterExtensions(filterExtensions);
            path = dialog.open();
        }
        if (path != null)
        {
            getText().setText(path);
        }
    }

    private void insertVariable()
    {
        Map<String, String> variables = CTIProjectCoreUtils.getBuildVariables(configuration);
        ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), new LabelProvider()
        {
            @Override
            public String getText(Object name)
            {
                return name + " = " + variables.get(name); //$NON-NLS-1$
            }
        });
        dialog.setTitle(ProjectUIMessages.xSelectPathInputDialog_variables_title);
        dialog.setMessage(ProjectUIMessages.xSelectPathInputDialog_variables_message);
        dialog.setElements(variables.keySet().toArray());
        if (dialog.open() == Window.OK)
        {
            getText().insert("${" + dialog.getFirstResult() + "}"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * @return the path given, an empty array when it is blank, or null when the dialog was cancelled
     */
    public String[] getValues()
    {
        String value = getValue();
        if (value == null)
        {
            return null;
        }
        return value.isBlank() ? new String[0] : new String[] { value.trim() };
    }
}
