package com.ti.ccstudio.debug.memoryserver.configoptions;

/**
 * Switches the memory server's memory analysis on or off; the analyzers are nested ConfigOption_Boolean options.
 */
public class ConfigOption_MemoryAnalysisEnable extends ConfigOption_Boolean {

	public ConfigOption_MemoryAnalysisEnable(String name, boolean value) {
		super(name, value);
	}
}
