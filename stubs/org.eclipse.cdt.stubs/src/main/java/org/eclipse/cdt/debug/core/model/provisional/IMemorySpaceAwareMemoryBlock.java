/*
 * Stand-in for Eclipse CDT's org.eclipse.cdt.debug.core.model.provisional.IMemorySpaceAwareMemoryBlock (CDT is on
 * no registry here): a memory block whose addresses belong to a named memory space.
 */
package org.eclipse.cdt.debug.core.model.provisional;

import org.eclipse.debug.core.model.IMemoryBlockExtension;

public interface IMemorySpaceAwareMemoryBlock extends IMemoryBlockExtension {

	/**
	 * @return the id of the memory space the block's addresses belong to
	 */
	String getMemorySpaceID();
}
