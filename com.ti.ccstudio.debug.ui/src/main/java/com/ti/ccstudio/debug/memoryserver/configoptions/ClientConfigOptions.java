package com.ti.ccstudio.debug.memoryserver.configoptions;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;

/**
 * The options of one client of a memory server (a rendering), made by the server's ConfigOptionsFactory.
 */
public class ClientConfigOptions implements Iterable<IConfigOption> {

	private final ConfigOptionsFactory factory;
	private List<IConfigOption> options;

	ClientConfigOptions(ConfigOptionsFactory factory) {
		this.factory = factory;
		options = factory.createOptions();
	}

	public ConfigOptionsFactory getFactory() {
		return factory;
	}

	/**
	 * Drops the options, when the factory given is the one that made them.
	 */
	public void dispose(ConfigOptionsFactory owner) {
		if (owner == factory)
			options = Collections.emptyList();
	}

	/**
	 * Takes the options the factory makes now, for the target's current memory hierarchy.
	 */
	public void getUpdatesFromFactory() {
		options = factory.createOptions();
	}

	public Iterator<IConfigOption> iterator() {
		return options.iterator();
	}

	private <T> T find(Class<T> type) {
		for (IConfigOption option : options)
			if (type.isInstance(option))
				return type.cast(option);
		return null;
	}

	public EnumMemoryLevelVisibilityMode getMemoryLevelVisibilityMode() {
		ConfigOption_MemoryLevelVisibilityOptionList list = find(ConfigOption_MemoryLevelVisibilityOptionList.class);
		return list == null ? EnumMemoryLevelVisibilityMode.NONE : list.getMode();
	}

	public void setMemoryLevelVisibilityMode(EnumMemoryLevelVisibilityMode mode) {
		ConfigOption_MemoryLevelVisibilityOptionList list = find(ConfigOption_MemoryLevelVisibilityOptionList.class);
		if (list != null)
			list.setMode(mode);
	}

	/**
	 * @return the option of the memory level, or null when the target has no such level
	 */
	public IConfigOption_MemoryLevelEnable getMemoryLevelOption(EnumMemoryLevelIndex level) {
		ConfigOption_MemoryLevelVisibilityOptionList list = find(ConfigOption_MemoryLevelVisibilityOptionList.class);
		if (list != null)
			for (IConfigOption option : list.getNestedConfigOptionList())
				if (((IConfigOption_MemoryLevelEnable) option).getMemoryLevelIndex() == level)
					return (IConfigOption_MemoryLevelEnable) option;
		return null;
	}

	public EnumMemoryViews getCurrentMemoryView() {
		ConfigOption_MmuBypassOptionList list = find(ConfigOption_MmuBypassOptionList.class);
		return list == null ? EnumMemoryViews.CPU_MEMORY_VIEW : list.getCurrentMemoryView();
	}
}
