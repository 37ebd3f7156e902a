package adaptercontext;

/**
 * What ApiProxy hands to an adapter and what the adapter hands back to its completion handler;
 * BaseContext is the one implementation.
 */
public interface AdapterContext {
}
