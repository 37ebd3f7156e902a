package app.state;

/** State of a session; SessionProvider returns it and SessionProviderFactory takes it. */
public interface SessionState {
}
