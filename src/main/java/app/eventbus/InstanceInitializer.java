package app.eventbus;

import c4.a_2;

import d4.n_2;

final class InstanceInitializer extends n_2 implements a_2 {
    public static final InstanceInitializer instance;

    static {
        instance = new InstanceInitializer();
    }

    InstanceInitializer() {
        super(0);
    }

    /**
     * Each call builds a new bus, and the constructor ignores the null argument.
     */
    public final LiteEventBus invoke() {
        return new LiteEventBus(null);
    }
}
