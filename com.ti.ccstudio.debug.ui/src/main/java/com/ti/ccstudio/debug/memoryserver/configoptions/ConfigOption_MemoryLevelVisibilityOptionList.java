/*
 * Maps each EnumMemoryLevelVisibilityMode to the list index by ordinal, so every mode is a valid
 * index.
 */
package com.ti.ccstudio.debug.memoryserver.configoptions;

/**
 * The visibility mode of the memory levels, with an IConfigOption_MemoryLevelEnable nested for each level.
 */
public class ConfigOption_MemoryLevelVisibilityOptionList extends ConfigOption_ListOfStrings {

	public ConfigOption_MemoryLevelVisibilityOptionList(String name, EnumMemoryLevelVisibilityMode mode) {
		super(name, EnumMemoryLevelVisibilityMode.values().length, mode.ordinal());
	}

	public EnumMemoryLevelVisibilityMode getMode() {
		return EnumMemoryLevelVisibilityMode.values()[getCurrentIndex()];
	}

	public void setMode(EnumMemoryLevelVisibilityMode mode) {
		// The error array is discarded, since an ordinal is always within the count.
		setCurrentIndex(mode.ordinal(), new String[1]);
	}

	public boolean isAnyMemoryLevelBypassed() {
		// Each nested option is cast, so any other kind nested here throws ClassCastException.
		for (IConfigOption option : getNestedConfigOptionList())
			if (((IConfigOption_MemoryLevelEnable) option).isBypassed())
				return true;
		return false;
	}
}
