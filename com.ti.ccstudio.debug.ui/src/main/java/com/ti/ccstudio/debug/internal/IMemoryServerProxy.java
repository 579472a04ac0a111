package com.ti.ccstudio.debug.internal;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

/**
 * Keeps the memory servers in use up to date with the memory settings of the workbench.
 */
public interface IMemoryServerProxy {

	/**
	 * Registers a thread whose memory server is in use, and gives that server the current settings.
	 */
	void updateContext(ThreadDMContext tdmc);
}
