package com.ti.ccstudio.debug.ui.memoryView.dialogs;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import java.math.BigInteger;
import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks how a rendering's tiler display shows the memory: from which address, in rows of how many addressable units
 * (a multiple of a column), in tiled elements of 8, 16 or 32 bits, and whether the rows show the tiled elements.
 */
public class ConfigureTilerDisplayDialog extends AddressDialog {

	private final BigInteger fMemoryEnd;
	private final int fAddressesPerColumn;
	private Text fStart;
	private Text fRowSize;
	private Combo fType;
	private Button fShowTiledData;
	private BigInteger fStartAddress;
	private int fRowSizeValue;
	private int fTilerType;
	private boolean fShowTiledDataValue;

	/**
	 * @param memoryEnd the last address of the memory
	 */
	public ConfigureTilerDisplayDialog(Shell shell, BigInteger memoryEnd, int addressesPerColumn) {
		super(shell, CCSDebugUIMessages.TilerDialog_title);
		fMemoryEnd = memoryEnd;
		fAddressesPerColumn = addressesPerColumn;
	}

	@Override
	protected void createFields(Composite area) {
		fStart = createText(area, CCSDebugUIMessages.AddressDialog_startAddress_label, "start", "0x0"); //$NON-NLS-1$ //$NON-NLS-2$
		fRowSize = createText(area, CCSDebugUIMessages.TilerDialog_rowSize_label, "rowSize", //$NON-NLS-1$
				String.valueOf(16 * fAddressesPerColumn));
		new Label(area, SWT.NONE).setText(CCSDebugUIMessages.TilerDialog_tilerType_label);
		fType = new Combo(area, SWT.DROP_DOWN | SWT.READ_ONLY);
		fType.setItems("8-bit", "16-bit", "32-bit"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		fType.select(Integer.parseInt(getLastValue("type", "0"))); //$NON-NLS-1$ //$NON-NLS-2$
		fShowTiledData = new Button(area, SWT.CHECK);
		fShowTiledData.setText(CCSDebugUIMessages.TilerDialog_showTiledData_label);
		fShowTiledData.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		fShowTiledData.setSelection(Boolean.parseBoolean(getLastValue("showTiledData", "false"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected String getError() {
		fStartAddress = parseAddress(fStart.getText());
		if (fStartAddress == null)
			return CCSDebugUIMessages.AddressDialog_invalidAddress;
		if (fStartAddress.compareTo(fMemoryEnd) > 0)
			return MessageFormat.format(CCSDebugUIMessages.TilerDialog_startPastEnd, "0x" + fMemoryEnd.toString(16)); //$NON-NLS-1$
		try {
			fRowSizeValue = Integer.parseInt(fRowSize.getText().trim());
		} catch (NumberFormatException e) {
			fRowSizeValue = 0;
		}
		return fRowSizeValue > 0 && fRowSizeValue % fAddressesPerColumn == 0 ? null : MessageFormat.format(
				CCSDebugUIMessages.TilerDialog_rowSizeError, fAddressesPerColumn);
	}

	@Override
	protected void okPressed() {
		fTilerType = 8 << fType.getSelectionIndex();
		fShowTiledDataValue = fShowTiledData.getSelection();
		setLastValue("type", String.valueOf(fType.getSelectionIndex())); //$NON-NLS-1$
		setLastValue("showTiledData", String.valueOf(fShowTiledDataValue)); //$NON-NLS-1$
		super.okPressed();
	}

	public BigInteger getStartAddress() {
		return fStartAddress;
	}

	/**
	 * @return the addressable units of a row
	 */
	public int getRowSize() {
		return fRowSizeValue;
	}

	/**
	 * @return the bits of a tiled element
	 */
	public int getTilerType() {
		return fTilerType;
	}

	public boolean getShowTiledData() {
		return fShowTiledDataValue;
	}
}
