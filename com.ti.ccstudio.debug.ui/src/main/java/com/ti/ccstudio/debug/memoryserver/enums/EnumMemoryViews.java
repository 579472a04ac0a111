package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * The ways of looking at a target's memory: as the CPU sees it (through its MMU and caches) or as physical memory.
 */
public enum EnumMemoryViews {
	CPU_MEMORY_VIEW,
	PHYSICAL_MEMORY_VIEW;

	/**
	 * @return the view of the number, or the CPU view for an unknown number
	 */
	public static EnumMemoryViews fromInt(int value) {
		return value == PHYSICAL_MEMORY_VIEW.ordinal() ? PHYSICAL_MEMORY_VIEW : CPU_MEMORY_VIEW;
	}
}
