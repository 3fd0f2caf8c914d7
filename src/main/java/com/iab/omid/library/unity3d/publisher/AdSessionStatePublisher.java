package com.iab.omid.library.unity3d.publisher;

import android.webkit.WebView;

import com.iab.omid.library.unity3d.weakreference.WebViewReference;

/**
 * Publishes an ad session's state JSON, with its timestamp, to the session's web view while that
 * view lives.
 */
public class AdSessionStatePublisher {
    private final WebViewReference webViewReference;

    public AdSessionStatePublisher(WebView webView) {
        this.webViewReference = new WebViewReference(webView);
    }

    /**
     * Publishes the state as it is.
     */
    public void publishState(String state, long timestamp) {
        publish("publishAdSessionState", state, timestamp);
    }

    /**
     * Publishes a state that changed.
     */
    public void updateState(String state, long timestamp) {
        publish("updateAdSessionState", state, timestamp);
    }

    private void publish(String function, String state, long timestamp) {
        // The view may already have been collected; then nothing is published.
        WebView webView = webViewReference.get();
        if (webView != null) {
            // The state goes into the script as it is, so it must be a JSON literal: state {"a":1}
            // with timestamp 42 runs publishAdSessionState({"a":1},42).
            webView.evaluateJavascript(function + "(" + state + "," + timestamp + ")", null);
        }
    }
}
