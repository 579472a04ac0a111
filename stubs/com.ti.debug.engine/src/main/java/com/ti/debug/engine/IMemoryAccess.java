/*
 * Stand-in for the debug engine's memory access (com.ti.debug.engine.IMemoryAccess): fills target memory and
 * moves it to and from files. Each request is answered through its listener with "SUCCESS" or an error text.
 * Addresses and sizes count bytes, the address unit of the stand-in target; typeSize is a value's size.
 */
package com.ti.debug.engine;

import com.ti.debug.engine.events.types.IStringEventListener;

public interface IMemoryAccess
{
    /** Status codes of failed requests. */
    int LOAD_ERROR = 10020;
    int SAVE_ERROR = 10021;
    int FILL_ERROR = 10022;

    /** The text formats of a hex file. */
    enum HexFormatType
    {
        INTELHEX, TI_TXT
    }

    IDspValue createDspValue(IDspValue.Type type, long value);

    /**
     * Loads a TI data file (header "1651 format address page length", then one value a line) at an address,
     * at most size units of it.
     */
    void requestMemoryLoad(IDspValue address, int page, int size, String path, IStringEventListener listener);

    /** Loads a TI data file whose values are of a data type. */
    void requestMemoryLoadData(IDspValue address, int page, int size, String path, IStringEventListener listener);

    /** Loads all the values of a raw file (one hexadecimal value of typeSize units a line) at an address. */
    void requestMemoryLoadRaw(IDspValue address, int page, String path, int typeSize, boolean swap, IStringEventListener listener);

    /**
     * Saves memory as a TI data file.
     *
     * @param format the values' format: 1 hexadecimal, 2 integer, 3 long, 4 float
     */
    void requestMemorySaveData(IDspValue address, int page, int size, String path, int format, boolean append, IStringEventListener listener);

    /** Saves memory as a raw file; swap reverses the byte order of each value. */
    void requestMemorySaveRaw(IDspValue address, int page, int size, String path, int typeSize, boolean swap, IStringEventListener listener);

    /** Saves memory blocks as a COFF object file, a section a block. */
    void requestMemorySaveCoff(String path, int page, long[] addresses, int[] sizes, IStringEventListener listener);

    void requestMemorySaveHex(String path, HexFormatType format, int page, long[] addresses, int[] sizes, IStringEventListener listener);

    void requestMemorySaveBin(IDspValue address, int page, int size, String path, IStringEventListener listener);

    /** Fills memory with a pattern of typeSize units, repeated and cut at the end of the range. */
    void requestMemoryFill(IDspValue address, int page, int size, IDspValue pattern, int typeSize, IStringEventListener listener);
}
