/*
 * A dialog that lays out a two-column grid of widgets, filled from the given options and, through
 * the rendering, from its memory server's options and cache levels. On OK it clones the options,
 * overwrites the edited fields and makes the clone the single-element result, so the object passed
 * in keeps its own values. The analysis checkboxes appear only when analysis is supported and the
 * server options are non-null. The colouring and marker combos appear only when at least one level
 * is a cache. okPressed skips the fields whose widgets were not created.
 */
package com.ti.ccstudio.debug.ui.memoryView.preferences;

import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_MemoryAnalysisEnable;
import com.ti.ccstudio.debug.memoryserver.configoptions.EnumMemoryLevelVisibilityMode;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption_MemoryLevelEnable;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.memoryView.rendering.IMemoryRenderingConfigOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Edits the options of a memory rendering: the Q value of Q formats, symbols, memory attributes, memory analysis
 * with its analyzers, expression tracking, how the memory levels are coloured and which cache's lines are marked,
 * as far as the rendering and its target support them. The result is one MemoryRenderingConfigOptions.
 */
public class MemoryRenderingConfigOptionsDialog extends SelectionDialog {

	private final IMemoryRenderingPreferences fRendering;
	private final IMemoryRenderingConfigOptions fOptions;
	/**
	 * Holds only the cache levels, in the order of the markers combo, so combo item i stands for
	 * fCaches.get(i).
	 */
	private final List<IConfigOption_MemoryLevelEnable> fCaches = new ArrayList<IConfigOption_MemoryLevelEnable>();
	/**
	 * The checkbox at index i edits memoryAnalyzers[i] of the result.
	 */
	private final List<Button> fAnalyzers = new ArrayList<Button>();
	private Spinner fQValue;
	private Button fSymbols;
	private Button fAttributes;
	private Button fTrackExpression;
	/**
	 * fAnalysis, fColoring and fMarkers stay null when their section is not shown, and okPressed
	 * checks for that.
	 */
	private Button fAnalysis;
	private Combo fColoring;
	private Combo fMarkers;

	public MemoryRenderingConfigOptionsDialog(Shell shell, IMemoryRenderingPreferences rendering,
			IMemoryRenderingConfigOptions options) {
		super(shell);
		setTitle(CCSDebugUIMessages.OptionsDialog_title);
		fRendering = rendering;
		fOptions = options;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		new Label(area, SWT.NONE).setText(CCSDebugUIMessages.OptionsDialog_qValue_label);
		fQValue = new Spinner(area, SWT.BORDER);
		// The spinner runs from 0 to 63 with no decimal digits, a step of 1 and a page step of 8.
		fQValue.setValues(fOptions.getQValue(), 0, 63, 0, 1, 8);
		// When Q values are off, the spinner is disabled rather than left out, so okPressed can
		// still read it and save the unchanged value.
		fQValue.setEnabled(fOptions.isQValueEnabled());
		fSymbols = createCheck(area, CCSDebugUIMessages.OptionsDialog_symbols_label, fOptions.isSymbolDisplayed());
		// The symbols checkbox is always created, and is only disabled when the rendering does not
		// support symbols; its state is saved either way.
		fSymbols.setEnabled(fRendering.isSymbolSupported());
		fAttributes = createCheck(area, CCSDebugUIMessages.OptionsDialog_attributes_label,
				fOptions.isMemoryAttributesDisplayed());
		fTrackExpression = createCheck(area, CCSDebugUIMessages.OptionsDialog_trackExpression_label,
				fOptions.isTrackExpressionEnabled());

		// The analyzers are the options nested under the memory server's analysis option.
		ClientConfigOptions options = fRendering.getMemoryServerConfigOptions();
		if (fRendering.isMemoryAnalysisSupported() && options != null) {
			fAnalysis = createCheck(area, CCSDebugUIMessages.OptionsDialog_analysis_label,
					fOptions.isMemoryAnalysisEnabled());
			Boolean[] flags = fOptions.getMemoryAnalyzersEnableOption();
			// Each nested analyzer is labelled by its name and indented. The size guard creates no
			// more checkboxes than there are flags: with two flags and three nested analyzers,
			// only two checkboxes appear. Flags that get no checkbox keep their values.
			for (IConfigOption option : options)
				if (option instanceof ConfigOption_MemoryAnalysisEnable)
					for (IConfigOption analyzer : option.getNestedConfigOptionList())
						if (fAnalyzers.size() < flags.length)
							fAnalyzers.add(createCheck(area, "    " + analyzer.getName(), flags[fAnalyzers.size()])); //$NON-NLS-1$
		}

		// All levels of the target are listed, and only the cache levels are kept for the combos.
		for (IConfigOption_MemoryLevelEnable level : fRendering.getCacheMemoryNames())
			if (level.isCache())
				fCaches.add(level);
		if (!fCaches.isEmpty()) {
			new Label(area, SWT.NONE).setText(CCSDebugUIMessages.OptionsDialog_coloring_label);
			fColoring = new Combo(area, SWT.DROP_DOWN | SWT.READ_ONLY);
			fColoring.setItems(CCSDebugUIMessages.OptionsDialog_caches, CCSDebugUIMessages.OptionsDialog_cachesAndMemories);
			// Index 0 means caches only and index 1 means caches and memories. Any other mode,
			// NONE included, selects index 0.
			fColoring.select(fOptions.getBackgroundCacheColorMode() == EnumMemoryLevelVisibilityMode.CACHE_AND_MEMORY_LEVEL_VISIBILITY ? 1 : 0);
			new Label(area, SWT.NONE).setText(CCSDebugUIMessages.OptionsDialog_markers_label);
			fMarkers = new Combo(area, SWT.DROP_DOWN | SWT.READ_ONLY);
			// The item whose level matches the current marker mode is selected; if several match,
			// the last one wins.
			for (IConfigOption_MemoryLevelEnable cache : fCaches) {
				fMarkers.add(cache.getName());
				if (cache.getMemoryLevelIndex() == fOptions.getCacheBoundaryMarkerMode())
					fMarkers.select(fMarkers.getItemCount() - 1);
			}
			// When nothing matched, for example with NONE, the first cache is chosen. This keeps
			// the selection index from being -1 when okPressed looks it up in fCaches.
			if (fMarkers.getSelectionIndex() < 0)
				fMarkers.select(0);
		}
		return area;
	}

	private static Button createCheck(Composite parent, String text, boolean selected) {
		Button check = new Button(parent, SWT.CHECK);
		check.setText(text);
		check.setSelection(selected);
		// Each checkbox spans both columns and takes a whole row, while a label and its control
		// share a row.
		check.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return check;
	}

	@Override
	protected void okPressed() {
		// The cast requires that the options passed in are this class. The clone brings its own
		// analyzer array, so the writes below leave fOptions unchanged.
		MemoryRenderingConfigOptions result = ((MemoryRenderingConfigOptions) fOptions).clone();
		result.qValue = (short) fQValue.getSelection();
		result.symbolDisplayed = fSymbols.getSelection();
		result.memoryAttributesDisplayed = fAttributes.getSelection();
		result.trackExpression = fTrackExpression.getSelection();
		if (fAnalysis != null)
			result.memoryAnalysisEnabled = fAnalysis.getSelection();
		// fAnalyzers is never longer than the array, because the checkboxes were created up to the
		// length of the same flags.
		for (int i = 0; i < fAnalyzers.size(); i++)
			result.memoryAnalyzers[i] = fAnalyzers.get(i).getSelection();
		if (fColoring != null) {
			// When the combo is shown, saving always turns a NONE mode into CACHE_VISIBILITY or
			// CACHE_AND_MEMORY_LEVEL_VISIBILITY.
			result.backgroundCacheColorMode = fColoring.getSelectionIndex() == 1 ? EnumMemoryLevelVisibilityMode.CACHE_AND_MEMORY_LEVEL_VISIBILITY
					: EnumMemoryLevelVisibilityMode.CACHE_VISIBILITY;
			result.cacheBoundaryMarkerMode = fCaches.get(fMarkers.getSelectionIndex()).getMemoryLevelIndex();
		}
		// Callers read the single edited copy through getResult once the dialog has returned OK.
		setResult(Collections.singletonList(result));
		super.okPressed();
	}
}
