/*
 * Builds a check-box table of the probes the host reports and keeps its model in step with each
 * new read. createPartControl sets up the five columns, ties each row's check box to the probe's
 * Debug flag in both directions and gives the Project column to ConnectedProbeDataModifier, then
 * does the first read. Each refreshView builds new rows, copies project and Debug from a matching
 * old row, and replaces probesData, so a ConnectedProbesData fetched earlier keeps the old list.
 */
package com.ti.ccstudio.system.setup.ui.views.internal;

import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.debug.probes.ConnectedProbes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.part.ViewPart;

/**
 * <b>ConnectedTargetsView</b> shows the debug probes connected to the host, one row each: a Debug check box,
 * the probe's id, connection type and serial number, and the project the user associates with it.
 */
public class ConnectedTargetsView extends ViewPart {

    /**
     * Package-visible so that ConnectedProbeDataModifier.canModify can recognize the fifth
     * column's property, which setColumnProperties takes from COLUMNS.
     */
    static final String COLUMN_PROJECT = "Project";
    private static final String[] COLUMNS = { "Debug", "ID", "Connection", "Serial Number", COLUMN_PROJECT };
    /**
     * Read by the same index as COLUMNS in createPartControl, so both arrays need the same length
     * and order; the label provider's indexes and the cell editor array follow this order too.
     */
    private static final int[] COLUMN_WIDTHS = { 60, 40, 180, 140, 180 };

    private CheckboxTableViewer viewer;
    /**
     * Starts empty so that the first refreshView counts any connected probe as a change.
     */
    private ConnectedProbesData probesData = new ConnectedProbesData(new ArrayList<ConnectedProbeData>());

    @Override
    public void createPartControl(Composite parent) {
        // newCheckList draws the check box in the first column, which is why the Debug column has
        // no text.
        viewer = CheckboxTableViewer.newCheckList(parent, SWT.BORDER | SWT.FULL_SELECTION);
        Table table = viewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        for (int i = 0; i < COLUMNS.length; i++) {
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(COLUMNS[i]);
            column.setWidth(COLUMN_WIDTHS[i]);
        }
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new ProbeLabelProvider());
        viewer.setCheckStateProvider(new ICheckStateProvider() {
            public boolean isChecked(Object element) {
                return ((ConnectedProbeData) element).isDebug();
            }

            public boolean isGrayed(Object element) {
                return false;
            }
        });
        // Writes the new state straight into the row's model object; the check box already shows
        // it, so no viewer update is needed.
        viewer.addCheckStateListener(event -> ((ConnectedProbeData) event.getElement()).setDebug(event.getChecked()));
        // Created with no items; the modifier's getValue fills them each time editing starts, and
        // READ_ONLY limits the user to those entries.
        ComboBoxCellEditor projectEditor = new ComboBoxCellEditor(table, new String[0], SWT.READ_ONLY);
        viewer.setColumnProperties(COLUMNS);
        // Only index 4 has an editor, so the first four columns cannot be edited.
        viewer.setCellEditors(new CellEditor[] { null, null, null, null, projectEditor });
        viewer.setCellModifier(new ConnectedProbeDataModifier(viewer, projectEditor));
        refreshView();
    }

    @Override
    public void setFocus() {
        viewer.getControl().setFocus();
    }

    /**
     * Re-reads the probes connected to the host. A probe still connected (same connection type and serial
     * number) keeps its associated project and Debug setting.
     *
     * @return true if the connected probes changed since the last read
     */
    public boolean refreshView() {
        List<ConnectedProbeData> oldProbes = probesData.getConnectedData();
        List<ConnectedProbeData> probes = new ArrayList<ConnectedProbeData>();
        try {
            // If list throws, probes stays empty, and the table is cleared after the comparison
            // below.
            List<ConnectedProbes.Probe> connected = ConnectedProbes.list();
            for (int i = 0; i < connected.size(); i++) {
                ConnectedProbes.Probe probe = connected.get(i);
                // The id is the position in the host's list, so a probe's id can shift when
                // another probe is unplugged.
                probes.add(new ConnectedProbeData(i, probe.type(), probe.serialNumber(), probe.device()));
            }
        }
        catch (IOException e) {
            CCSDebugUIPlugin.log("Cannot read the connected probes", e);
        }
        // A different count is a change at once. For example, old [A, B] and new [B] gives changed
        // true, and B still keeps its settings through the loop below.
        boolean changed = probes.size() != oldProbes.size();
        for (int i = 0; i < probes.size(); i++) {
            ConnectedProbeData probe = probes.get(i);
            // Testing changed first keeps oldProbes.get(i) in range, because it is reached only
            // when both lists have the same size.
            if (!changed && !probe.matchProbe(oldProbes.get(i), true))
                changed = true;
            for (ConnectedProbeData oldProbe : oldProbes) {
                // The first old probe that matches wins, and each new probe inherits from it even
                // if another new probe already did.
                if (probe.matchProbe(oldProbe, false)) {
                    probe.setAssociatedProject(oldProbe.getAssociatedProject());
                    probe.setDebug(oldProbe.isDebug());
                    break;
                }
            }
        }
        probesData = new ConnectedProbesData(probes);
        // The view may be refreshed before its control exists or after it is disposed; the model
        // is updated either way.
        if (viewer != null && !viewer.getControl().isDisposed())
            viewer.setInput(probes);
        return changed;
    }

    /** @return the model the table shows */
    public ConnectedProbesData getProbesData() {
        return probesData;
    }

    /** The texts of a row; the Debug column shows only its check box. */
    private static class ProbeLabelProvider extends LabelProvider implements ITableLabelProvider {

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        public String getColumnText(Object element, int columnIndex) {
            ConnectedProbeData probe = (ConnectedProbeData) element;
            // Column 0 falls to the default and gets an empty string.
            switch (columnIndex) {
                case 1:
                    return Integer.toString(probe.getProbeID());
                case 2:
                    return probe.getProbeType();
                case 3:
                    return probe.getSerialNumber();
                case 4:
                    return probe.getAssociatedProject();
                default:
                    return "";
            }
        }
    }
}
