package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.internal.IMemoryServerProxy;
import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.configoptions.MemoryView;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;

import java.util.Collection;

import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;

/**
 * The memory of a thread's CPU, with its memory server. Once the server is in use and a memory server proxy is
 * set, the thread is registered with the proxy.
 */
public class MemoryDMContext extends AbstractDMContext
{
    private final ThreadDMContext thread;
    private volatile IMemoryServer memoryServer;
    private volatile IMemoryServerProxy proxy;

    public MemoryDMContext(ThreadDMContext parent)
    {
        super(parent.getSessionId(), new IDMContext[] { parent });
        thread = parent;
    }

    /**
     * @return the memory server, made at the first call
     */
    public IMemoryServer getMemoryServer()
    {
        boolean made = false;
        synchronized (this)
        {
            if (memoryServer == null)
            {
                memoryServer = new MemoryServer(thread.getTask());
                made = true;
            }
        }
        if (made)
        {
            register();
        }
        return memoryServer;
    }

    public void setMemoryServerProxy(IMemoryServerProxy proxy)
    {
        this.proxy = proxy;
        if (memoryServer != null)
        {
            register();
        }
    }

    private void register()
    {
        IMemoryServerProxy p = proxy;
        if (p != null)
        {
            p.updateContext(thread);
        }
    }

    /**
     * @return new options for a client of the memory server
     */
    public ClientConfigOptions getMemoryServerClientConfigOptions()
    {
        return getMemoryServer().createClientConfigOptions();
    }

    public Collection<MemoryView> getSupportedMemoryViews()
    {
        return getMemoryServer().getSupportedMemoryViews();
    }
}
