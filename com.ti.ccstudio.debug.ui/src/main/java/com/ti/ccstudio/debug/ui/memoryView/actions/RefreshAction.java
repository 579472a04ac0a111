package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.memoryView.preferences.IMemoryRenderingPreferences;

import org.eclipse.jface.action.Action;

/**
 * Reads the memory of a rendering again; off while the rendering is locked or its target is not connected.
 */
public class RefreshAction extends Action {

	private IMemoryRenderingPreferences fRendering;

	public RefreshAction() {
		super(CCSDebugUIMessages.ContextMenu_refresh_label);
	}

	public void init(IMemoryRenderingPreferences rendering) {
		fRendering = rendering;
	}

	public void updateEnablement() {
		setEnabled(fRendering != null && !fRendering.isLocked() && fRendering.isTargetConnected());
	}

	@Override
	public void run() {
		fRendering.handleRefreshAction();
	}
}
