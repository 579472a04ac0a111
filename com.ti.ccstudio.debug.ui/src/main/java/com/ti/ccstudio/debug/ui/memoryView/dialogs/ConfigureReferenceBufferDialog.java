/*
 * Asks for a reference buffer's range as two addresses, decimal or 0x hexadecimal, which the base
 * dialog checks through getError on each edit. The getters return what the last check parsed. OK
 * is enabled only while both addresses parse and the end is not before the start.
 */
package com.ti.ccstudio.debug.ui.memoryView.dialogs;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import java.math.BigInteger;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the first and the last address of a rendering's reference buffer.
 */
public class ConfigureReferenceBufferDialog extends AddressDialog {

	private final String fInitialStart;
	private final String fInitialEnd;
	private Text fStart;
	private Text fEnd;
	/**
	 * Set only by getError; null before the first check or while the text is not an address.
	 */
	private BigInteger fStartAddress;
	private BigInteger fEndAddress;

	/**
	 * The addresses given are shown when none were entered before.
	 */
	public ConfigureReferenceBufferDialog(Shell shell, String initialStart, String initialEnd) {
		super(shell, CCSDebugUIMessages.ReferenceDialog_title);
		fInitialStart = initialStart;
		fInitialEnd = initialEnd;
	}

	@Override
	protected void createFields(Composite area) {
		// The keys store the values last entered; the given initial addresses show only when the
		// settings hold none.
		fStart = createText(area, CCSDebugUIMessages.AddressDialog_startAddress_label, "start", fInitialStart); //$NON-NLS-1$
		fEnd = createText(area, CCSDebugUIMessages.AddressDialog_endAddress_label, "end", fInitialEnd); //$NON-NLS-1$
	}

	@Override
	protected String getError() {
		fStartAddress = parseAddress(fStart.getText());
		fEndAddress = parseAddress(fEnd.getText());
		if (fStartAddress == null || fEndAddress == null)
			return CCSDebugUIMessages.AddressDialog_invalidAddress;
		// Equal addresses pass: start 0x100 with end 0x100 is valid, end 0xff gives the error.
		return fEndAddress.compareTo(fStartAddress) < 0 ? CCSDebugUIMessages.ReferenceDialog_endBeforeStart : null;
	}

	public BigInteger getStartAddress() {
		return fStartAddress;
	}

	public BigInteger getEndAddress() {
		return fEndAddress;
	}
}
