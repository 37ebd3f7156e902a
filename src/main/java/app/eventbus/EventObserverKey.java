/*
 * Identifies one observer's subscription to one event and serves as the map key in LiteEventBus.
 * Two keys are equal when both ids match, and hashCode combines the same two ids so that equal
 * keys hash alike.
 */
package app.eventbus;

import android.text.TextUtils;

import kotlin.jvm.internal.Intrinsics;

public final class EventObserverKey {
    private String eventId;
    private String observerId;

    /**
     * Takes observerId first. Both ids are checked for null here, which hashCode relies on.
     */
    public EventObserverKey(String observerId, String eventId) {
        Intrinsics.checkNotNullParameter(observerId, "observerId");
        Intrinsics.checkNotNullParameter(eventId, "eventId");
        this.observerId = observerId;
        this.eventId = eventId;
    }

    public final String getEventId() {
        return this.eventId;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof EventObserverKey) {
            EventObserverKey eventObserverKey = (EventObserverKey) obj;
            if (TextUtils.equals(eventObserverKey.eventId, this.eventId) && TextUtils.equals(eventObserverKey.observerId, this.observerId)) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        // For example, an eventId hash of 1 and an observerId hash of 2 give 1*31+2 = 33.
        return this.eventId.hashCode() * 31 + this.observerId.hashCode();
    }

    public String toString() {
        return "EventObserver(observerId=" + this.observerId + ", eventId=" + this.eventId + ')';
    }
}
