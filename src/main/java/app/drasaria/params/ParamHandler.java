/*
 * Single-method callback with the same shape, acting on an AdapterContext.
 */
package app.drasaria.params;

import adaptercontext.AdapterContext;

public interface ParamHandler {
    void handle(AdapterContext adapterContext);
}
