/*
 * Publishes a state only when it differs from the last one stored. doInBackground compares it with
 * the provider's stored state; if it has changed, it stores and serializes it. onFinished then
 * sends the string to the matching registered sessions as an update.
 */
package com.iab.omid.library.unity3d.walking.async;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iab.omid.library.unity3d.adsession.AdSession;
import com.iab.omid.library.unity3d.internal.AdSessionRegistry;
import com.iab.omid.library.unity3d.utils.JsonUtils;

import java.util.HashSet;

import org.json.JSONObject;

public class UpdateStateTask extends SessionStateTask {

    public UpdateStateTask(@NonNull StateProvider provider,
                           @NonNull HashSet<String> sessionIds,
                           @NonNull JSONObject json,
                           long timestamp) {
        super(provider, sessionIds, json, timestamp);
    }

    private void updateSessions(@Nullable String result) {
        AdSessionRegistry registry = AdSessionRegistry.getInstance();
        if (registry != null) {
            for (AdSession session : registry.getAdSessions()) {
                if (sessionIds.contains(session.getAdSessionId())) {
                    session.getAdSessionStatePublisher().updateState(result, timestamp);
                }
            }
        }
    }

    @Override
    @Nullable
    protected String doInBackground(@NonNull Object... jsonObjects) {
        // Nothing to publish when the state equals the previously stored one
        if (JsonUtils.equalStates(state, stateProvider.getStoredState())) {
            return null;
        }
        // The state is stored before it is delivered, so a following task carrying an equal state
        // returns null even if this task's delivery has not run yet.
        stateProvider.setStoredState(state);
        return state.toString();
    }

    @Override
    protected void onFinished(@Nullable String result) {
        // A null result, which means the state was unchanged, skips delivery but still notifies
        // the finished listener.
        if (!TextUtils.isEmpty(result)) {
            updateSessions(result);
        }
        super.onFinished(result);
    }

}
