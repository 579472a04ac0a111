/*
 * Builds a new MemoryRendering each time a rendering is requested, passing on the requested id
 * unchanged; nothing is cached or shared.
 */
package com.ti.ccstudio.debug.ui.memoryView.rendering;

import org.eclipse.debug.ui.memory.IMemoryRendering;
import org.eclipse.debug.ui.memory.IMemoryRenderingTypeDelegate;

/**
 * Creates the renderings of the rendering type com.ti.ccstudio.memory.ui.view.rendering.
 */
public class MemoryRenderingTypeDelegate implements IMemoryRenderingTypeDelegate {

	public IMemoryRendering createRendering(String id) {
		return new MemoryRendering(id);
	}
}
