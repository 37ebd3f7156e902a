/*
 * Delivers string-named events to LiveData objects, kept one per observer-and-event pair.
 * getLiveData and with fetch or create the LiveData for an EventObserverKey. send posts a message
 * to every LiveData whose key carries the matching event id, so each observer of that event gets
 * it. All access to the observer map goes through one lock object, and a single shared bus is
 * reached through getInstance and built once by a synchronized Lazy.
 */
package app.eventbus;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.ExternalLiveData;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;

public final class LiteEventBus {
    public static final Companion Companion = new Companion(null);
    private final static Lazy<LiteEventBus> lazyInstance;

    static {
        // SYNCHRONIZED mode builds the bus only once, even when several threads ask for it first
        // at the same time.
        lazyInstance = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, InstanceInitializer.instance);
    }

    private HashMap observers;
    private final Object lock;

    private LiteEventBus() {
        this.observers = new HashMap();
        this.lock = new Object();
    }

    public LiteEventBus(DefaultConstructorMarker marker) {
        this();
    }

    public static void sendDefault(LiteEventBus liteEventBus, String eventId, Object message, int mask, Object marker) {
        // Bit 2 set means no message was given. send(eventId) passes mask 2, and 2 & 2 = 2, so an
        // empty string is posted.
        if ((mask & 2) != 0) {
            message = "";
        }
        liteEventBus.send(eventId, message);
    }

    /**
     * LiveData handed out before this call no longer receives events; later lookups create new
     * ones.
     */
    public final void clearObservers() {
        synchronized (this.lock) {
            this.observers.clear();
        }
    }

    public final void send(String eventId) {
        sendDefault(this, eventId, null, 2, null);
    }

    public final void send(String eventId, Object message) {
        Intrinsics.checkNotNullParameter(eventId, "eventId");
        Log.d("LiteEventBus", "send event = " + eventId);
        synchronized (this.lock) {
            for (Object entry : this.observers.entrySet()) {
                EventObserverKey key = (EventObserverKey)((Map.Entry)entry).getKey();
                ExternalLiveData liveEvent = (ExternalLiveData)((Map.Entry)entry).getValue();
                if (TextUtils.equals(key.getEventId(), eventId)) {
                    // postValue hands the value to the main thread, so observers run later. If
                    // several posts arrive before dispatch, only the last may be seen.
                    liveEvent.postValue(message);
                }
            }

        }
    }

    public final ExternalLiveData getOrCreateLiveData(EventObserverKey eventObserver) {
        Intrinsics.checkNotNullParameter(eventObserver, "eventObserver");
        synchronized (this.lock) {
            // Done under the lock, so two threads asking for the same key get one shared LiveData.
            if (this.observers.containsKey(eventObserver)) {
                return (ExternalLiveData)this.observers.get(eventObserver);
            }
            ExternalLiveData liveData = new ExternalLiveData();
            this.observers.put(eventObserver, liveData);
            return liveData;
        }
    }

    public final ExternalLiveData getLiveData(String eventId, String observerId) {
        Intrinsics.checkNotNullParameter(eventId, "eventId");
        Intrinsics.checkNotNullParameter(observerId, "observerId");
        // Swaps the arguments into the key constructor's observerId-first order.
        return this.getOrCreateLiveData(new EventObserverKey(observerId, eventId));
    }

    /**
     * The LiveData of one observer for one event, as Kotlin callers name it.
     */
    public final <T> ExternalLiveData<T> with(String eventId, String observerId) {
        return (ExternalLiveData<T>) this.getLiveData(eventId, observerId);
    }

    public static final Lazy<LiteEventBus> getLazyInstance() {
        return LiteEventBus.lazyInstance;
    }

    public static LiteEventBus getInstance() {
        return Companion.getInstance();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final LiteEventBus getInstance() {
            return (LiteEventBus)LiteEventBus.getLazyInstance().getValue();
        }
    }

}
