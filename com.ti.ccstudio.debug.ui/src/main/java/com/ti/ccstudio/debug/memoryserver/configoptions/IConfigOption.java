package com.ti.ccstudio.debug.memoryserver.configoptions;

import java.util.List;

/**
 * An option of a memory server's client, which may hold options nested under it.
 */
public interface IConfigOption {

	String getName();

	boolean isOptionEnabled();

	void setIsOptionEnabled(boolean enabled);

	boolean hasNestedConfigOptionList();

	List<IConfigOption> getNestedConfigOptionList();
}
