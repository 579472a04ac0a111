package com.ti.ccstudio.debug.ui.memoryView.dialogs;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard that asks which file to load into target memory, or to save target memory to, and how.
 */
public class LoadSaveMemoryWizard extends Wizard {

	/**
	 * What the user chose: the file, its type and format, and the memory blocks; addresses and sizes
	 * are hexadecimal strings, sizes count address units.
	 */
	public static class LoadSaveMemoryOperationParameters {
		String path;
		String absolutePath;
		MemoryDumperWizardPage.SupportedFileFormatType fileType;
		Object format;
		String[] addressList;
		String[] dataSizeList;
		int memoryPageNumber;
		int typeSize;
		boolean swapped;
		int formatTypeIndex;
		boolean append;
		String fillPattern;

		/** @return the file's path as the user typed it */
		public String getPath() {
			return path;
		}

		/** @return the file's path, a relative one resolved against the workspace's location */
		public String getAbsolutePath() {
			return absolutePath;
		}

		public MemoryDumperWizardPage.SupportedFileFormatType getFileType() {
			return fileType;
		}

		/** @return the values' format of a TI data file, a {@link MemoryDumperWizardPage.FileFormatType} */
		public Object getFormat() {
			return format;
		}

		public String[] getAddressList() {
			return addressList;
		}

		public String[] getDataSizeList() {
			return dataSizeList;
		}

		public int getMemoryPageNumber() {
			return memoryPageNumber;
		}

		/** @return the size of a value in address units: the page's word size */
		public int getTypeSize() {
			return typeSize;
		}

		/** @return whether the bytes of each value are swapped */
		public boolean isSwapped() {
			return swapped;
		}

		/** @return the code of the format in a TI data file's header */
		public int getFormatTypeIndex() {
			return formatTypeIndex;
		}

		/** @return whether a saved file is appended to */
		public boolean isAppend() {
			return append;
		}

		/** @return the value that a fill repeats, in hexadecimal */
		public String getFillPattern() {
			return fillPattern;
		}
	}

	private final MemoryDumperWizardPage page;
	private LoadSaveMemoryOperationParameters data;

	/**
	 * @param operation 1 to load memory from a file, 2 to save memory to a file
	 */
	public LoadSaveMemoryWizard(Shell shell, IAdaptable debugContext, ThreadDMContext context, int operation) {
		setWindowTitle(operation == 1 ? CCSDebugUIMessages.MemoryLoad_wizard_title : CCSDebugUIMessages.MemorySave_wizard_title);
		page = new MemoryDumperWizardPage(getWindowTitle(), debugContext, context, operation == 1);
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		data = page.getData();
		return data != null;
	}

	/**
	 * @return what the user chose, once the wizard has finished
	 */
	public LoadSaveMemoryOperationParameters getData() {
		return data;
	}
}
