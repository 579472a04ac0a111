/*
 * Stand-in for the debug engine's symbol manager (com.ti.debug.engine): loads a program file (ELF) onto its
 * task. What the file holds comes from binutils: the symbols from `nm`, the load segments from `readelf`, the
 * source lines from `addr2line`.
 */
package com.ti.debug.engine;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.xpcom.XPCOMException;

public class SymbolManager
{
    private final Task task;
    private final Map<String, Long> symbols = new HashMap<>();
    private String programFile;

    SymbolManager(Task task)
    {
        this.task = task;
    }

    /**
     * Loads a program: its load segments are written to the task's "Program" page (the part of a segment
     * beyond the file's bytes is zeroed) and its symbols replace those of the program loaded before.
     */
    public synchronized void loadProgram(String path) throws XPCOMException
    {
        loadSymbols(path);
        MemoryPage page = task.getMemoryPage(0);
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) //$NON-NLS-1$
        {
            for (String line : run("readelf", "-lW", path)) //$NON-NLS-1$ //$NON-NLS-2$
            {
                // Type Offset VirtAddr PhysAddr FileSiz MemSiz Flg Align
                String[] f = line.trim().split("\\s+"); //$NON-NLS-1$
                if (f.length >= 6 && f[0].equals("LOAD")) //$NON-NLS-1$
                {
                    byte[] bytes = new byte[Integer.decode(f[5])];
                    file.seek(Long.decode(f[1]));
                    file.readFully(bytes, 0, Integer.decode(f[4]));
                    page.write(Long.decode(f[3]), bytes);
                }
            }
        }
        catch (IOException | NumberFormatException e)
        {
            throw new XPCOMException("Cannot load " + path + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Loads a program's data into the "Program" page, on the engine's thread: an ELF file as
     * {@link #loadProgram(String)} does, an Intel hex or TI-TXT file as its records say, another object file
     * (COFF) as the Intel hex that objcopy makes of it.
     */
    public void requestProgramDataLoad(String path, IStringEventListener listener)
    {
        Task.request(() -> {
            String text = new String(Files.readAllBytes(Path.of(path)), StandardCharsets.ISO_8859_1);
            if (text.startsWith("\u007fELF")) //$NON-NLS-1$
            {
                loadProgram(path);
            }
            else if (text.startsWith(":") || text.startsWith("@")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                MemoryAccess.loadHex(task.getMemoryPage(0), text.lines().toList());
            }
            else
            {
                File hex = File.createTempFile("program", ".hex"); //$NON-NLS-1$ //$NON-NLS-2$
                try
                {
                    run("objcopy", "-O", "ihex", path, hex.getPath()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    MemoryAccess.loadHex(task.getMemoryPage(0), Files.readAllLines(hex.toPath()));
                }
                finally
                {
                    hex.delete();
                }
            }
        }, listener);
    }

    /**
     * Writes the bytes of a binary file to the "Program" page at an address, on the engine's thread.
     */
    public void requestBinFileProgramLoad(String path, BigInteger address, IStringEventListener listener)
    {
        Task.request(() -> task.getMemoryPage(0).write(address.longValue(), Files.readAllBytes(Path.of(path))), listener);
    }

    /**
     * Loads only the symbols of a program file.
     */
    public synchronized void loadSymbols(String path) throws XPCOMException
    {
        Map<String, Long> loaded = new HashMap<>();
        for (String line : run("nm", "-P", "--defined-only", path)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        {
            // name type value [size]
            String[] f = line.split(" "); //$NON-NLS-1$
            if (f.length >= 3)
            {
                loaded.put(f[0], Long.parseUnsignedLong(f[2], 16));
            }
        }
        symbols.clear();
        symbols.putAll(loaded);
        programFile = path;
    }

    /**
     * @return the program file loaded last, or null
     */
    public synchronized String getProgramFile()
    {
        return programFile;
    }

    /**
     * @return the address of a symbol of the loaded program, or null
     */
    public synchronized Long getSymbolAddress(String name)
    {
        return symbols.get(name);
    }

    /**
     * @return the source file and line of an address of the loaded program, as "file:line" (the file's path
     *         as compiled, joined to the compilation directory), or null when the program has no line there
     */
    public synchronized String getSourceLocation(long address) throws XPCOMException
    {
        if (programFile == null)
        {
            return null;
        }
        // "file:line", then " (discriminator n)" for some lines; "??:0" or "file:?" when unknown
        String location = run("addr2line", "-e", programFile, Long.toHexString(address)).get(0).split(" \\(")[0]; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return location.startsWith("??") || location.endsWith(":?") ? null : location; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @return the addresses of the loaded program's symbols, by name
     */
    public synchronized Map<String, Long> getSymbols()
    {
        return new HashMap<>(symbols);
    }

    /**
     * Runs a binutils tool and returns its output lines; a failure to run it, or its error exit, is thrown.
     */
    static List<String> run(String... command) throws XPCOMException
    {
        try
        {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0)
            {
                throw new XPCOMException(String.join(" ", command) + ": " + out.trim()); //$NON-NLS-1$ //$NON-NLS-2$
            }
            return new ArrayList<>(out.lines().toList());
        }
        catch (IOException e)
        {
            throw new XPCOMException(command[0] + ": " + e.getMessage()); //$NON-NLS-1$
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new XPCOMException(command[0] + " interrupted"); //$NON-NLS-1$
        }
    }
}
