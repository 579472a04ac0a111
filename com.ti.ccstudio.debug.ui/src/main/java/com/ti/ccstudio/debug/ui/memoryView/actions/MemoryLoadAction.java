package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.ui.memoryView.TIMemoryUIUtil;

/**
 * Loads a file into target memory through the load memory wizard.
 */
public class MemoryLoadAction extends MemoryDumperAction {

	public static final String ACTION_ID = "com.ti.ccstudio.debug.ui.memoryView.actions.MemoryLoadAction"; //$NON-NLS-1$

	public MemoryLoadAction(String id, String label) {
		super(id, label);
	}

	@Override
	public void run() {
		TIMemoryUIUtil.loadMemory();
	}
}
