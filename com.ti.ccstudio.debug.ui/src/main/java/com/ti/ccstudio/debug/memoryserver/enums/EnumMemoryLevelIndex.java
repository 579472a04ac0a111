package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * The levels of a target's memory hierarchy; the index of a level is its position here.
 */
public enum EnumMemoryLevelIndex {
	NONE,
	L1P,
	L1D,
	L1,
	L2,
	L2_SHARED,
	L3,
	L3_SHARED,
	EXTERNAL;

	public int getIndex() {
		return ordinal();
	}

	/**
	 * @return the level of the index, or NONE for an unknown index
	 */
	public static EnumMemoryLevelIndex fromInt(int index) {
		return index >= 0 && index < values().length ? values()[index] : NONE;
	}
}
