// Stand-in for the Cast SDK's SessionManager (the real SDK is not served here): keeps what the app builds.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressWarnings({"rawtypes", "unchecked"})
public class SessionManager {

    private final List<SessionManagerListener> listeners = new ArrayList<SessionManagerListener>();
    private CastSession currentSession;

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener) {
        listeners.remove(listener);
    }

    /** Ends the current session, if any; stopCasting makes no difference to the stand-in device. */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener listener : new ArrayList<SessionManagerListener>(listeners)) {
            listener.onSessionEnding(session);
        }
        session.setConnected(false);
        currentSession = null;
        for (SessionManagerListener listener : new ArrayList<SessionManagerListener>(listeners)) {
            listener.onSessionEnded(session, 0);
        }
    }

    /** Connects to the stand-in Cast device: a new connected session becomes the current one. */
    void startSessionWithStandInDevice() {
        String sessionId = UUID.randomUUID().toString();
        CastSession session = new CastSession(sessionId);
        session.setConnected(true);
        currentSession = session;
        for (SessionManagerListener listener : new ArrayList<SessionManagerListener>(listeners)) {
            listener.onSessionStarting(session);
        }
        for (SessionManagerListener listener : new ArrayList<SessionManagerListener>(listeners)) {
            listener.onSessionStarted(session, sessionId);
        }
    }
}
