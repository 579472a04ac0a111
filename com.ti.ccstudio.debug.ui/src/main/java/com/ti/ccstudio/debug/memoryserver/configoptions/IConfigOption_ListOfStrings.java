package com.ti.ccstudio.debug.memoryserver.configoptions;

/**
 * An option whose value is one of a list of strings, chosen by its index.
 */
public interface IConfigOption_ListOfStrings extends IConfigOption {

	int getCurrentIndex();

	/**
	 * @param errString receives the reason in its first element when the index is refused
	 * @return whether the index was taken
	 */
	boolean setCurrentIndex(int index, String[] errString);
}
