/*
 * Copies a range of a rendering's bytes to another address of the same memory block. The range
 * comes from CopyAction.getRange and the destination from an input dialog; the bytes are read from
 * the rendering and written back through the block.
 */
package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.AddressDialog;

import java.math.BigInteger;

import org.eclipse.cdt.debug.ui.memory.traditional.Rendering;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IMemoryBlockExtension;
import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;

/**
 * Writes the selected or all shown data of a rendering to the memory at an address the user gives.
 */
public class CopyToMemoryAction extends Action {

	private final Rendering fRendering;
	private final boolean fAll;

	public CopyToMemoryAction(Rendering rendering, boolean all) {
		super(CopyAction.getLabel(all, false));
		fRendering = rendering;
		fAll = all;
	}

	@Override
	public void run() {
		BigInteger[] range = CopyAction.getRange(fRendering, fAll);
		// With nothing selected there is nothing to copy and no dialog is shown.
		if (range == null)
			return;
		InputDialog dialog = new InputDialog(fRendering.getShell(), CCSDebugUIMessages.CopyToMemory_title,
				CCSDebugUIMessages.CopyToMemory_message, "", //$NON-NLS-1$
				text -> AddressDialog.parseAddress(text) == null ? CCSDebugUIMessages.AddressDialog_invalidAddress : null);
		if (dialog.open() != Window.OK)
			return;
		BigInteger destination = AddressDialog.parseAddress(dialog.getValue());

		// The range counts addresses, and the byte count is that times the addressable size:
		// 0x1000 to 0x1010 with two-byte units gives 32 bytes.
		MemoryByte[] source = fRendering.getBytes(range[0], range[1].subtract(range[0]).intValue()
				* fRendering.getAddressableSize());
		byte[] data = new byte[source.length];
		for (int i = 0; i < data.length; i++) {
			// One unreadable byte aborts before anything is written, so the target never gets part
			// of a copy.
			if (!source[i].isReadable()) {
				MessageDialog.openError(fRendering.getShell(), CCSDebugUIMessages.CopyToMemory_title,
						CCSDebugUIMessages.CopyToMemory_unreadable);
				return;
			}
			data[i] = source[i].getValue();
		}

		IMemoryBlockExtension block = fRendering.getMemoryBlock();
		try {
			// setValue takes an offset from the block's base: destination 0x2000 on a block based
			// at 0x1000 writes at offset 0x1000.
			block.setValue(destination.subtract(block.getBigBaseAddress()), data);
			fRendering.refresh();
		} catch (DebugException e) {
			ErrorDialog.openError(fRendering.getShell(), CCSDebugUIMessages.CopyToMemory_title, null,
					e.getStatus());
		}
	}
}
