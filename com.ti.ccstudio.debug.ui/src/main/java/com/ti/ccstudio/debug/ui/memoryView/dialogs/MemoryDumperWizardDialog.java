package com.ti.ccstudio.debug.ui.memoryView.dialogs;

import com.ti.ccstudio.debug.ui.memoryView.dialogs.LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog of the load/save memory wizard.
 */
public class MemoryDumperWizardDialog extends WizardDialog {

	public MemoryDumperWizardDialog(Shell parentShell, LoadSaveMemoryWizard wizard) {
		super(parentShell, wizard);
	}

	/**
	 * Grows the shell to hold the whole page: its size is computed before the page's title area is
	 * complete.
	 */
	@Override
	public void create() {
		super.create();
		Point size = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		Point current = getShell().getSize();
		getShell().setSize(Math.max(size.x, current.x), Math.max(size.y, current.y));
	}

	/**
	 * @return what the user chose, once the wizard has finished; null otherwise
	 */
	public LoadSaveMemoryOperationParameters getData() {
		return ((LoadSaveMemoryWizard) getWizard()).getData();
	}
}
