/*
 * Runs a memory or program load on the DSF session executor for one thread context, using the
 * parameters collected by the load/save wizard. The file type decides which engine request is
 * issued. Raw and data loads go through the target's memory access, starting at the first address
 * in the parameters. Object, hex and binary files go through the symbol manager. Every request
 * gets the same status listener, and that listener completes the query's request monitor, so the
 * query finishes when the engine reports back or when issuing the request throws.
 */
package com.ti.ccstudio.debug.ui.memoryView;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.LoadSaveMemoryWizard;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.MemoryDumperWizardPage;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IMemoryAccess;
import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.xpcom.XPCOMException;

import java.math.BigInteger;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

class LoadMemoryQuery extends Query<Object> {
	private final ThreadDMContext currentDMContext;
	private final LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters data;

	LoadMemoryQuery(final ThreadDMContext currentDMContext, final LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters data) {
		this.currentDMContext = currentDMContext;
		this.data = data;
	}

	@Override
	protected void execute(final DataRequestMonitor<Object> rm) {
		try {
			final IStringEventListener listener = new IStringEventListener() {
				@Override
				public void event(final String statusValue) {
					// A null, blank or case-insensitive "SUCCESS" status (for example " success ",
					// which trims and uppercases to "SUCCESS") completes the monitor with no
					// error. Any other text becomes an ERROR status carrying the load error code
					// and the engine's message.
					if (statusValue != null && !statusValue.trim().toUpperCase().equals("SUCCESS") && statusValue.trim().length() != 0) //$NON-NLS-1$
						rm.setStatus(new Status(IStatus.ERROR, CCSDebugPlugin.getUniqueIdentifier(), IMemoryAccess.LOAD_ERROR, statusValue, null));
					rm.done();
				}
			};

			// Ask Memory Access for memory
			final IMemoryAccess memoryAccess = currentDMContext.getTask().getMemoryAccess();

			Object objFormat = data.getFormat();
			String absolutePath = new Path(data.getAbsolutePath()).toPortableString();
			// Load data                     		    
			switch(data.getFileType()) {
			case TI_DATA:
				// The address and size arrive as hex strings; only the first entry is used. For
				// example, "1F00" parses to 7936, and BigInteger.longValue keeps only the low 64
				// bits.
				IDspValue addrValue = memoryAccess.createDspValue(IDspValue.Type.DATA64, (new BigInteger(data.getAddressList()[0],16)).longValue());
				// The runtime type of the chosen format selects the engine call: a file format
				// type uses requestMemoryLoad, a supported data type uses requestMemoryLoadData.
				if (objFormat instanceof MemoryDumperWizardPage.FileFormatType) {
					memoryAccess.requestMemoryLoad(
							addrValue,
							data.getMemoryPageNumber(), 
							(new BigInteger(data.getDataSizeList()[0],16)).intValue(),
							absolutePath, 
							listener);
				}
				else if (objFormat instanceof IDspValue.SupportedType) {
					memoryAccess.requestMemoryLoadData(
							addrValue, 
							data.getMemoryPageNumber(),
							(new BigInteger(data.getDataSizeList()[0],16)).intValue(), 
							absolutePath, 
							listener);
				}
				break; 
			case TI_RAW:
				addrValue = memoryAccess.createDspValue(IDspValue.Type.DATA64, (new BigInteger(data.getAddressList()[0],16)).longValue());
				memoryAccess.requestMemoryLoadRaw(
						addrValue, 
						data.getMemoryPageNumber(),
						absolutePath,
						data.getTypeSize(),
						data.isSwapped(),
						listener); 
				break;  
			// These formats need only the file path, so the wizard's address and size are not
			// passed.
			case Coff:
			case ELF:
			case HEX:
				currentDMContext.getTask().getSymbolManager().requestProgramDataLoad(absolutePath,listener);
				break;
			case Binary:
				// Binary loads pass the first address as a full BigInteger rather than a DSP
				// value.
				currentDMContext.getTask().getSymbolManager().requestBinFileProgramLoad(absolutePath,(new BigInteger(data.getAddressList()[0],16)),listener);
				break;
			}                    		                    		   

		}
		catch(final XPCOMException x) {
			// An XPCOMException thrown while building or issuing a request fails the monitor
			// through the plugin helper, so the query still completes.
			CCSDebugPlugin.failRequest(rm, 10004, x);
		}
	}
}
