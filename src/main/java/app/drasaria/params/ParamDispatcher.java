package app.drasaria.params;

import app.drasaria.adapter.AdapterContext;

/**
 * Callback that acts on an AdapterContext; its signature matches ParamHandler's.
 */
public interface ParamDispatcher {
    void handle(AdapterContext adapterContext);
}
