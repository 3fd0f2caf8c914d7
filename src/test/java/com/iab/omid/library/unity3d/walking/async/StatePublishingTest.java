/*
 * Checks that queued state tasks send scripts only to the intended live ad sessions, running on
 * Robolectric's main looper. Each session's web view records the scripts it is given instead of
 * running them. A provider backed by a field holds the stored state, which update tasks compare
 * against and replace.
 */
package com.iab.omid.library.unity3d.walking.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.iab.omid.library.unity3d.adsession.AdSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatePublishingTest {
    private final TaskQueue queue = new TaskQueue();
    private JSONObject stored;
    /**
     * Reads and writes the stored field, so a test can seed the state before a task runs and
     * inspect it afterwards.
     */
    private final QueuedTask.StateProvider provider = new QueuedTask.StateProvider() {
        @Override
        public JSONObject getStoredState() {
            return stored;
        }

        @Override
        public void setStoredState(JSONObject json) {
            stored = json;
        }
    };

    /** The sessions hold their web views weakly; the app showing them holds them, as here. */
    private final List<WebView> shown = new ArrayList<>();

    /**
     * A started session whose web view keeps every script it is given.
     */
    private AdSession session(List<String> scripts) {
        WebView webView = new WebView(RuntimeEnvironment.getApplication()) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                scripts.add(script);
            }
        };
        shown.add(webView);
        AdSession session = new AdSession(webView);
        session.start();
        return session;
    }

    private static void runUntil(List<String> scripts, int count) throws InterruptedException {
        // Polls up to 250 times at 20 ms each, about five seconds, idling the main looper each
        // time so posted work runs. On timeout it returns quietly and leaves the assertions to
        // fail.
        for (int i = 0; i < 250 && scripts.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aStateReachesOnlyTheLiveSessionsWhoseIdsWereCaptured() throws Exception {
        List<String> captured = new ArrayList<>();
        List<String> other = new ArrayList<>();
        List<String> finished = new ArrayList<>();
        AdSession capturedSession = session(captured);
        session(other);
        AdSession finishedSession = session(finished);
        // Finished before publishing, so its id is captured but the session is no longer live.
        finishedSession.finish();

        queue.submitTask(new PublishStateTask(provider, new HashSet<>(Arrays.asList(
                capturedSession.getAdSessionId(), finishedSession.getAdSessionId())), new JSONObject("{\"x\":1}"), 42));
        // Waits only for the one expected script, then checks that the other lists are still
        // empty.
        runUntil(captured, 1);

        assertEquals(Collections.singletonList("publishAdSessionState({\"x\":1},42)"), captured);
        assertTrue(other.isEmpty());
        assertTrue(finished.isEmpty());
    }

    @Test
    public void anUnchangedStateIsNotPublishedAndTheQueueGoesOn() throws Exception {
        List<String> scripts = new ArrayList<>();
        HashSet<String> ids = new HashSet<>(Collections.singleton(session(scripts).getAdSessionId()));
        // Same content as the first update below, with the keys in another order.
        stored = new JSONObject("{\"x\":1,\"y\":[2]}");

        queue.submitTask(new UpdateStateTask(provider, ids, new JSONObject("{\"y\":[2],\"x\":1}"), 1));
        queue.submitTask(new UpdateStateTask(provider, ids, new JSONObject("{\"x\":3}"), 2));
        // The first update sends nothing, so a single script shows that the queue still ran the
        // second task.
        runUntil(scripts, 1);

        assertEquals(Collections.singletonList("updateAdSessionState({\"x\":3},2)"), scripts);
        // The second update replaced the stored state.
        assertEquals("{\"x\":3}", stored.toString());
    }
}
