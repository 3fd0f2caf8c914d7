/*
 * A queued task that publishes a state snapshot without comparing it to any earlier one.
 * doInBackground serializes the state JSON on an executor thread. onFinished then runs on the main
 * thread and sends that string with the task's timestamp to each registered session whose id is in
 * the task's set. Finally it lets the base class notify the finished listener.
 */
package com.iab.omid.library.unity3d.walking.async;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iab.omid.library.unity3d.adsession.AdSession;
import com.iab.omid.library.unity3d.internal.AdSessionRegistry;

import java.util.HashSet;

import org.json.JSONObject;

public class PublishStateTask extends SessionStateTask {

    public PublishStateTask(@NonNull StateProvider provider,
                            @NonNull HashSet<String> sessionIds,
                            @NonNull JSONObject json,
                            long timestamp) {
        super(provider, sessionIds, json, timestamp);
    }

    private void publishToSessions(@Nullable String result) {
        AdSessionRegistry registry = AdSessionRegistry.getInstance();
        if (registry != null) {
            for (AdSession session : registry.getAdSessions()) {
                if (sessionIds.contains(session.getAdSessionId())) {
                    session.getAdSessionStatePublisher().publishState(result, timestamp);
                }
            }
        }
    }

    @Nullable
    @Override
    protected String doInBackground(@NonNull Object... jsonObjects) {
        return state.toString();
    }

    @Override
    protected void onFinished(@Nullable String result) {
        // Sessions receive the state before super.onFinished, so the finished listener is told
        // only after delivery.
        publishToSessions(result);
        super.onFinished(result);
    }

}
