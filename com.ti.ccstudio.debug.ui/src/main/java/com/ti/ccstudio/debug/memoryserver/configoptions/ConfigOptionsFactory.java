package com.ti.ccstudio.debug.memoryserver.configoptions;

import java.util.ArrayList;
import java.util.List;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryHierarchyHandler;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;

/**
 * Makes the options of a memory server's clients from what the target reports: the colouring options of its memory
 * levels (with a bypass option for each level), the level whose cache lines are marked, and the memory view when the
 * target has more than one.
 */
public class ConfigOptionsFactory {

	public static final String MEMORY_LEVEL_COLORING_OPTIONS = "Memory Level Coloring Options"; //$NON-NLS-1$
	public static final String CACHE_LINE_BOUNDARY_MARKERS = "Cache Line Boundary Markers"; //$NON-NLS-1$
	public static final String MEMORY_VIEW = "Memory View"; //$NON-NLS-1$

	private final MemoryHierarchyHandler hierarchy;
	private final int memoryViewCount;

	public ConfigOptionsFactory(MemoryHierarchyHandler hierarchy, int memoryViewCount) {
		this.hierarchy = hierarchy;
		this.memoryViewCount = memoryViewCount;
	}

	public ClientConfigOptions createClientConfigOptions() {
		return new ClientConfigOptions(this);
	}

	/**
	 * Levels are shown as caches to begin with, and the lines of the first cache are the ones marked.
	 */
	List<IConfigOption> createOptions() {
		List<IConfigOption> options = new ArrayList<IConfigOption>();
		if (!hierarchy.getMemoryLevels().isEmpty()) {
			ConfigOption_MemoryLevelVisibilityOptionList coloring = new ConfigOption_MemoryLevelVisibilityOptionList(
					MEMORY_LEVEL_COLORING_OPTIONS, EnumMemoryLevelVisibilityMode.CACHE_VISIBILITY);
			for (MemoryTypeDescriptor level : hierarchy.getMemoryLevels())
				coloring.getNestedConfigOptionList().add(new ConfigOption_MemoryLevelEnable(level));
			options.add(coloring);
			List<MemoryTypeDescriptor> caches = hierarchy.getListOfTargetCaches();
			options.add(new ConfigOption_ListOfStrings(CACHE_LINE_BOUNDARY_MARKERS, EnumMemoryLevelIndex.values().length,
					caches.isEmpty() ? 0 : caches.get(0).getMemoryLevelIndex().getIndex()));
		}
		if (memoryViewCount > 1)
			options.add(new ConfigOption_MmuBypassOptionList(MEMORY_VIEW));
		return options;
	}
}
