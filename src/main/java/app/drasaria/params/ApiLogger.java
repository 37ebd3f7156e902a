package app.drasaria.params;

/**
 * A logger that can be handed to ApiProxy.init; ApiProxy logs through OALog and keeps none.
 */
public interface ApiLogger {
}
