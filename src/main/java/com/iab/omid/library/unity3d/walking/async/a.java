package com.iab.omid.library.unity3d.walking.async;

import androidx.annotation.NonNull;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class a extends b {

    protected final HashSet c_2;
    protected final JSONObject d;
    protected final long e;

    public a(@NonNull b.b_2 provider,
             @NonNull HashSet sessionIds,
             @NonNull JSONObject json,
             long timestamp) {
        super(provider);
        // The id set is copied, so later changes to the caller's set do not change which sessions
        // this task publishes to.
        this.c_2 = new HashSet<String>(sessionIds);
        this.d = json;
        this.e = timestamp;
    }

}
