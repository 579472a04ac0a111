/*
 * Stand-in for a memory page of the debug engine's target (com.ti.debug.engine): the simulated memory of one
 * page of a CPU, sparse byte storage; memory never written reads as zero.
 */
package com.ti.debug.engine;

import java.util.HashMap;
import java.util.Map;

public class MemoryPage
{
    private static final int BLOCK = 4096;

    private final int number;
    private final String name;
    private final Map<Long, byte[]> blocks = new HashMap<>();

    MemoryPage(int number, String name)
    {
        this.number = number;
        this.name = name;
    }

    public int getNumber()
    {
        return number;
    }

    public String getName()
    {
        return name;
    }

    /** @return the size of one address unit, in bytes */
    public int getAddressableSize()
    {
        return 1;
    }

    /** @return the size of a word, in bytes */
    public int getWordSize()
    {
        return 4;
    }

    public int getAddressSizeInBits()
    {
        return 32;
    }

    public synchronized byte[] read(long address, int length)
    {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++)
        {
            byte[] block = blocks.get(Math.floorDiv(address + i, BLOCK));
            data[i] = block == null ? 0 : block[Math.floorMod(address + i, BLOCK)];
        }
        return data;
    }

    public synchronized void write(long address, byte[] data)
    {
        for (int i = 0; i < data.length; i++)
        {
            blocks.computeIfAbsent(Math.floorDiv(address + i, BLOCK), k -> new byte[BLOCK])[Math.floorMod(address + i, BLOCK)] = data[i];
        }
    }
}
