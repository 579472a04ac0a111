package com.ti.ccstudio.debug.memoryserver.memoryhierarchy;

import java.math.BigInteger;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;

/**
 * One level of a target's memory hierarchy, a cache or a memory, with the address ranges it holds.
 */
public class MemoryTypeDescriptor {

	private final EnumMemoryLevelIndex level;
	private final String name;
	private final boolean cache;
	private final boolean bypassable;
	private final int cacheLineSize;
	private final BigInteger[] ranges;

	/**
	 * @param cacheLineSize the length of a cache line in addressable units, 0 for a memory
	 * @param ranges the first and the last address of each range the level holds
	 */
	public MemoryTypeDescriptor(EnumMemoryLevelIndex level, String name, boolean cache, boolean bypassable,
			int cacheLineSize, BigInteger... ranges) {
		this.level = level;
		this.name = name;
		this.cache = cache;
		this.bypassable = bypassable;
		this.cacheLineSize = cacheLineSize;
		this.ranges = ranges;
	}

	public EnumMemoryLevelIndex getMemoryLevelIndex() {
		return level;
	}

	public String getName() {
		return name;
	}

	public boolean isCache() {
		return cache;
	}

	public boolean canBeBypassed() {
		return bypassable;
	}

	public int getCacheLineSize() {
		return cacheLineSize;
	}

	public boolean contains(BigInteger address) {
		for (int i = 0; i + 1 < ranges.length; i += 2)
			if (address.compareTo(ranges[i]) >= 0 && address.compareTo(ranges[i + 1]) <= 0)
				return true;
		return false;
	}
}
