package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import java.math.BigInteger;

import org.eclipse.cdt.debug.ui.memory.traditional.IMemorySelection;
import org.eclipse.cdt.debug.ui.memory.traditional.Rendering;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;

/**
 * Copies the selected or all shown data of a rendering to the clipboard as text, a line for each row, with or
 * without the addresses of the rows.
 */
public class CopyAction extends Action {

	private final Rendering fRendering;
	private final boolean fAll;
	private final boolean fWithAddresses;

	public CopyAction(Rendering rendering, boolean all, boolean withAddresses) {
		super(getLabel(all, withAddresses));
		fRendering = rendering;
		fAll = all;
		fWithAddresses = withAddresses;
	}

	static String getLabel(boolean all, boolean withAddresses) {
		if (all)
			return withAddresses ? CCSDebugUIMessages.ContextMenu_allDataWithAddresses_label
					: CCSDebugUIMessages.ContextMenu_allData_label;
		return withAddresses ? CCSDebugUIMessages.ContextMenu_selectedDataWithAddresses_label
				: CCSDebugUIMessages.ContextMenu_selectedData_label;
	}

	@Override
	public void run() {
		String text = getText(fRendering, fAll, fWithAddresses);
		if (text.isEmpty())
			return;
		Clipboard clipboard = new Clipboard(fRendering.getDisplay());
		try {
			clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
		} finally {
			clipboard.dispose();
		}
	}

	/**
	 * @return the first address and the address after the last of the selected or all shown data, or null when
	 *         nothing is selected
	 */
	static BigInteger[] getRange(Rendering rendering, boolean all) {
		if (all)
			return new BigInteger[] { rendering.getViewportStartAddress(),
					rendering.getViewportEndAddress().add(BigInteger.ONE) };
		IMemorySelection selection = rendering.getSelection();
		return selection.hasSelection() ? new BigInteger[] { selection.getStart(), selection.getEnd() } : null;
	}

	/**
	 * The data as the rendering shows it, a line for each row, the columns apart by a space.
	 */
	static String getText(Rendering rendering, boolean all, boolean withAddresses) {
		BigInteger[] range = getRange(rendering, all);
		StringBuilder text = new StringBuilder();
		if (range == null)
			return ""; //$NON-NLS-1$
		BigInteger perColumn = BigInteger.valueOf(rendering.getAddressesPerColumn());
		BigInteger perRow = BigInteger.valueOf(rendering.getAddressesPerRow());
		for (BigInteger column = range[0]; column.compareTo(range[1]) < 0; column = column.add(perColumn)) {
			boolean rowStart = column.subtract(rendering.getViewportStartAddress()).mod(perRow).signum() == 0;
			if (text.length() > 0)
				text.append(rowStart ? System.lineSeparator() : " "); //$NON-NLS-1$
			if (withAddresses && (rowStart || text.length() == 0))
				text.append(rendering.getAddressString(column)).append(": "); //$NON-NLS-1$
			text.append(rendering.getColumnText(column).trim());
		}
		return text.toString();
	}
}
