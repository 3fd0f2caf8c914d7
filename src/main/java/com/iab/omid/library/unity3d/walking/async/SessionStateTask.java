/*
 * Holds what both state tasks share: the target session ids, the state JSON and its timestamp.
 */
package com.iab.omid.library.unity3d.walking.async;

import androidx.annotation.NonNull;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class SessionStateTask extends QueuedTask {

    protected final HashSet<String> sessionIds;
    protected final JSONObject state;
    protected final long timestamp;

    public SessionStateTask(@NonNull StateProvider provider,
                            @NonNull HashSet<String> sessionIds,
                            @NonNull JSONObject json,
                            long timestamp) {
        super(provider);
        // The ids are copied, so later changes to the caller's set do not change which sessions
        // this task reaches.
        this.sessionIds = new HashSet<>(sessionIds);
        this.state = json;
        this.timestamp = timestamp;
    }

}
