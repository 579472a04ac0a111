package com.ti.ccstudio.debug.ui.memoryView.rendering;

import java.math.BigInteger;

import org.eclipse.cdt.debug.ui.memory.traditional.Rendering;

/**
 * The selection of a MemoryRenderingControl; its ends can be set with or without drawing the panes again.
 */
public class MemorySelection extends Rendering.Selection {

	private final Rendering fRendering;

	public MemorySelection(Rendering rendering) {
		fRendering = rendering;
	}

	/**
	 * Sets the unit where the selection starts, given by the address after it (high) and its address (low).
	 */
	public void setStart(BigInteger high, BigInteger low, boolean redraw) {
		setStart(high, low);
		if (redraw)
			fRendering.redrawPanes();
	}

	public void setEnd(BigInteger high, BigInteger low, boolean redraw) {
		setEnd(high, low);
		if (redraw)
			fRendering.redrawPanes();
	}
}
