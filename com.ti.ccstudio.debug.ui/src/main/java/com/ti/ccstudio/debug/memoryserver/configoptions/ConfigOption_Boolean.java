/*
 * Adds one flag that starts at the value given and changes only through setCurrentValue.
 */
package com.ti.ccstudio.debug.memoryserver.configoptions;

/**
 * An option that is on or off.
 */
public class ConfigOption_Boolean extends ConfigOption {

	private boolean value;

	public ConfigOption_Boolean(String name, boolean value) {
		super(name);
		this.value = value;
	}

	public boolean getCurrentValue() {
		return value;
	}

	public void setCurrentValue(boolean value) {
		this.value = value;
	}
}
