/*
 * Builds, once from a debug engine task, what memory renderings ask about. Each cache the task
 * reports becomes a level of one MemoryHierarchyHandler, which every page handler and the
 * ConfigOptionsFactory share, so all clients' options see the same levels. The task's memory view
 * names become MemoryView entries by position, and their count decides whether clients get a
 * memory view option. Supported types and symbols are looked up in the task at call time. The
 * refresh interval is the only field a method sets after construction.
 */
package com.ti.ccstudio.debug.memoryserver;

import static com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle.TI_STYLE_CHAR;
import static com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle.TI_STYLE_DECIMAL;
import static com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle.TI_STYLE_FLOAT;
import static com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle.TI_STYLE_HEX;
import static com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle.TI_STYLE_QVALUE;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOptionsFactory;
import com.ti.ccstudio.debug.memoryserver.configoptions.MemoryView;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryHierarchyHandler;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;
import com.ti.ccstudio.debug.memoryserver.util.DataTypeFormat;
import com.ti.debug.engine.MemoryPage;
import com.ti.debug.engine.Task;

/**
 * The memory server of a CPU, telling what its debug engine task reports: the pages with the caches that hold
 * their addresses, the memory views and the program's symbols. Every page offers the same data types.
 */
public class MemoryServer implements IMemoryServer {

	/**
	 * One immutable list from List.of, given for every page that exists; UINT32 and INT32 each
	 * appear twice, told apart by format style.
	 */
	private static final List<DataTypeFormat> TYPES = List.of(
			new DataTypeFormat(EnumDspValueType.UINT8, TI_STYLE_HEX, "8-Bit Hex"), //$NON-NLS-1$
			new DataTypeFormat(EnumDspValueType.UINT16, TI_STYLE_HEX, "16-Bit Hex"), //$NON-NLS-1$
			new DataTypeFormat(EnumDspValueType.UINT32, TI_STYLE_HEX, "32-Bit Hex"), //$NON-NLS-1$
			new DataTypeFormat(EnumDspValueType.UINT64, TI_STYLE_HEX, "64-Bit Hex"), //$NON-NLS-1$
			new DataTypeFormat(EnumDspValueType.INT16, TI_STYLE_DECIMAL, "16-Bit Signed Int"), //$NON-NLS-1$
			new DataTypeFormat(EnumDspValueType.INT32, TI_STYLE_DECIMAL, "32-Bit Signed Int"), //$NON-NLS-1$
			new DataTypeFormat(EnumDspValueType.UINT32, TI_STYLE_DECIMAL, "32-Bit Unsigned Int"), //$NON-NLS-1$
			new DataTypeFormat(EnumDspValueType.CHAR, TI_STYLE_CHAR, "Character"), //$NON-NLS-1$
			new DataTypeFormat(EnumDspValueType.FLOAT, TI_STYLE_FLOAT, "32-Bit Floating Point"), //$NON-NLS-1$
			new DataTypeFormat(EnumDspValueType.TI_FLOAT, TI_STYLE_FLOAT, "32-Bit TI Floating Point"), //$NON-NLS-1$
			new DataTypeFormat(EnumDspValueType.INT32, TI_STYLE_QVALUE, "32-Bit Signed Q Value")); //$NON-NLS-1$

	private final Task task;
	private final List<MemoryPageHandler> pages = new ArrayList<MemoryPageHandler>();
	private final List<MemoryView> views = new ArrayList<MemoryView>();
	private final ConfigOptionsFactory factory;
	/**
	 * Volatile, so a value set on one thread is seen by reads on another without a lock; it starts
	 * at 1000 milliseconds.
	 */
	private volatile int refreshInterval = 1000;

	public MemoryServer(Task task) {
		this.task = task;
		List<MemoryTypeDescriptor> levels = new ArrayList<MemoryTypeDescriptor>();
		// Enum.valueOf throws IllegalArgumentException unless a cache's name is exactly the name
		// of an EnumMemoryLevelIndex constant; each cache becomes a cache level holding the one
		// range from its start to its end address.
		for (Task.Cache cache : task.getCaches())
			levels.add(new MemoryTypeDescriptor(EnumMemoryLevelIndex.valueOf(cache.name()), cache.name(), true,
					cache.bypassable(), cache.lineSize(), BigInteger.valueOf(cache.start()), BigInteger.valueOf(cache
							.end())));
		MemoryHierarchyHandler hierarchy = new MemoryHierarchyHandler(levels);
		for (MemoryPage page : task.getMemoryPages())
			pages.add(new MemoryPageHandler(page.getNumber(), hierarchy));
		String[] names = task.getMemoryViews();
		// Position i gets EnumMemoryViews.fromInt(i): 0 is the CPU view, 1 the physical view, and
		// any later position maps to the CPU view again.
		for (int i = 0; i < names.length; i++)
			views.add(new MemoryView(EnumMemoryViews.fromInt(i), names[i]));
		// The factory adds a memory view option only when this count is above one.
		factory = new ConfigOptionsFactory(hierarchy, names.length);
	}

	public List<DataTypeFormat> getSupportedTypes(short page) {
		// The page is only checked to exist in the task; a missing page gets an empty immutable
		// list.
		return task.getMemoryPage(page) != null ? TYPES : Collections.<DataTypeFormat> emptyList();
	}

	public List<MemoryPageHandler> getMemoryPageHandlerList() {
		return pages;
	}

	public Collection<MemoryView> getSupportedMemoryViews() {
		return views;
	}

	public ClientConfigOptions createClientConfigOptions() {
		return factory.createClientConfigOptions();
	}

	/**
	 * The program's symbols are on the first page, where programs load; names at one address are joined.
	 */
	public SortedMap<BigInteger, String> getSymbols(short page, BigInteger start, BigInteger end) {
		SortedMap<BigInteger, String> symbols = new TreeMap<BigInteger, String>();
		// Any other page gives an empty map.
		if (page == 0)
			task.getSymbolManager().getSymbols().forEach((name, value) -> {
				// The 64 bits are read unsigned, so -1L becomes 18446744073709551615 and high
				// addresses stay above low ones; names sharing an address are joined in the order
				// met, "a" then "b" giving "a, b".
				BigInteger address = AddressUtil.createBigInteger(value);
				// Both bounds count: with start 0x100 and end 0x1FF, symbols at 0x100 and 0x1FF
				// are kept and one at 0x200 is not.
				if (address.compareTo(start) >= 0 && address.compareTo(end) <= 0)
					symbols.merge(address, name, (a, b) -> a + ", " + b); //$NON-NLS-1$
			});
		return symbols;
	}

	public void setContinuousRefreshInterval(int interval) {
		refreshInterval = interval;
	}

	public int getContinuousRefreshInterval() {
		return refreshInterval;
	}
}
