/*
 * Stand-in for the debug engine's memory access (com.ti.debug.engine): fills the simulated target's memory and
 * writes and reads its files: TI data, raw, binary, Intel hex and TI-TXT here, COFF through binutils' objcopy.
 * Values in files are little-endian, as the target holds them.
 */
package com.ti.debug.engine;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.xpcom.XPCOMException;

class MemoryAccess implements IMemoryAccess
{
    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    private record DspValue(long toLongLong) implements IDspValue
    {
    }

    private final Task task;

    MemoryAccess(Task task)
    {
        this.task = task;
    }

    @Override
    public IDspValue createDspValue(IDspValue.Type type, long value)
    {
        return new DspValue(value);
    }

    private MemoryPage page(int page)
    {
        MemoryPage memoryPage = task.getMemoryPage(page);
        if (memoryPage == null)
        {
            throw new XPCOMException("No memory page " + page); //$NON-NLS-1$
        }
        return memoryPage;
    }

    @Override
    public void requestMemoryLoad(IDspValue address, int page, int size, String path, IStringEventListener listener)
    {
        Task.request(() -> {
            List<String> lines = lines(path);
            String[] header = lines.remove(0).split("\\s+"); //$NON-NLS-1$
            if (!header[0].equals("1651")) //$NON-NLS-1$
            {
                throw new XPCOMException(path + " is not a TI data file"); //$NON-NLS-1$
            }
            load(address, page(page), size, lines, page(page).getWordSize(), Integer.parseInt(header[1]), false);
        }, listener);
    }

    @Override
    public void requestMemoryLoadData(IDspValue address, int page, int size, String path, IStringEventListener listener)
    {
        // the header of the file gives its values' format
        requestMemoryLoad(address, page, size, path, listener);
    }

    @Override
    public void requestMemoryLoadRaw(IDspValue address, int page, String path, int typeSize, boolean swap, IStringEventListener listener)
    {
        Task.request(() -> {
            List<String> lines = lines(path);
            load(address, page(page), lines.size() * typeSize, lines, typeSize, 1, swap);
        }, listener);
    }

    @Override
    public void requestMemorySaveData(IDspValue address, int page, int size, String path, int format, boolean append, IStringEventListener listener)
    {
        Task.request(() -> {
            int n = page(page).getWordSize();
            String values = values(address, page(page), size, n, format, false);
            // appended values continue the file's block
            String header = append && new File(path).exists() ? "" : String.format("1651 %d %X %d %X%n", format, address.toLongLong(), page, (size + n - 1) / n); //$NON-NLS-1$ //$NON-NLS-2$
            write(path, header + values, append);
        }, listener);
    }

    @Override
    public void requestMemorySaveRaw(IDspValue address, int page, int size, String path, int typeSize, boolean swap, IStringEventListener listener)
    {
        Task.request(() -> write(path, values(address, page(page), size, typeSize, 1, swap), false), listener);
    }

    @Override
    public void requestMemorySaveCoff(String path, int page, long[] addresses, int[] sizes, IStringEventListener listener)
    {
        Task.request(() -> {
            // objcopy makes a COFF object of loadable sections from an ELF one, and an ELF one from Intel hex
            File hex = File.createTempFile("memory", ".hex"); //$NON-NLS-1$ //$NON-NLS-2$
            File elf = new File(hex.getPath() + ".elf"); //$NON-NLS-1$
            try
            {
                write(hex.getPath(), hex(page(page), HexFormatType.INTELHEX, addresses, sizes), false);
                SymbolManager.run("objcopy", "-I", "ihex", "-O", "elf32-i386", hex.getPath(), elf.getPath()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                SymbolManager.run("objcopy", "-O", "pe-i386", elf.getPath(), path); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            finally
            {
                hex.delete();
                elf.delete();
            }
        }, listener);
    }

    @Override
    public void requestMemorySaveHex(String path, HexFormatType format, int page, long[] addresses, int[] sizes, IStringEventListener listener)
    {
        Task.request(() -> write(path, hex(page(page), format, addresses, sizes), false), listener);
    }

    @Override
    public void requestMemorySaveBin(IDspValue address, int page, int size, String path, IStringEventListener listener)
    {
        Task.request(() -> Files.write(Path.of(path), page(page).read(address.toLongLong(), size)), listener);
    }

    @Override
    public void requestMemoryFill(IDspValue address, int page, int size, IDspValue pattern, int typeSize, IStringEventListener listener)
    {
        Task.request(() -> {
            byte[] data = new byte[size];
            for (int i = 0; i < size; i++)
            {
                data[i] = (byte) (pattern.toLongLong() >>> 8 * (i % typeSize));
            }
            page(page).write(address.toLongLong(), data);
        }, listener);
    }

    private static List<String> lines(String path) throws Exception
    {
        return Files.readAllLines(Path.of(path)).stream().map(String::trim).filter(s -> !s.isEmpty()).collect(java.util.stream.Collectors.toList());
    }

    private static void write(String path, CharSequence text, boolean append) throws Exception
    {
        Files.writeString(Path.of(path), text, StandardOpenOption.CREATE, append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
    }

    /** Writes values of n bytes, one a line, at an address: at most size bytes. */
    private static void load(IDspValue address, MemoryPage page, int size, List<String> lines, int n, int format, boolean swap)
    {
        byte[] data = new byte[lines.size() * n];
        for (int i = 0; i < lines.size(); i++)
        {
            String text = lines.get(i);
            long value = format == 4 ? Float.floatToIntBits(Float.parseFloat(text)) : Long.decode(text);
            for (int b = 0; b < n; b++)
            {
                data[i * n + b] = (byte) (value >>> 8 * (swap ? n - 1 - b : b));
            }
        }
        page.write(address.toLongLong(), Arrays.copyOf(data, Math.min(size, data.length)));
    }

    /** @return the values of n bytes in memory, one a line, in a TI data format (1 hex, 2 and 3 decimal, 4 float) */
    private static String values(IDspValue address, MemoryPage page, int size, int n, int format, boolean swap)
    {
        byte[] data = page.read(address.toLongLong(), (size + n - 1) / n * n);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < data.length; i += n)
        {
            long value = 0;
            for (int b = 0; b < n; b++)
            {
                value |= (data[i + b] & 255L) << 8 * (swap ? n - 1 - b : b);
            }
            long signed = value << 64 - 8 * n >> 64 - 8 * n;
            out.append(format == 4 ? Float.toString(Float.intBitsToFloat((int) value))
                    : format == 2 || format == 3 ? Long.toString(signed) : String.format("0x%0" + 2 * n + "X", value)).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return out.toString();
    }

    /** @return memory blocks as Intel hex records or TI-TXT lines, 16 bytes a line */
    private static StringBuilder hex(MemoryPage page, HexFormatType format, long[] addresses, int[] sizes)
    {
        StringBuilder out = new StringBuilder();
        long upper = -1;
        for (int block = 0; block < addresses.length; block++)
        {
            byte[] data = page.read(addresses[block], sizes[block]);
            if (format == HexFormatType.TI_TXT)
            {
                out.append(String.format("@%04X%n", addresses[block])); //$NON-NLS-1$
            }
            for (int i = 0, n; i < data.length; i += n)
            {
                long address = addresses[block] + i;
                // a record stays in its 64K segment
                n = (int) Math.min(Math.min(16, data.length - i), 0x10000 - (address & 0xffff));
                byte[] line = Arrays.copyOfRange(data, i, i + n);
                if (format == HexFormatType.TI_TXT)
                {
                    out.append(HexFormat.ofDelimiter(" ").withUpperCase().formatHex(line)).append('\n'); //$NON-NLS-1$
                    continue;
                }
                if (address >>> 16 != upper)
                {
                    upper = address >>> 16;
                    record(out, 0, 4, new byte[] { (byte) (upper >> 8), (byte) upper });
                }
                record(out, (int) address, 0, line);
            }
        }
        if (format == HexFormatType.TI_TXT)
        {
            out.append("q\n"); //$NON-NLS-1$
        }
        else
        {
            record(out, 0, 1, new byte[0]);
        }
        return out;
    }

    /** Appends an Intel hex record: ":", byte count, 16-bit address, type, data, checksum. */
    private static void record(StringBuilder out, int address, int type, byte[] data)
    {
        byte[] r = new byte[data.length + 5];
        r[0] = (byte) data.length;
        r[1] = (byte) (address >> 8);
        r[2] = (byte) address;
        r[3] = (byte) type;
        System.arraycopy(data, 0, r, 4, data.length);
        int sum = 0;
        for (byte b : r)
        {
            sum += b;
        }
        r[r.length - 1] = (byte) -sum;
        out.append(':').append(HEX.formatHex(r)).append('\n');
    }

    /**
     * Writes what Intel hex records or TI-TXT lines hold to a page. Intel hex: data (0), extended segment (2)
     * and extended linear (4) address records; TI-TXT: "@address" lines, lines of hex bytes, "q".
     */
    static void loadHex(MemoryPage page, List<String> lines)
    {
        long base = 0;
        long address = 0;
        for (String line : lines)
        {
            line = line.trim();
            if (line.startsWith(":")) //$NON-NLS-1$
            {
                byte[] r = HEX.parseHex(line, 1, line.length());
                int offset = (r[1] & 255) << 8 | r[2] & 255;
                long value = r.length > 6 ? (r[4] & 255) << 8 | r[5] & 255 : 0;
                if (r[3] == 0)
                {
                    page.write(base + offset, Arrays.copyOfRange(r, 4, 4 + (r[0] & 255)));
                }
                else if (r[3] == 2 || r[3] == 4)
                {
                    base = value << (r[3] == 2 ? 4 : 16);
                }
            }
            else if (line.startsWith("@")) //$NON-NLS-1$
            {
                address = Long.parseLong(line.substring(1), 16);
            }
            else if (!line.isEmpty() && !line.equalsIgnoreCase("q")) //$NON-NLS-1$
            {
                byte[] data = HEX.parseHex(line.replace(" ", "")); //$NON-NLS-1$ //$NON-NLS-2$
                page.write(address, data);
                address += data.length;
            }
        }
    }
}
