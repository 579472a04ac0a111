/*
 * Stand-in for CDT's DSF data request monitor (org.eclipse.cdt.dsf.concurrent.DataRequestMonitor): a request
 * monitor that also carries the request's result.
 */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

public class DataRequestMonitor<V> extends RequestMonitor
{
    private V data;

    public DataRequestMonitor(Executor executor, RequestMonitor parentRequestMonitor)
    {
        super(executor, parentRequestMonitor);
    }

    public synchronized void setData(V data)
    {
        this.data = data;
    }

    public synchronized V getData()
    {
        return data;
    }
}
