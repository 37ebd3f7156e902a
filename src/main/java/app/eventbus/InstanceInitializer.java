/*
 * Builds the LiteEventBus held by that class's lazy holder. The single static instance is passed
 * as the initializer, and each invoke call creates a new bus.
 */
package app.eventbus;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class InstanceInitializer extends Lambda<LiteEventBus> implements Function0<LiteEventBus> {
    public static final InstanceInitializer instance;

    static {
        instance = new InstanceInitializer();
    }

    InstanceInitializer() {
        super(0);
    }

    public final LiteEventBus invoke() {
        return new LiteEventBus(null);
    }
}
