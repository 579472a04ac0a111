/*
 * Stores a chosen index among count values, 0 to count minus 1; the constructor takes the starting
 * index unchecked.
 */
package com.ti.ccstudio.debug.memoryserver.configoptions;

/**
 * An option whose value is one of a number of strings.
 */
public class ConfigOption_ListOfStrings extends ConfigOption implements IConfigOption_ListOfStrings {

	private final int count;
	private int current;

	public ConfigOption_ListOfStrings(String name, int count, int current) {
		super(name);
		this.count = count;
		this.current = current;
	}

	public int getCurrentIndex() {
		return current;
	}

	public boolean setCurrentIndex(int index, String[] errString) {
		// With count 3, index 3 is refused: errString[0] gets the reason and the index stays as it
		// was.
		if (index < 0 || index >= count) {
			errString[0] = getName() + ": no value " + index; //$NON-NLS-1$
			return false;
		}
		current = index;
		return true;
	}
}
