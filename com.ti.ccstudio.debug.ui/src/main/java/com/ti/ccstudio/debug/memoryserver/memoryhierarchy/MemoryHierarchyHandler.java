package com.ti.ccstudio.debug.memoryserver.memoryhierarchy;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption_MemoryLevelEnable;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;

/**
 * The memory hierarchy of a memory page: its levels in the order an access meets them, the caches first.
 */
public class MemoryHierarchyHandler {

	private final List<MemoryTypeDescriptor> levels;

	public MemoryHierarchyHandler(List<MemoryTypeDescriptor> levels) {
		this.levels = levels;
	}

	public List<MemoryTypeDescriptor> getMemoryLevels() {
		return levels;
	}

	public ArrayList<MemoryTypeDescriptor> getListOfTargetCaches() {
		ArrayList<MemoryTypeDescriptor> caches = new ArrayList<MemoryTypeDescriptor>();
		for (MemoryTypeDescriptor level : levels)
			if (level.isCache())
				caches.add(level);
		return caches;
	}

	/**
	 * The first level holding the address that the client's options don't bypass. Outside the CPU memory view
	 * accesses go past every level, so no level holds the address there.
	 *
	 * @param options the client's options, or null for none bypassed
	 * @return the level, or null
	 */
	public MemoryTypeDescriptor getMemoryLevel(BigInteger address, ClientConfigOptions options) {
		if (options != null && options.getCurrentMemoryView() != EnumMemoryViews.CPU_MEMORY_VIEW)
			return null;
		for (MemoryTypeDescriptor level : levels) {
			IConfigOption_MemoryLevelEnable option = options == null ? null : options
					.getMemoryLevelOption(level.getMemoryLevelIndex());
			if ((option == null || !option.isBypassed()) && level.contains(address))
				return level;
		}
		return null;
	}
}
