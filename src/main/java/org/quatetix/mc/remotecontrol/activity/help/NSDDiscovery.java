/*
 * Finds DNS-SD services of type _aurora._tcp. on the local network and reports each resolved
 * service's host address and port to a callback. discoverServices stops any earlier discovery,
 * stores the callback and starts a fresh listener. Each found service goes through a queue so that
 * resolves run one at a time, with resolveNext and resolveDone sharing the queue and the resolving
 * flag under the object lock. The callback runs only after a successful resolve, and destroy
 * unregisters any registration and stops discovery.
 */
package org.quatetix.mc.remotecontrol.activity.help;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;
import java.util.ArrayDeque;
import java.util.Queue;

import org.quatetix.mc.remotecontrol.common.Callback2;
import org.quatetix.mc.remotecontrol.utils.Logs;

public class NSDDiscovery {

    private static final String TAG = "【Radar】";
    private static final String AURORA_TCP_SERVICE_TYPE = "_aurora._tcp.";

    private NsdManager.RegistrationListener registrationListener;
    private NsdManager.DiscoveryListener discoveryListener;
    private final NsdManager nsdManager;
    /**
     * Receives the host address and port of each resolved service; it is replaced on every
     * discoverServices call.
     */
    private Callback2<String, Integer> discoverServicesCallback;
    /**
     * Services found while another resolves. Before Android 14 NsdManager resolves one service at
     * a time and fails a second resolve as already active, so they are resolved one after another.
     */
    private final Queue<NsdServiceInfo> resolveQueue = new ArrayDeque<>();
    /**
     * True while a resolve is in flight; read and written only inside the synchronized methods.
     */
    private boolean resolving = false;


    public NSDDiscovery(Context context) {
        super();
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    private void unregisterService() {
        // Failures while unregistering are logged, not thrown, so destroy still goes on to stop
        // discovery.
        try {
            if (registrationListener != null) {
                nsdManager.unregisterService(registrationListener);
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "unregisterService");
        }
    }

    private void registerService(String serviceName, int port) {
        NsdServiceInfo serviceInfo = new NsdServiceInfo();
        serviceInfo.setServiceType(AURORA_TCP_SERVICE_TYPE);
        serviceInfo.setServiceName(serviceName);
        serviceInfo.setPort(port);
        // Any earlier registration is dropped first, and a fresh listener is made for the new one.
        unregisterService();
        registrationListener = new NsdRegistrationListener();
        nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener);
    }

    public void discoverServices(Callback2<String, Integer> callback) {
        Logs.info(TAG, "discoverServices....");
        // Any running discovery is stopped before the callback is replaced and a new listener
        // started.
        stopServiceDiscovery();
        this.discoverServicesCallback = callback;
        discoveryListener = new NsdDiscoveryListener();
        nsdManager.discoverServices(AURORA_TCP_SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    }

    public void stopServiceDiscovery() {
        try {
            // The field is cleared only after the stop call returns; if it throws, the listener
            // stays set and the error is only logged.
            if (discoveryListener != null) {
                nsdManager.stopServiceDiscovery(discoveryListener);
                discoveryListener = null;
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "stopServiceDiscovery");
        }
    }

    /**
     * Queues the found service (if any) and starts the next resolve when none is running.
     */
    private synchronized void resolveNext(NsdServiceInfo found) {
        if (found != null) {
            resolveQueue.add(found);
        }
        // Example: A is found and its resolve starts; B, found meanwhile, waits in the queue; when
        // A finishes, resolveDone clears the flag and B is polled and resolved.
        if (!resolving && !resolveQueue.isEmpty()) {
            resolving = true;
            nsdManager.resolveService(resolveQueue.poll(), new NsdResolveListener());
        }
    }

    private synchronized void resolveDone() {
        // The flag is cleared before resolveNext so the next queued service can start; the lock is
        // reentrant, so the nested synchronized call does not block.
        resolving = false;
        resolveNext(null);
    }

    public void destroy() {
        if (nsdManager != null) {
            unregisterService();
            stopServiceDiscovery();
        }
    }

    private class NsdRegistrationListener implements NsdManager.RegistrationListener {
        @Override
        public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            Logs.info(TAG, "onRegistrationFailed failed: %d", errorCode);
        }

        @Override
        public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            Logs.info(TAG, "onUnregistrationFailed failed: %d", errorCode);
        }

        @Override
        public void onServiceRegistered(NsdServiceInfo serviceInfo) {
            Logs.info(TAG, "onServiceRegistered: %s", serviceInfo.getServiceName());
        }

        @Override
        public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
            Logs.info(TAG, "onServiceUnregistered: %s", serviceInfo.getServiceName());
        }
    }

    private class NsdDiscoveryListener implements NsdManager.DiscoveryListener {

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            Logs.info(TAG, "Discovery start failed: %d", errorCode);
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            Logs.info(TAG, "Discovery stop failed: %d", errorCode);
        }

        @Override
        public void onDiscoveryStarted(String serviceType) {
            Logs.info(TAG, "Discovery started: %s", serviceType);
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            Logs.info(TAG, "Discovery stopped: %s", serviceType);
        }

        @Override
        public void onServiceFound(NsdServiceInfo serviceInfo) {
            Logs.info(TAG, "Service found: %s", serviceInfo);
            // Each found service gets its own resolve listener, one resolve at a time. Lost services
            // are only logged and never reported to the callback.
            resolveNext(serviceInfo);
        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
            Logs.info(TAG, "Service lost: %s", serviceInfo.getServiceName());
        }
    }

    private class NsdResolveListener implements NsdManager.ResolveListener {

        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            Logs.info(TAG, "Resolve failed: %d", errorCode);
            // A failed resolve still frees the slot, otherwise the services queued behind it would
            // never be resolved.
            resolveDone();
        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
            Logs.info(TAG, "Resolved service: %s", serviceInfo);
            InetAddress host = serviceInfo.getHost();
            int port = serviceInfo.getPort();
            // The slot is freed before the callback runs, so the next queued resolve starts even
            // if the callback is slow or throws; getHostAddress passes the address as text.
            resolveDone();
            if (discoverServicesCallback != null) {
                discoverServicesCallback.doWith(host.getHostAddress(), port);
            }
        }
    }


}
