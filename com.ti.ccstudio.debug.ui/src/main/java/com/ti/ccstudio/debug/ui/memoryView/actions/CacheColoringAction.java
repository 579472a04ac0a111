package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.ui.memoryView.preferences.IMemoryRenderingPreferences;

import org.eclipse.jface.action.Action;

/**
 * Switches a rendering's colouring of the memory by the memory level that holds it.
 */
public class CacheColoringAction extends Action {

	public static final String ACTION_ID = "com.ti.ccstudio.debug.ui.memoryView.actions.CacheColoringAction"; //$NON-NLS-1$

	private IMemoryRenderingPreferences fRendering;

	public CacheColoringAction(String id, String label) {
		super(label, AS_CHECK_BOX);
		setId(id);
	}

	public void init(IMemoryRenderingPreferences rendering) {
		fRendering = rendering;
	}

	@Override
	public void run() {
		fRendering.handleShowCacheColoring(isChecked());
	}
}
