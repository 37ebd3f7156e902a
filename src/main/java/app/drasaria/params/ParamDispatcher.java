/*
 * Single-method callback that acts on a given AdapterContext.
 */
package app.drasaria.params;

import adaptercontext.AdapterContext;

public interface ParamDispatcher {
    void handle(AdapterContext adapterContext);
}
