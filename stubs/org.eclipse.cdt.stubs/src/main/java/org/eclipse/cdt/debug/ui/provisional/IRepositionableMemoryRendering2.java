/*
 * Stand-in for Eclipse CDT's org.eclipse.cdt.debug.ui.provisional.IRepositionableMemoryRendering2 (CDT is on no
 * registry here): a rendering that is told which expression gave the address it goes to.
 */
package org.eclipse.cdt.debug.ui.provisional;

import java.math.BigInteger;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.ui.memory.IRepositionableMemoryRendering;

public interface IRepositionableMemoryRendering2 extends IRepositionableMemoryRendering {

	/**
	 * Shows the memory at the address, which the expression evaluated to.
	 */
	void goToAddress(BigInteger address, String expression) throws DebugException;
}
