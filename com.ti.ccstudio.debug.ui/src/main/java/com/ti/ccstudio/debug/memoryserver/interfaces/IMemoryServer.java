package com.ti.ccstudio.debug.memoryserver.interfaces;

import java.math.BigInteger;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;

import com.ti.ccstudio.debug.memoryserver.MemoryPageHandler;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.configoptions.MemoryView;
import com.ti.ccstudio.debug.memoryserver.util.DataTypeFormat;

/**
 * What a target's memory server tells the memory renderings of a thread: the data types of each memory page, the
 * pages with their memory hierarchies (caches and memories and the addresses each holds), the memory views, the
 * program's symbols, and how often continuous refresh reads the memory again.
 */
public interface IMemoryServer {

	/**
	 * @return the data types of the page, in the order they are offered
	 */
	List<DataTypeFormat> getSupportedTypes(short page);

	/**
	 * @return a handler for each memory page of the target
	 */
	List<MemoryPageHandler> getMemoryPageHandlerList();

	Collection<MemoryView> getSupportedMemoryViews();

	/**
	 * @return new options for one client of the server
	 */
	ClientConfigOptions createClientConfigOptions();

	/**
	 * @return the symbols at the addresses from start to end (both included) of the page, by address
	 */
	SortedMap<BigInteger, String> getSymbols(short page, BigInteger start, BigInteger end);

	/**
	 * @param interval milliseconds between two reads of continuous refresh
	 */
	void setContinuousRefreshInterval(int interval);

	int getContinuousRefreshInterval();
}
