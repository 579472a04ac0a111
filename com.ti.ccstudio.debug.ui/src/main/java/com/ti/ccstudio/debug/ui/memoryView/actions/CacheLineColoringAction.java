/*
 * A check-box action that tells its rendering to show or hide markers at cache line boundaries.
 */
package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.ui.memoryView.preferences.IMemoryRenderingPreferences;

import org.eclipse.jface.action.Action;

/**
 * Switches a rendering's markers at the cache line boundaries.
 */
public class CacheLineColoringAction extends Action {

	public static final String ACTION_ID = "com.ti.ccstudio.debug.ui.memoryView.actions.CacheLineColoringAction"; //$NON-NLS-1$

	private IMemoryRenderingPreferences fRendering;

	public CacheLineColoringAction(String id, String label) {
		super(label, AS_CHECK_BOX);
		setId(id);
	}

	/**
	 * Must be called before the first run, which uses the rendering set here.
	 */
	public void init(IMemoryRenderingPreferences rendering) {
		fRendering = rendering;
	}

	@Override
	public void run() {
		// By the time run is called the check box has already toggled, so isChecked gives the new
		// state.
		fRendering.handleShowCacheLineMarker(isChecked());
	}
}
