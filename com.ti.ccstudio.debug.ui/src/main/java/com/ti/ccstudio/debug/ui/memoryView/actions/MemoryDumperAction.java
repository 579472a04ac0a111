package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.ui.memoryView.preferences.IMemoryRenderingPreferences;

import org.eclipse.jface.action.Action;

/**
 * An action of a rendering's context menu that moves target memory through a dialog; off while the rendering is
 * locked or its target is not connected.
 */
abstract class MemoryDumperAction extends Action {

	private IMemoryRenderingPreferences fRendering;

	MemoryDumperAction(String id, String label) {
		super(label);
		setId(id);
	}

	public void init(IMemoryRenderingPreferences rendering) {
		fRendering = rendering;
	}

	@Override
	public boolean isEnabled() {
		return fRendering != null && !fRendering.isLocked() && fRendering.isTargetConnected();
	}
}
