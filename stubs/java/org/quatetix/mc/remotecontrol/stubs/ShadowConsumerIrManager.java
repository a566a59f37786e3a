package org.quatetix.mc.remotecontrol.stubs;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.ConsumerIrManager;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's infrared emitter, as a Robolectric shadow of ConsumerIrManager, which
 * Robolectric does not shadow. Its service registry has no "consumer_ir" binder, so without this
 * shadow the manager's constructor throws and getSystemService(CONSUMER_IR_SERVICE) gives null;
 * the shadowed constructor skips that lookup, so each context hands out a working manager. It
 * reports an emitter (switchable off) with one 30-60 kHz carrier range and records every
 * transmit with the SystemClock time it was called at. Like the system service, transmit needs
 * TRANSMIT_IR (SecurityException), an emitter (UnsupportedOperationException) and positive
 * slices (IllegalArgumentException).
 * <p>
 * Use: {@code @Config(shadows = ShadowConsumerIrManager.class)}, then {@link #of(Context)} for
 * the manager the app gets from that context.
 */
@Implements(ConsumerIrManager.class)
public class ShadowConsumerIrManager {

    /**
     * One transmit call: SystemClock.uptimeMillis() at the call, carrier in Hz, pattern in µs.
     */
    public static class Transmit {
        public final long at;
        public final int frequency;
        public final int[] pattern;

        Transmit(long at, int frequency, int[] pattern) {
            this.at = at;
            this.frequency = frequency;
            this.pattern = pattern;
        }
    }

    @RealObject
    private ConsumerIrManager mReal;
    private final List<Transmit> mTransmits = new ArrayList<>();
    private boolean mHasIrEmitter = true;

    /**
     * The shadow of the manager that {@code context.getSystemService(CONSUMER_IR_SERVICE)} gives.
     */
    public static ShadowConsumerIrManager of(Context context) {
        return Shadow.extract(context.getSystemService(Context.CONSUMER_IR_SERVICE));
    }

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected synchronized boolean hasIrEmitter() {
        return mHasIrEmitter;
    }

    @Implementation
    protected synchronized ConsumerIrManager.CarrierFrequencyRange[] getCarrierFrequencies() {
        return mHasIrEmitter ? new ConsumerIrManager.CarrierFrequencyRange[]{
                mReal.new CarrierFrequencyRange(30000, 60000)} : null;
    }

    @Implementation
    protected synchronized void transmit(int carrierFrequency, int[] pattern) {
        if (RuntimeEnvironment.getApplication().checkCallingOrSelfPermission(Manifest.permission.TRANSMIT_IR)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Requires TRANSMIT_IR permission");
        }
        if (!mHasIrEmitter) {
            throw new UnsupportedOperationException("IR emitter not available");
        }
        for (int slice : pattern) {
            if (slice <= 0) {
                throw new IllegalArgumentException("Non-positive IR slice");
            }
        }
        mTransmits.add(new Transmit(SystemClock.uptimeMillis(), carrierFrequency, pattern.clone()));
    }

    // ---- the emitter's side, for a run ----

    public synchronized void setHasIrEmitter(boolean hasIrEmitter) {
        mHasIrEmitter = hasIrEmitter;
    }

    public synchronized List<Transmit> getTransmits() {
        return new ArrayList<>(mTransmits);
    }
}
