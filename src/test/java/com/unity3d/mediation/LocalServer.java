/*
 * Builds the SDK's tracker and instantiation client on one MockWebServer whose dispatcher sorts
 * requests by path. Requests under /v1/ go to the instantiation queue and get the next queued
 * reply, or a 500. The two /api/v2 posts go to the diagnostics or tracking queue and get an empty
 * 200. Any other path gets a 404. The constructor starts the server and points all three service
 * types at its base URL before any test makes a call. Tests queue replies, read requests back with
 * next and the decoding helpers, and close shuts the server down.
 */
package com.unity3d.mediation;

import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.unity3d.mediation.deviceinfo.DeviceInfo;
import com.unity3d.mediation.gameinfo.GameInfo;
import com.unity3d.mediation.instantiationservice.InstantiationServiceClient;
import com.unity3d.mediation.instantiationservice.SessionInfo;
import com.unity3d.mediation.tracking.DiagnosticEventTracker;
import com.unity3d.mediation.tracking.HttpRequestSender;
import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents.DiagnosticsEvent;
import com.unity3d.mediation.tracking.v2.proto.EventType;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The SDK's parts joined against a local server that answers instantiation requests from a queue
 * and records the tracking and diagnostic posts.
 */
final class LocalServer implements Closeable {
    final MockWebServer server = new MockWebServer();
    /**
     * Tests add replies and the dispatcher thread takes them, in order, so a thread-safe queue is
     * used.
     */
    final BlockingQueue<MockResponse> replies = new LinkedBlockingQueue<>();
    /**
     * The dispatcher fills these three queues from the server's thread, and test code waits on
     * them with a timeout.
     */
    final BlockingQueue<RecordedRequest> instantiation = new LinkedBlockingQueue<>();
    final BlockingQueue<RecordedRequest> diagnostics = new LinkedBlockingQueue<>();
    final BlockingQueue<RecordedRequest> tracking = new LinkedBlockingQueue<>();

    final Context context = RuntimeEnvironment.getApplication();
    final ServiceEndpoints endpoints = new ServiceEndpoints();
    final HttpRequestSender sender = new HttpRequestSender();
    final SessionInfo session = new SessionInfo();
    final GameInfo gameInfo = new GameInfo(context, new ExternalData(context));
    final DeviceInfo deviceInfo = new DeviceInfo(context);
    final DiagnosticEventTracker tracker =
            new DiagnosticEventTracker(endpoints, gameInfo, sender, session, deviceInfo);
    final RetryBackoffStore retryStore = new RetryBackoffStore();
    /**
     * The IFA supplier always returns "ifa-1". Client and tracker share the sender, session, game
     * info and endpoints, so the ids the tests compare come from these same objects.
     */
    final InstantiationServiceClient client = new InstantiationServiceClient(gameInfo, endpoints,
            sender, session, tracker, () -> "ifa-1", deviceInfo, retryStore);

    LocalServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/v1/")) {
                    instantiation.add(request);
                    MockResponse reply = replies.poll();
                    // An empty queue gives a 500, so a request with no prepared reply fails rather
                    // than waiting.
                    return reply != null ? reply : new MockResponse().setResponseCode(500);
                }
                // Only these two exact paths are recorded; a query string or any other suffix gets
                // a 404.
                if (!path.equals("/api/v2/diagnostic") && !path.equals("/api/v2/tracking")) {
                    return new MockResponse().setResponseCode(404);
                }
                (path.endsWith("diagnostic") ? diagnostics : tracking).add(request);
                // Diagnostic and tracking posts are answered with an empty 200.
                return new MockResponse();
            }
        });
        server.start();
        // server.url("") gives the root URL with a trailing slash, which is cut off. One base
        // serves all three service types because the dispatcher tells them apart by path.
        String base = server.url("").toString().replaceAll("/$", "");
        endpoints.endpoints.put(ServiceUrlProvider.ServiceType.INSTANTIATION, base);
        endpoints.endpoints.put(ServiceUrlProvider.ServiceType.TRACKING, base);
        endpoints.endpoints.put(ServiceUrlProvider.ServiceType.DIAGNOSTICS, base);
    }

    void reply(com.google.protobuf.MessageLite message) {
        // The message goes out as raw protobuf bytes, with MockResponse's default status of 200.
        replies.add(new MockResponse().setBody(new okio.Buffer().write(message.toByteArray())));
    }

    static RecordedRequest next(BlockingQueue<RecordedRequest> queue) throws InterruptedException {
        // Waits at most five seconds, then fails with "nothing was received" instead of returning
        // null.
        RecordedRequest request = queue.poll(5, TimeUnit.SECONDS);
        assertNotNull("nothing was received", request);
        return request;
    }

    DiagnosticsEvent nextDiagnostic() throws Exception {
        return DiagnosticsEvent.parseFrom(next(diagnostics).getBody().readByteArray());
    }

    /**
     * The next {@code count} diagnostic events by type; they arrive in any order.
     */
    Map<EventType, DiagnosticsEvent> nextDiagnostics(int count) throws Exception {
        Map<EventType, DiagnosticsEvent> events = new HashMap<>();
        for (int i = 0; i < count; i++) {
            DiagnosticsEvent event = nextDiagnostic();
            // Events of the same type overwrite each other here, so the map holds fewer than count
            // entries when two events share a type.
            events.put(event.getEventType(), event);
        }
        return events;
    }

    String nextTrackingEvent() throws Exception {
        // The tracking body is JSON, and only its "event" string is returned.
        return new JSONObject(next(tracking).getBody().readUtf8()).getString("event");
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
