package com.ti.ccstudio.debug.memoryserver.configoptions;

/**
 * Which levels of the memory hierarchy are made visible: none, the caches, or the caches and the memories.
 */
public enum EnumMemoryLevelVisibilityMode {
	NONE,
	CACHE_VISIBILITY,
	CACHE_AND_MEMORY_LEVEL_VISIBILITY
}
