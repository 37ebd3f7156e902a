/*
 * Builds a SessionProvider from the SessionState it is given.
 */
package app.session;

import app.state.SessionState;

public interface SessionProviderFactory {
   SessionProvider createSession(SessionState sessionState);
}
