/*
 * Makes a block from an expression: its base is the evaluated address masked to the page's address
 * width, and it reaches the page's last address. Reads and writes go to the page at base plus
 * offset. setBaseAddress moves the base later, and length and offsets follow it.
 */
package com.ti.ccstudio.debug.service;

import com.ti.ccstudio.debug.memoryserver.AddressUtil;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.debug.engine.MemoryPage;
import com.ti.xpcom.XPCOMException;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.cdt.debug.core.model.provisional.IMemorySpaceAwareMemoryBlock;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IMemoryBlockExtension;
import org.eclipse.debug.core.model.IMemoryBlockRetrieval;
import org.eclipse.debug.core.model.IMemoryBlockRetrievalExtension;
import org.eclipse.debug.core.model.MemoryByte;

/**
 * The memory block retrieval of a session: a block is the memory of the first page of the debug context's thread
 * from the address an expression gives to the end of the address space, read and written through the thread's
 * debug engine task. The page's name is the block's memory space.
 */
public class MemoryBlockRetrieval implements IMemoryBlockRetrievalExtension
{
    public IMemoryBlockExtension getExtendedMemoryBlock(String expression, Object context) throws DebugException
    {
        // Contexts that aren't IAdaptable, or give no thread, end in a DebugException.
        ThreadDMContext thread = context instanceof IAdaptable ? DebugUIUtils.getThreadDMContext((IAdaptable) context) : null;
        if (thread == null)
        {
            throw new DebugException(Status.error("No thread in the debug context")); //$NON-NLS-1$
        }
        // Only page 0 is used, whatever the expression refers to.
        MemoryPage page = thread.getTask().getMemoryPage(0);
        Block block = new Block(thread, page, expression);
        try
        {
            // The evaluated long is read unsigned, then ANDed with the page's last address: on a
            // 32-bit page, 0x100000010 gives base 0x10. The base is set here, before the block is
            // returned, because length and offsets use it.
            block.base = AddressUtil.createBigInteger(thread.getTask().getExpressionEvaluator().evaluate(expression))
                    .and(block.getMemoryBlockEndAddress());
        }
        catch (XPCOMException e)
        {
            // Evaluation failures reach the caller as a DebugException with the engine's message.
            throw new DebugException(Status.error(e.getMessage()));
        }
        return block;
    }

    public boolean supportsStorageRetrieval()
    {
        return false;
    }

    public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException
    {
        throw new DebugException(Status.error("Memory blocks are made from expressions")); //$NON-NLS-1$
    }

    private class Block extends PlatformObject implements IMemorySpaceAwareMemoryBlock
    {
        private final ThreadDMContext thread;
        private final MemoryPage page;
        private final String expression;
        private final Set<Object> connections = new CopyOnWriteArraySet<Object>();
        /**
         * Null after the constructor; set once the expression is evaluated, and again by
         * setBaseAddress.
         */
        BigInteger base;

        Block(ThreadDMContext thread, MemoryPage page, String expression)
        {
            this.thread = thread;
            this.page = page;
            this.expression = expression;
        }

        public String getModelIdentifier()
        {
            return CCSDebugUIPlugin.PLUGIN_ID;
        }

        public IDebugTarget getDebugTarget()
        {
            return null;
        }

        public ILaunch getLaunch()
        {
            // The launch comes from the ApplicationDMContext above the thread in the context tree.
            return DMContexts.getAncestorOfType(thread, ApplicationDMContext.class).getLaunch();
        }

        public long getStartAddress()
        {
            // Gives the low 64 bits of base as a signed long.
            return base.longValue();
        }

        public long getLength()
        {
            return getBigLength().longValue();
        }

        /**
         * @return none: the block reaches to the end of the address space
         */
        public byte[] getBytes()
        {
            return new byte[0];
        }

        public boolean supportsValueModification()
        {
            return true;
        }

        public void setValue(long offset, byte[] bytes)
        {
            setValue(BigInteger.valueOf(offset), bytes);
        }

        public String getExpression()
        {
            return expression;
        }

        public BigInteger getBigBaseAddress()
        {
            return base;
        }

        public BigInteger getMemoryBlockStartAddress()
        {
            return BigInteger.ZERO;
        }

        public BigInteger getMemoryBlockEndAddress()
        {
            // The page's last address, 2 to the power of its address bits minus 1: 32 bits give
            // 0xFFFFFFFF.
            return BigInteger.ONE.shiftLeft(page.getAddressSizeInBits()).subtract(BigInteger.ONE);
        }

        public BigInteger getBigLength()
        {
            // Units from base through the last address: base 0xFFFFFF00 on a 32-bit page gives
            // 0x100.
            return getMemoryBlockEndAddress().subtract(base).add(BigInteger.ONE);
        }

        public int getAddressSize()
        {
            return page.getAddressSizeInBits() / 8;
        }

        public boolean supportBaseAddressModification()
        {
            return true;
        }

        public boolean supportsChangeManagement()
        {
            return false;
        }

        public void setBaseAddress(BigInteger address)
        {
            // Unlike the expression path, the address is taken as given, without masking.
            base = address;
        }

        public MemoryByte[] getBytesFromOffset(BigInteger offset, long units)
        {
            return getBytesFromAddress(base.add(offset), units);
        }

        /**
         * Units past the end of the address space are not readable.
         */
        public MemoryByte[] getBytesFromAddress(BigInteger address, long units)
        {
            int size = page.getAddressableSize();
            // One entry per byte: units times the addressable size, so 4 units of 2 bytes give 8
            // entries.
            MemoryByte[] bytes = new MemoryByte[(int) units * size];
            // Every entry starts as a zero byte with no flags, that is not readable; one
            // MemoryByte instance fills each slot until replaced.
            Arrays.fill(bytes, new MemoryByte((byte) 0, (byte) 0));
            // Units left before the end of the address space, clamped at 0 and capped at units: on
            // a 32-bit page, address 0xFFFFFFFE with 4 units gives 2, so only 2 units are read.
            long readable = Math.min(units, getMemoryBlockEndAddress().subtract(address).add(BigInteger.ONE).max(
                    BigInteger.ZERO).longValue());
            byte[] data = page.read(address.longValue(), (int) readable * size);
            // The loop runs over what read returns, so entries past it keep empty flags; each byte
            // read is marked readable and writable.
            for (int i = 0; i < data.length; i++)
            {
                bytes[i] = new MemoryByte(data[i], (byte) (MemoryByte.READABLE | MemoryByte.WRITABLE));
            }
            return bytes;
        }

        public void setValue(BigInteger offset, byte[] bytes)
        {
            page.write(base.add(offset).longValue(), bytes);
        }

        public void connect(Object client)
        {
            // The copy-on-write set keeps one entry per client and lets getConnections copy it
            // while others connect or disconnect.
            connections.add(client);
        }

        public void disconnect(Object client)
        {
            connections.remove(client);
        }

        public Object[] getConnections()
        {
            return connections.toArray();
        }

        public void dispose()
        {
            connections.clear();
        }

        public IMemoryBlockRetrieval getMemoryBlockRetrieval()
        {
            return MemoryBlockRetrieval.this;
        }

        public int getAddressableSize()
        {
            return page.getAddressableSize();
        }

        public String getMemorySpaceID()
        {
            return page.getName();
        }
    }
}
