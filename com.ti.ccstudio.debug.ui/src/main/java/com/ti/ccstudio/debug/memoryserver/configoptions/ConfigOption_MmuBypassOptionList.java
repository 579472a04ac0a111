package com.ti.ccstudio.debug.memoryserver.configoptions;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;

/**
 * The memory view a client looks through: the CPU view goes through the MMU and caches, the others bypass them.
 */
public class ConfigOption_MmuBypassOptionList extends ConfigOption_ListOfStrings {

	public ConfigOption_MmuBypassOptionList(String name) {
		super(name, EnumMemoryViews.values().length, EnumMemoryViews.CPU_MEMORY_VIEW.ordinal());
	}

	public EnumMemoryViews getCurrentMemoryView() {
		return EnumMemoryViews.fromInt(getCurrentIndex());
	}

	public void setCurrentMemoryView(EnumMemoryViews view) {
		setCurrentIndex(view.ordinal(), new String[1]);
	}
}
