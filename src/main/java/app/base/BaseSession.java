package app.base;

/** Base type of a session; SessionProvider extends it. */
public interface BaseSession {
}
