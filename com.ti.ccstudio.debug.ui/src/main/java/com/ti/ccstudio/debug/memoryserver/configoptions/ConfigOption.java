/*
 * Holds the state all options share: a fixed name, an enabled flag starting true, and a nested
 * list handed out live.
 */
package com.ti.ccstudio.debug.memoryserver.configoptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The name, enablement and nested options every option has.
 */
public abstract class ConfigOption implements IConfigOption {

	private final String name;
	private boolean enabled = true;
	private final List<IConfigOption> nested = new ArrayList<IConfigOption>();

	protected ConfigOption(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isOptionEnabled() {
		return enabled;
	}

	public void setIsOptionEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean hasNestedConfigOptionList() {
		return !nested.isEmpty();
	}

	/**
	 * Callers fill this list by adding to it, as the factory does.
	 */
	public List<IConfigOption> getNestedConfigOptionList() {
		return nested;
	}
}
