/*
 * Runs a memory save on the DSF session executor for one thread context, using the wizard's
 * parameters to choose the engine request that writes the file. Data, raw and binary saves cover
 * one range: the first address and size entries, parsed from hex. COFF, Intel hex and TI text
 * saves can cover several ranges, sent as parallel address and size arrays. Each request shares a
 * status listener that completes the query's request monitor. An XPCOMException raised while
 * issuing the request fails the monitor instead.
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

class SaveMemoryQuery extends Query<Object> {
	private final ThreadDMContext currentDMContext;
	private final LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters data;

	SaveMemoryQuery(final ThreadDMContext currentDMContext, final LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters data) {
		this.currentDMContext = currentDMContext;
		this.data = data;
	}
	
	@Override
	protected void execute(final DataRequestMonitor<Object> rm) {
		try {
			final IStringEventListener listener = new IStringEventListener() {
				@Override
				public void event(final String statusValue) {
					// Null, blank or case-insensitive "SUCCESS" statuses finish without error; any
					// other text becomes an ERROR status with the save error code and the engine's
					// message.
					if (statusValue != null && !statusValue.trim().toUpperCase().equals("SUCCESS") && statusValue.trim().length() != 0) //$NON-NLS-1$
						rm.setStatus(new Status(IStatus.ERROR, CCSDebugPlugin.getUniqueIdentifier(), IMemoryAccess.SAVE_ERROR, statusValue, null));
					rm.done();
				}
			};

			// Ask Memory Access for memory
			final IMemoryAccess memoryAccess = currentDMContext.getTask().getMemoryAccess();
			currentDMContext.getTask().getExpressionEvaluator();

			String absolutePath = new Path(data.getAbsolutePath()).toPortableString();
			// Save data for datatype
			switch(data.getFileType()) {
			case TI_DATA:
				// Only the first hex address and size are used; the format index and append flag
				// come straight from the wizard.
				IDspValue addrValue = memoryAccess.createDspValue(IDspValue.Type.DATA64, (new BigInteger(data.getAddressList()[0],16)).longValue());
				memoryAccess.requestMemorySaveData(
						addrValue, data.getMemoryPageNumber(), (new BigInteger(data.getDataSizeList()[0],16)).intValue(),absolutePath,
						data.getFormatTypeIndex(),data.isAppend(),listener);
				break;
			case TI_RAW:
				addrValue = memoryAccess.createDspValue(IDspValue.Type.DATA64, (new BigInteger(data.getAddressList()[0],16)).longValue());
				// Raw saves also pass the element type size and whether bytes are swapped.
				memoryAccess.requestMemorySaveRaw(
						addrValue, data.getMemoryPageNumber(), (new BigInteger(data.getDataSizeList()[0],16)).intValue(),absolutePath,
						data.getTypeSize(),data.isSwapped(),listener); 
				break;  
			case Coff:
			case IntelHex:
			case TI_TXT:
				// Address i is paired with size i, and both are parsed from hex. For example,
				// addresses {"100","200"} with sizes {"10","20"} give addList {256,512} and
				// sizeList {16,32}; intValue keeps only the low 32 bits of each size.
				String[] addressList = data.getAddressList();
				String[] dataSizeList = data.getDataSizeList();
				long[] addList = new long[addressList.length];
				int[] sizeList = new int[dataSizeList.length];				
				// A request is issued only when both lists have entries; otherwise the monitor is
				// completed at once with no error status and no file is written.
				if ((addressList != null && addressList.length > 0) & (dataSizeList != null && dataSizeList.length > 0)) {
					for (int i = 0; i < addressList.length; i++) {
						addList[i] = (new BigInteger(addressList[i],16)).longValue();
						sizeList[i] = (new BigInteger(dataSizeList[i],16)).intValue();
					}
					if(data.getFileType() == MemoryDumperWizardPage.SupportedFileFormatType.Coff)
						memoryAccess.requestMemorySaveCoff(absolutePath, data.getMemoryPageNumber(), addList, sizeList,
								listener);
					else {
						// Every format that reaches this branch other than Intel hex is written as
						// TI text.
						IMemoryAccess.HexFormatType format;
						if(data.getFileType() == MemoryDumperWizardPage.SupportedFileFormatType.IntelHex) {
							format = IMemoryAccess.HexFormatType.INTELHEX;
						}
						else {
							format = IMemoryAccess.HexFormatType.TI_TXT;
						}
						memoryAccess.requestMemorySaveHex(
							absolutePath, format, data.getMemoryPageNumber(),
							addList, sizeList,listener);
					}
				}
				else
					rm.done();
				break;
			case Binary:
				addrValue = memoryAccess.createDspValue(IDspValue.Type.DATA64, (new BigInteger(data.getAddressList()[0],16)).longValue());
				// Binary saves write one range, starting at the first address, for the first size.
				memoryAccess.requestMemorySaveBin(addrValue, data.getMemoryPageNumber(),(new BigInteger(data.getDataSizeList()[0],16)).intValue(), absolutePath,listener);
			}					

		}
		catch(final XPCOMException x) {
			CCSDebugPlugin.failRequest(rm, 10004, x);
		}
	}
}
