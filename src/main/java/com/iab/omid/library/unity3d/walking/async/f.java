package com.iab.omid.library.unity3d.walking.async;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONObject;

public class f extends a {

    public f(@NonNull b.b_2 provider,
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
                if (c_2.contains(session.getAdSessionId())) {
                    session.getAdSessionStatePublisher().b(result, e);
                }
            }
        }
    }

    /**
     * Stores the new state through the provider before returning it, so the next task compares
     * against this state.
     */
    @Override
    @Nullable
    protected String doInBackground(@NonNull Object... jsonObjects) {
        // Nothing to publish when the state equals the previously stored one
        if (com.iab.omid.library.unity3d.utils.c.h(d, b.a())) {
            return null;
        }
        b.a(d);
        return d.toString();
    }

    /**
     * A null result means the state was unchanged; sessions are then left alone but the queue is
     * still advanced.
     */
    @Override
    protected void a(@Nullable String result) {
        if (!TextUtils.isEmpty(result)) {
            b(result);
        }
        super.a(result);
    }

}
