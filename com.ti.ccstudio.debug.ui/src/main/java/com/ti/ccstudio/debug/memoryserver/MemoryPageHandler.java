package com.ti.ccstudio.debug.memoryserver;

import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryHierarchyHandler;

/**
 * A memory page (address space) of a target, with its memory hierarchy.
 */
public class MemoryPageHandler {

	private final int page;
	private final MemoryHierarchyHandler hierarchy;

	public MemoryPageHandler(int page, MemoryHierarchyHandler hierarchy) {
		this.page = page;
		this.hierarchy = hierarchy;
	}

	public int getPage() {
		return page;
	}

	public MemoryHierarchyHandler getMemoryHierarchy() {
		return hierarchy;
	}
}
