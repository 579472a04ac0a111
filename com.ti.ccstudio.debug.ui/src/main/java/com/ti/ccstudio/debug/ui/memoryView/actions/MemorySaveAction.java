package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.ui.memoryView.TIMemoryUIUtil;

/**
 * Saves target memory to a file through the save memory wizard.
 */
public class MemorySaveAction extends MemoryDumperAction {

	public static final String ACTION_ID = "com.ti.ccstudio.debug.ui.memoryView.actions.MemorySaveAction"; //$NON-NLS-1$

	public MemorySaveAction(String id, String label) {
		super(id, label);
	}

	@Override
	public void run() {
		TIMemoryUIUtil.saveMemory();
	}
}
