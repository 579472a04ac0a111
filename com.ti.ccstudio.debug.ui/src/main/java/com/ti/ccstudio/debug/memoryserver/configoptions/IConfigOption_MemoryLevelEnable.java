package com.ti.ccstudio.debug.memoryserver.configoptions;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;

/**
 * The option of one level of the memory hierarchy: whether accesses bypass it.
 */
public interface IConfigOption_MemoryLevelEnable extends IConfigOption {

	EnumMemoryLevelIndex getMemoryLevelIndex();

	boolean isCache();

	boolean canBeBypassed();

	boolean isBypassed();

	void setIsBypassed(boolean bypassed);
}
