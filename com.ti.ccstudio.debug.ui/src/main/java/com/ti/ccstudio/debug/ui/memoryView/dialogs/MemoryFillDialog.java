package com.ti.ccstudio.debug.ui.memoryView.dialogs;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that asks which memory block to fill with which pattern: start address, length, pattern
 * and page. The address, length and pattern are numbers or expressions, evaluated on the target
 * when OK is pressed; the dialog remembers its last values in the dialog settings it is given.
 */
public class MemoryFillDialog extends TitleAreaDialog {
	private static final String ADDRESS = "address", LENGTH = "length", PATTERN = "pattern", PAGE = "page"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private final IAdaptable debugContext;
	private IDialogSettings settings;
	private Text address, length, pattern;
	private Combo page;
	private LoadSaveMemoryOperationParameters data;

	public MemoryFillDialog(Shell parentShell, IAdaptable debugContext) {
		super(parentShell);
		this.debugContext = debugContext;
	}

	public void setDialogSettings(IDialogSettings settings) {
		this.settings = settings;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(CCSDebugUIMessages.MemoryFill_dialog_title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(CCSDebugUIMessages.MemoryFill_dialog_title);
		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout(2, false));
		address = MemoryDumperWizardPage.field(composite, CCSDebugUIMessages.MemoryDumper_address, settings.get(ADDRESS), 1);
		length = MemoryDumperWizardPage.field(composite, CCSDebugUIMessages.MemoryDumper_length, settings.get(LENGTH), 1);
		pattern = MemoryDumperWizardPage.field(composite, CCSDebugUIMessages.MemoryFill_pattern, settings.get(PATTERN), 1);
		page = MemoryDumperWizardPage.combo(composite, CCSDebugUIMessages.MemoryDumper_page,
				DebugUIUtils.getMemoryPageNames(debugContext), settings.get(PAGE), 1);
		return area;
	}

	/**
	 * Closes the dialog once every field is evaluated; otherwise tells what is wrong and stays open.
	 */
	@Override
	protected void okPressed() {
		ThreadDMContext context = DebugUIUtils.getThreadDMContext(debugContext);
		LoadSaveMemoryOperationParameters fill = new LoadSaveMemoryOperationParameters();
		try {
			fill.addressList = new String[] { MemoryDumperWizardPage.evaluate(address, context) };
			fill.dataSizeList = new String[] { MemoryDumperWizardPage.evaluate(length, context) };
			fill.fillPattern = MemoryDumperWizardPage.evaluate(pattern, context);
		} catch (Exception e) {
			setErrorMessage(e.getMessage());
			return;
		}
		fill.memoryPageNumber = DebugUIUtils.getMemoryPageNumber(debugContext, page.getText());
		fill.typeSize = DebugUIUtils.getWordSize(debugContext, fill.memoryPageNumber);
		settings.put(ADDRESS, address.getText());
		settings.put(LENGTH, length.getText());
		settings.put(PATTERN, pattern.getText());
		settings.put(PAGE, page.getText());
		data = fill;
		super.okPressed();
	}

	/**
	 * @return the block and pattern to fill with, once OK was pressed; null otherwise
	 */
	public LoadSaveMemoryOperationParameters getData() {
		return data;
	}
}
