package com.iab.omid.library.unity3d.internal;

import com.iab.omid.library.unity3d.adsession.a;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * The registry of the ad sessions that live: a session is in it from its start to its finish.
 */
public class c {
    private static final c INSTANCE = new c();

    private final ArrayList<a> sessions = new ArrayList<>();

    public static c c() {
        return INSTANCE;
    }

    /**
     * The live sessions.
     */
    public Collection<a> b() {
        return Collections.unmodifiableCollection(sessions);
    }

    /**
     * Adds a session that starts.
     */
    public void a(a session) {
        sessions.add(session);
    }

    /**
     * Removes a session that finishes.
     */
    public void b(a session) {
        sessions.remove(session);
    }
}
