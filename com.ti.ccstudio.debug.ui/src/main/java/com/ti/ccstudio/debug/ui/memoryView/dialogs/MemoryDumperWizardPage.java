package com.ti.ccstudio.debug.ui.memoryView.dialogs;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.memoryView.TIMemoryUIUtil;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The page of the load/save memory wizard: the file, its type and format, and the memory block
 * (start address, length, page). The address and length are numbers or expressions, evaluated on
 * the target when the wizard finishes. The page remembers its last values in the wizard's dialog
 * settings.
 */
public class MemoryDumperWizardPage extends WizardPage {

	/**
	 * The types of file that memory is loaded from or saved to.
	 */
	public enum SupportedFileFormatType {
		TI_DATA("TI Data"), //$NON-NLS-1$
		TI_RAW("TI Raw"), //$NON-NLS-1$
		Coff("COFF"), //$NON-NLS-1$
		ELF("ELF"), //$NON-NLS-1$
		HEX("Hex (Intel, TI-TXT)"), //$NON-NLS-1$
		Binary("Binary"), //$NON-NLS-1$
		IntelHex("Intel Hex"), //$NON-NLS-1$
		TI_TXT("TI-TXT"); //$NON-NLS-1$

		private final String label;

		SupportedFileFormatType(String label) {
			this.label = label;
		}

		/**
		 * @return whether this type is offered for loading (load true) or for saving
		 */
		boolean isOffered(boolean load) {
			return load ? ordinal() <= Binary.ordinal() : this != ELF && this != HEX;
		}
	}

	/**
	 * The formats of the values in a TI data file, in the order of their codes in its header
	 * (from 1).
	 */
	public enum FileFormatType {
		HEX, INTEGER, LONG, FLOAT
	}

	private static final String FILE = "file", TYPE = "type", FORMAT = "format", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			ADDRESS = "address", LENGTH = "length", PAGE = "page"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private final IAdaptable debugContext;
	private final ThreadDMContext context;
	private final boolean load;
	private final List<SupportedFileFormatType> types = new ArrayList<SupportedFileFormatType>();
	private Text file, address, length;
	private Combo type, format, page;

	MemoryDumperWizardPage(String title, IAdaptable debugContext, ThreadDMContext context, boolean load) {
		super("MemoryDumperWizardPage", title, null); //$NON-NLS-1$
		this.debugContext = debugContext;
		this.context = context;
		this.load = load;
		for (SupportedFileFormatType t : SupportedFileFormatType.values()) {
			if (t.isOffered(load))
				types.add(t);
		}
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		IDialogSettings settings = getDialogSettings();
		file = field(composite, CCSDebugUIMessages.MemoryDumper_file, settings.get(FILE), 1);
		Button browse = new Button(composite, SWT.PUSH);
		browse.setText(CCSDebugUIMessages.MemoryDumper_browse);
		browse.addListener(SWT.Selection, e -> {
			FileDialog dialog = new FileDialog(getShell(), load ? SWT.OPEN : SWT.SAVE);
			String path = dialog.open();
			if (path != null)
				file.setText(path);
		});
		type = combo(composite, CCSDebugUIMessages.MemoryDumper_type,
				types.stream().map(t -> t.label).toArray(String[]::new), settings.get(TYPE), 2);
		type.addListener(SWT.Selection, e -> update());
		format = combo(composite, CCSDebugUIMessages.MemoryDumper_format,
				Arrays.stream(FileFormatType.values()).map(Enum::name).toArray(String[]::new), settings.get(FORMAT), 2);
		address = field(composite, CCSDebugUIMessages.MemoryDumper_address, settings.get(ADDRESS), 2);
		length = field(composite, CCSDebugUIMessages.MemoryDumper_length, settings.get(LENGTH), 2);
		page = combo(composite, CCSDebugUIMessages.MemoryDumper_page,
				DebugUIUtils.getMemoryPageNames(debugContext), settings.get(PAGE), 2);
		update();
		setControl(composite);
	}

	/**
	 * Enables the fields that the chosen file type uses: a program load uses none of the memory
	 * block, a raw or binary load only its start.
	 */
	private void update() {
		SupportedFileFormatType t = types.get(type.getSelectionIndex());
		boolean program = load && (t == SupportedFileFormatType.Coff || t == SupportedFileFormatType.ELF
				|| t == SupportedFileFormatType.HEX);
		format.setEnabled(t == SupportedFileFormatType.TI_DATA);
		address.setEnabled(!program);
		page.setEnabled(!program);
		length.setEnabled(!program && (!load || t == SupportedFileFormatType.TI_DATA));
	}

	/**
	 * @return what the user chose, or null, with the page's error message set, when the file is
	 *         not given or an enabled field is empty or can't be evaluated
	 */
	LoadSaveMemoryOperationParameters getData() {
		LoadSaveMemoryOperationParameters data = new LoadSaveMemoryOperationParameters();
		data.path = file.getText().trim();
		IPath path = new Path(data.path);
		data.absolutePath = (path.isAbsolute() ? path
				: ResourcesPlugin.getWorkspace().getRoot().getLocation().append(path)).toOSString();
		data.fileType = types.get(type.getSelectionIndex());
		data.format = FileFormatType.values()[format.getSelectionIndex()];
		data.formatTypeIndex = format.getSelectionIndex() + 1;
		data.memoryPageNumber = DebugUIUtils.getMemoryPageNumber(debugContext, page.getText());
		data.typeSize = DebugUIUtils.getWordSize(debugContext, data.memoryPageNumber);
		try {
			if (data.path.length() == 0)
				throw new Exception(CCSDebugUIMessages.MemoryDumper_no_file);
			data.addressList = new String[] { evaluate(address, context) };
			data.dataSizeList = new String[] { evaluate(length, context) };
		} catch (Exception e) {
			setErrorMessage(e.getMessage());
			return null;
		}
		IDialogSettings settings = getDialogSettings();
		settings.put(FILE, file.getText());
		settings.put(TYPE, type.getText());
		settings.put(FORMAT, format.getText());
		settings.put(ADDRESS, address.getText());
		settings.put(LENGTH, length.getText());
		settings.put(PAGE, page.getText());
		return data;
	}

	/**
	 * Adds a labelled text field holding the value, empty when the value is null.
	 */
	static Text field(Composite parent, String label, String value, int span) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, span, 1));
		text.setText(value == null ? "" : value); //$NON-NLS-1$
		text.setData(label);
		return text;
	}

	/**
	 * Adds a labelled read-only combo with the value selected, or the first item when the value is
	 * null or not an item.
	 */
	static Combo combo(Composite parent, String label, String[] items, String value, int span) {
		new Label(parent, SWT.NONE).setText(label);
		Combo combo = new Combo(parent, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, span, 1));
		combo.setItems(items);
		combo.select(value == null ? 0 : Math.max(0, combo.indexOf(value)));
		return combo;
	}

	/**
	 * @return the value of the number or expression in an enabled field, in hexadecimal; "0" for
	 *         a disabled field
	 * @throws Exception naming the field when it is empty, or the expression when it has no value
	 */
	static String evaluate(Text field, ThreadDMContext context) throws Exception {
		String text = field.getText().trim();
		if (!field.isEnabled())
			return "0"; //$NON-NLS-1$
		if (text.length() == 0)
			throw new Exception(NLS.bind(CCSDebugUIMessages.MemoryDumper_empty_field, field.getData()));
		BigInteger value = TIMemoryUIUtil.syncEvaluateExpressionToBigInteger(text, context);
		if (value == null)
			throw new Exception(NLS.bind(CCSDebugUIMessages.MemoryDumper_no_value, text));
		return value.toString(16);
	}
}
