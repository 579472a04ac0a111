package com.ti.ccstudio.debug.memoryserver.configoptions;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;

/**
 * A memory view that a target supports, with the text shown for it.
 */
public class MemoryView {

	private final EnumMemoryViews view;
	private final String description;

	public MemoryView(EnumMemoryViews view, String description) {
		this.view = view;
		this.description = description;
	}

	public EnumMemoryViews getView() {
		return view;
	}

	public String getDescription() {
		return description;
	}
}
