package com.ti.ccstudio.debug.ui.memoryView.dialogs;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog of labelled fields that shows the values last entered, kept in its dialog settings. OK is enabled while
 * getError() finds the fields valid; an error line says why they are not.
 */
public abstract class AddressDialog extends Dialog {

	private final String fTitle;
	private final Map<String, Text> fTexts = new HashMap<String, Text>();
	private IDialogSettings fSettings;
	private Label fError;

	protected AddressDialog(Shell shell, String title) {
		super(shell);
		fTitle = title;
	}

	public void setDialogSettings(IDialogSettings settings) {
		fSettings = settings;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(fTitle);
	}

	protected String getLastValue(String key, String initial) {
		String value = fSettings == null ? null : fSettings.get(key);
		return value != null ? value : initial;
	}

	protected void setLastValue(String key, String value) {
		if (fSettings != null)
			fSettings.put(key, value);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		createFields(area);
		fError = new Label(area, SWT.NONE);
		fError.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return area;
	}

	protected abstract void createFields(Composite area);

	protected Text createText(Composite area, String label, String key, String initial) {
		new Label(area, SWT.NONE).setText(label);
		Text text = new Text(area, SWT.BORDER);
		text.setLayoutData(new GridData(200, SWT.DEFAULT));
		text.setText(getLastValue(key, initial));
		text.addModifyListener(e -> validate());
		fTexts.put(key, text);
		return text;
	}

	/**
	 * @return why the fields are not valid, or null when they are
	 */
	protected abstract String getError();

	private void validate() {
		String error = getError();
		fError.setText(error == null ? "" : error); //$NON-NLS-1$
		getButton(IDialogConstants.OK_ID).setEnabled(error == null);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		validate();
	}

	@Override
	protected void okPressed() {
		fTexts.forEach((key, text) -> setLastValue(key, text.getText()));
		super.okPressed();
	}

	/**
	 * @return the address of the text, a decimal or 0x hexadecimal number, or null when it is not one
	 */
	public static BigInteger parseAddress(String text) {
		String address = text.trim().toLowerCase();
		try {
			BigInteger value = address.startsWith("0x") ? new BigInteger(address.substring(2), 16) //$NON-NLS-1$
					: new BigInteger(address);
			return value.signum() < 0 ? null : value;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
