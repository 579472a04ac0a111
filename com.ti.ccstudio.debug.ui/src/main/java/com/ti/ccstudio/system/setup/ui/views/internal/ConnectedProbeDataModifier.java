package com.ti.ccstudio.system.setup.ui.views.internal;

import com.ti.ccstudio.debug.service.ApplicationService;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.system.setup.HardwareDbException;
import com.ti.ccstudio.system.setup.SystemSetupEditor;
import com.ti.ccstudio.system.setup.internal.TargetConfigurationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Item;

/**
 * <b>ConnectedProbeDataModifier</b> lets the user pick the project associated with a probe in the Connected
 * Targets view, from a combo of the workspace's open projects (the empty entry clears the association).
 */
public class ConnectedProbeDataModifier implements ICellModifier {

    private final TableViewer viewer;
    private final ComboBoxCellEditor projectEditor;

    /**
     * @param viewer         the view's table
     * @param projectEditor  the cell editor of the project column
     */
    public ConnectedProbeDataModifier(TableViewer viewer, ComboBoxCellEditor projectEditor) {
        this.viewer = viewer;
        this.projectEditor = projectEditor;
    }

    @Override
    public boolean canModify(Object element, String property) {
        return ConnectedTargetsView.COLUMN_PROJECT.equals(property);
    }

    /** Fills the combo with the open projects and returns the index of the probe's project (0 if none). */
    @Override
    public Object getValue(Object element, String property) {
        List<String> names = new ArrayList<String>();
        names.add("");
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            if (project.isOpen())
                names.add(project.getName());
        }
        projectEditor.setItems(names.toArray(new String[names.size()]));
        return Math.max(0, names.indexOf(((ConnectedProbeData) element).getAssociatedProject()));
    }

    @Override
    public void modify(Object element, String property, Object value) {
        ConnectedProbeData probe = (ConnectedProbeData) ((Item) element).getData();
        String[] names = projectEditor.getItems();
        int index = (Integer) value;
        if (index >= 0 && index < names.length) {
            probe.setAssociatedProject(names[index]);
            viewer.update(probe, null);
        }
    }

    /**
     * Tells whether a probe fits a project: a connection of the project's active target configuration has the
     * probe's connection type.
     *
     * @return false too when the project has no readable active target configuration
     */
    public static boolean projectMatchesConnection(IProject project, String probeType) {
        IPath path = TargetConfigurationManager.INSTANCE.getActiveTargetConfiguration(project);
        if (path == null)
            return false;
        try {
            SystemSetupEditor editor = ApplicationService.getSystemSetupEditor(path.toOSString());
            for (Object connection : editor.getChildren(editor.getRoot())) {
                if (probeType.equals(((SystemSetupEditor.Component) connection).getAttribute("type")))
                    return true;
            }
        }
        catch (HardwareDbException | IOException e) {
            CCSDebugUIPlugin.log(e);
        }
        return false;
    }
}
