package com.ti.ccstudio.debug.memoryserver.configoptions;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;

/**
 * The bypass option of one level that a MemoryTypeDescriptor describes; it is named after the level.
 */
public class ConfigOption_MemoryLevelEnable extends ConfigOption implements IConfigOption_MemoryLevelEnable {

	private final MemoryTypeDescriptor level;
	private boolean bypassed;

	public ConfigOption_MemoryLevelEnable(MemoryTypeDescriptor level) {
		super(level.getName());
		this.level = level;
	}

	public EnumMemoryLevelIndex getMemoryLevelIndex() {
		return level.getMemoryLevelIndex();
	}

	public boolean isCache() {
		return level.isCache();
	}

	public boolean canBeBypassed() {
		return level.canBeBypassed();
	}

	public boolean isBypassed() {
		return bypassed;
	}

	/**
	 * Only a level that can be bypassed is.
	 */
	public void setIsBypassed(boolean bypassed) {
		this.bypassed = bypassed && canBeBypassed();
	}
}
