package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.ui.memoryView.TIMemoryUIUtil;

/**
 * Fills target memory with a pattern through the fill memory dialog.
 */
public class MemoryFillAction extends MemoryDumperAction {

	public static final String ACTION_ID = "com.ti.ccstudio.debug.ui.memoryView.actions.MemoryFillAction"; //$NON-NLS-1$

	public MemoryFillAction(String id, String label) {
		super(id, label);
	}

	@Override
	public void run() {
		TIMemoryUIUtil.fillMemory();
	}
}
