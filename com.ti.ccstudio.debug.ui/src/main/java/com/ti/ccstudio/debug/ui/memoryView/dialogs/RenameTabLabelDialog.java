package com.ti.ccstudio.debug.ui.memoryView.dialogs;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.memoryView.preferences.IMemoryRenderingPreferences;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for a new name of a rendering, starting from its current one; the name can't be blank.
 */
public class RenameTabLabelDialog extends InputDialog {

	public RenameTabLabelDialog(Shell shell, IMemoryRenderingPreferences rendering) {
		super(shell, CCSDebugUIMessages.RenameDialog_title, CCSDebugUIMessages.RenameDialog_message,
				rendering.getUniqueID(), text -> text.trim().isEmpty() ? CCSDebugUIMessages.RenameDialog_blank
						: null);
	}

	public String getNewLabel() {
		return getValue().trim();
	}
}
