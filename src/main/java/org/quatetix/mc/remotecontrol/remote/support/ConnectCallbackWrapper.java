/*
 * Collects device maps from several connect or check requests into one shared map, and fires the
 * final callback once the shared counter reaches the expected total. Each wrapper instance is
 * passed to the agent as the callback for one request. Several instances can share the same result
 * map and counter, so the one whose completion brings the count up to the total reports the merged
 * map. setTotal must be called before the result arrives, because the comparison reads it.
 */
package org.quatetix.mc.remotecontrol.remote.support;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.common.Callback;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.remote.IAgent;
import org.quatetix.mc.remotecontrol.utils.Trys;

public class ConnectCallbackWrapper implements Callback<Map<ConnectType, DevInfo>> {

    private final IAgent                                    agent;
    private final ConcurrentHashMap<ConnectType, DevInfo>   mResultAllDevices;
    private final AtomicInteger                             completedCount;
    private final Callback<Map<ConnectType, DevInfo>>       cb;
    private boolean                                         called = false;
    private int total = 0;

    public ConnectCallbackWrapper(
            IAgent agent,
            ConcurrentHashMap<ConnectType, DevInfo> mResultAllDevices,
            AtomicInteger completedCount,
            Callback<Map<ConnectType, DevInfo>> cb
    ) {
        this.agent = agent;
        this.mResultAllDevices = mResultAllDevices;
        this.completedCount = completedCount;
        this.cb = cb;
    }

    @Override
    public void doWith(Map<ConnectType, DevInfo> devices) {
        // Only the first result delivered to this instance is counted, and later calls are
        // ignored. One request therefore advances the shared counter at most once.
        if(!this.called){
            this.called = true;
            if(devices != null && !devices.isEmpty()) {
                mResultAllDevices.putAll(devices);
            }
            // Example: with total 3, the third wrapper to complete sees count 3 and passes the
            // merged map to cb through Trys.run.
            int count = completedCount.incrementAndGet();
            if (count >= total) {
                Trys.run(cb, mResultAllDevices);
            }
        }
    }

    public ConnectCallbackWrapper setTotal(int total){
        this.total = total;
        return this;
    }

    public void connect(DevInfo dev){
        this.agent.connect(dev, this);
    }

    public void check(String address, int flags){
        this.agent.check(address, flags, this);
    }
}
