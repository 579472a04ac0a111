/*
 * Stand-in for Eclipse CDT's org.eclipse.cdt.debug.ui.memory.traditional.IMemorySelection (CDT is on no registry
 * here): the units selected in a Rendering. A unit is given by its address (low) and the address after it (high).
 */
package org.eclipse.cdt.debug.ui.memory.traditional;

import java.math.BigInteger;

public interface IMemorySelection {

	boolean hasSelection();

	boolean isSelected(BigInteger address);

	/**
	 * @return the first selected address
	 */
	BigInteger getStart();

	/**
	 * @return the address after the last selected one
	 */
	BigInteger getEnd();

	/**
	 * Sets the unit where the selection starts.
	 */
	void setStart(BigInteger high, BigInteger low);

	/**
	 * Sets the unit where the selection ends.
	 */
	void setEnd(BigInteger high, BigInteger low);

	void clear();
}
