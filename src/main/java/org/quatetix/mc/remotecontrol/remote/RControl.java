/*
 * Singleton facade that owns one agent per transport (HTTP, ADB, BLE, IR) and implements IAgent
 * itself by choosing an agent for each call. The connection type of the device chosen through
 * useCurrentDevice steers that choice: getBestAgent prefers an available agent of that type and
 * otherwise takes the first available agent in list order. check and connect fan out to several
 * agents at once, each wrapped in a ConnectCallbackWrapper that shares one result map and counter
 * with the others, and close reaches every agent.
 */
package org.quatetix.mc.remotecontrol.remote;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.quatetix.mc.remotecontrol.RCPreferences;
import org.quatetix.mc.remotecontrol.activity.model.AppInfo;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.activity.model.FileInfo;
import org.quatetix.mc.remotecontrol.common.Callback;
import org.quatetix.mc.remotecontrol.common.ProgressListener;
import org.quatetix.mc.remotecontrol.common.ResultCallback;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.event.EMesg;
import org.quatetix.mc.remotecontrol.remote.agent.ADBAgent;
import org.quatetix.mc.remotecontrol.remote.agent.BLEAgent;
import org.quatetix.mc.remotecontrol.remote.agent.HTTPAgent;
import org.quatetix.mc.remotecontrol.remote.agent.IRAgent;
import org.quatetix.mc.remotecontrol.remote.support.ConnectCallbackWrapper;
import org.quatetix.mc.remotecontrol.utils.Lists;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Trys;

public class RControl implements IAgent {
    public static final String TAG = "【Agent】";

    /**
     * Filled only in the constructor; the order HTTP, ADB, BLE, IR is the fallback priority in
     * getBestAgent.
     */
    private final List<IAgent> agents = new ArrayList<>();

    /**
     * Returns the existing instance if there is one and otherwise a new one; getInstance is what
     * stores it.
     */
    private static synchronized RControl newInstance() {
        if (instance == null)
            return new RControl();

        return instance;
    }

    private DevInfo currentDev;
    private ConnectType currentType;

    /**
     * Lazily creates the singleton. Being synchronized on the class, concurrent first calls still
     * yield one instance.
     */
    public static synchronized RControl getInstance() {
        if (instance == null)
            instance = newInstance();

        return instance;
    }

    private static RControl instance;
    private RControl() {
        agents.add(new HTTPAgent());
        agents.add(new ADBAgent());
        agents.add(new BLEAgent());
        agents.add(new IRAgent());
    }

    /**
     * Matches on currentType alone and ignores availability, unlike getBestAgent.
     */
    public IAgent getAgent() {
        for (IAgent agent : agents) {
            if (agent.getType() == currentType)
                return agent;
        }
        return null;
    }

    /**
     * A null device, or one without a type, is ignored and the previous choice stays. The type is
     * also saved to preferences as the last connection type.
     */
    public synchronized void useCurrentDevice(DevInfo dev) {
        if (dev != null && dev.getType() != null) {
            currentType = dev.getType();
            currentDev = dev;

            RCPreferences.getInstance().setLastConnectType(currentType);
        }
    }

    public DevInfo getCurrentDevice() {
        return this.currentDev;
    }

    public ConnectType getCurrentConnectType() {
        return currentType;
    }

    /**
     * Walks the list once. The first available agent is kept as a fallback; an available agent
     * whose type equals currentType replaces it and ends the search. For example, with the BLE
     * agent's type current and both HTTP and BLE available, BLE wins; if BLE is down, HTTP serves
     * and BLE's unavailability is logged. Returns null when no agent is available.
     */
    private IAgent getBestAgent() {
        IAgent agent = null;
        for (IAgent ag : agents) {
            if (ag.isAvailable()) {
                if (agent == null)
                    agent = ag;

                if (ag.getType() == currentType) {
                    agent = ag;
                    break;
                }
            }
            else if (currentType == ag.getType()) {
                Logs.debug(TAG, "The current device connection(%s) is unavailable", ag.getType());
            }
        }
        return agent;
    }

    @Override
    public ConnectType getType() {
        // The type of the agent that would serve calls now. This can differ from
        // getCurrentConnectType when the current agent is unavailable.
        IAgent agent = getBestAgent();
        return null == agent ? null : agent.getType();
    }

    @Override
    public synchronized void close() {
        // Closes every agent, whichever is current; currentType and currentDev stay unchanged.
        for (IAgent ag : agents)
            ag.close();
    }

    @Override
    public boolean isAvailable() {
        IAgent agent = getBestAgent();
        return agent != null && agent.isAvailable();
    }

    @Override
    public synchronized void check(String address, int typeBits, Callback<Map<ConnectType, DevInfo>> callback) {
        // Per-call state shared by all wrappers of this check: results keyed by connection type,
        // plus a counter.
        ConcurrentHashMap<ConnectType, DevInfo> rets = new ConcurrentHashMap<>();
        AtomicInteger counter = new AtomicInteger(0);
        List<ConnectCallbackWrapper> tasks = new ArrayList<>();

        for (IAgent ag : agents) {
            // typeBits 0 means every agent; otherwise only agents whose type is in the bit set
            // take part.
            if (typeBits == 0 || ag.getType().isInBits(typeBits))
                tasks.add(new ConnectCallbackWrapper(ag, rets, counter, callback));
        }

        if (tasks.isEmpty()) {
            // With no matching agent, the callback still runs with the empty map, so the caller
            // gets an answer.
            Trys.run(callback, rets);
        }
        else {
            // Each wrapper is given the task count just before its own check starts; the count is
            // the same for all.
            for (ConnectCallbackWrapper task : tasks)
                task.setTotal(tasks.size()).check(address, typeBits);
        }
    }

    @Override
    public void pair(DevInfo dev, int code, String token, Callback<Boolean> callback) {
        // Delegates to the first agent whose type matches the device's; if none matches, the
        // callback gets false.
        for (IAgent ag : agents) {
            if (ag.getType() == dev.getType()) {
                ag.pair(dev, code, token, callback);
                return;
            }
        }
        Trys.run(callback, false);
    }

    @Override
    public synchronized void connect(DevInfo dev, Callback<Map<ConnectType, DevInfo>> callback) {
        ConcurrentHashMap<ConnectType, DevInfo> rets = new ConcurrentHashMap<>();
        AtomicInteger counter = new AtomicInteger(0);
        List<ConnectCallbackWrapper> tasks = new ArrayList<>();

        for (IAgent ag : agents) {
            // A device with no type, or with NONE, is tried on every agent; otherwise only the
            // agent of its type takes part.
            if (dev.getType() == null || dev.getType() == ConnectType.NONE || dev.getType() == ag.getType())
                tasks.add(new ConnectCallbackWrapper(ag, rets, counter, callback));
        }

        Logs.debug(TAG, "rc.connect: name: %s, address: %s, type: %s, agents: %d",
                dev.getName(), dev.getAddress(), dev.getType(), Lists.size(tasks));

        if (tasks.isEmpty()) {
            Trys.run(callback, rets);
        }
        else {
            for (ConnectCallbackWrapper task : tasks)
                task.setTotal(tasks.size()).connect(dev);
        }
    }

    @Override
    public DevInfo getDeviceInfo() {
        // Without a chosen connection type there is no device to report.
        if (currentType == null || currentType == ConnectType.NONE)
            return null;

        for (IAgent ag : agents) {
            if (ag.getType() == currentType)
                return ag.getDeviceInfo();
        }
        return null;
    }

    /**
     * Fire-and-forget variant that passes a null callback to the chosen agent; it does nothing
     * when no agent is available.
     */
    public void dispatchEvent(EMesg msg) {
        IAgent agent = getBestAgent();
        if (agent != null)
            agent.dispatchEvent(msg, null);
    }

    @Override
    public void dispatchEvent(EMesg msg, ResultCallback<String> callback) {
        IAgent agent = getBestAgent();
        if (agent != null)
            agent.dispatchEvent(msg, callback);
    }

    @Override
    public Future<String> upload(FileInfo fileInfo, ProgressListener callback, ResultCallback<String> resultCallback) {
        // Returns null when no agent is available, so callers must handle a missing Future.
        IAgent agent = getBestAgent();
        return agent == null ? null : agent.upload(fileInfo, callback, resultCallback);
    }

    @Override
    public String getIconUrl(String app, int sn) {
        IAgent agent = getBestAgent();
        return agent == null ? null : agent.getIconUrl(app, sn);
    }

    @Override
    public void getApps(ResultCallback<List<AppInfo>> results) {
        // When no agent is available, the results callback is never called.
        IAgent agent = getBestAgent();
        if (agent != null)
            agent.getApps(results);
    }
}
