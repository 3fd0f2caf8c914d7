package com.iab.omid.library.unity3d.walking.async;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONObject;

public class e extends a {

    public e(@NonNull b.b_2 provider,
             @NonNull HashSet sessionIds,
             @NonNull JSONObject json,
             long timestamp) {
        super(provider, sessionIds, json, timestamp);
    }

    private void b(@Nullable String result) {
        com.iab.omid.library.unity3d.internal.c instance = com.iab.omid.library.unity3d.internal.c.c();
        if (instance != null) {
            for (com.iab.omid.library.unity3d.adsession.a session
                    : (Collection<com.iab.omid.library.unity3d.adsession.a>) instance.b()) {
                // Only sessions whose ids were captured at construction receive the result.
                if (c_2.contains(session.getAdSessionId())) {
                    session.getAdSessionStatePublisher().a(result, e);
                }
            }
        }
    }

    /**
     * Publishes the given state unconditionally, without comparing it to the stored one.
     */
    @Nullable
    @Override
    protected String doInBackground(@NonNull Object... jsonObjects) {
        return d.toString();
    }

    /**
     * Sessions are updated before the base class notifies the queue, so the next task sees the
     * updated publishers.
     */
    @Override
    protected void a(@Nullable String result) {
        b(result);
        super.a(result);
    }

}
