/*
 * A BaseSession that also exposes its SessionState.
 */
package app.session;

import app.state.SessionState;

import app.base.BaseSession;

public interface SessionProvider extends BaseSession {
   SessionState getSessionState();
}
