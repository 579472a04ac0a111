/*
 * Runs one memory fill on the target through the thread's task and completes the query when the
 * target answers. execute turns the hexadecimal address, fill pattern and size from the dialog's
 * parameters into values for requestMemoryFill and passes a listener that finishes the request
 * monitor. Whoever waits on the query is released by that listener, or by an XPCOMException while
 * the request is issued.
 */
package com.ti.ccstudio.debug.ui.memoryView;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.LoadSaveMemoryWizard;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IMemoryAccess;
import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.xpcom.XPCOMException;

import java.math.BigInteger;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Query that asks the target's memory access to fill a memory block with the pattern chosen in the
 * fill dialog. It completes when the target reports back through the listener.
 */
class FillMemoryQuery extends Query<Object> {
	private final ThreadDMContext currentDMContext;
	private final LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters data;

	FillMemoryQuery(final ThreadDMContext currentDMContext, final LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters data) {
		this.currentDMContext = currentDMContext;
		this.data = data;
	}

	@Override
	protected void execute(final DataRequestMonitor<Object> rm) {
		try {
			final IStringEventListener listener = new IStringEventListener() {
				@Override
				public void event(final String statusValue) {
					// A null, blank or success status, in any case and with surrounding spaces,
					// leaves the monitor OK; " Success " trims and upper-cases to SUCCESS. Any
					// other text becomes the error message.
					if (statusValue != null && !statusValue.trim().toUpperCase().equals("SUCCESS") && statusValue.trim().length() != 0) //$NON-NLS-1$
						rm.setStatus(new Status(IStatus.ERROR, CCSDebugPlugin.getUniqueIdentifier(), IMemoryAccess.FILL_ERROR, statusValue, null));
					rm.done();
				}
			};

			final IMemoryAccess memoryAccess = currentDMContext.getTask().getMemoryAccess();
			// Only the first entry of the address and size lists is used. Each hex string is read
			// as a BigInteger, so "8000" is 32768; longValue keeps its low 64 bits, and intValue
			// for the size its low 32.
			IDspValue addrValue = memoryAccess.createDspValue(IDspValue.Type.DATA64, (new BigInteger(data.getAddressList()[0],16)).longValue());
			IDspValue patternValue = memoryAccess.createDspValue(IDspValue.Type.DATA64, (new BigInteger(data.getFillPattern(),16)).longValue());
			memoryAccess.requestMemoryFill(
					addrValue, data.getMemoryPageNumber(), (new BigInteger(data.getDataSizeList()[0],16)).intValue(),
					patternValue, data.getTypeSize(), listener);
		}
		catch(final XPCOMException x) {
			CCSDebugPlugin.failRequest(rm, 10004, x);
		}
	}
}
