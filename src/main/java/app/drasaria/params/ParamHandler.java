package app.drasaria.params;

import app.drasaria.adapter.AdapterContext;

/**
 * Callback that acts on an AdapterContext; its signature matches ParamDispatcher's.
 */
public interface ParamHandler {
    void handle(AdapterContext adapterContext);
}
