package com.iab.omid.library.unity3d.adsession;

import android.webkit.WebView;

import com.iab.omid.library.unity3d.internal.AdSessionRegistry;
import com.iab.omid.library.unity3d.publisher.AdSessionStatePublisher;

import java.util.UUID;

/**
 * One ad session: the ad shown in a web view, under an id of its own. It is in the registry of
 * live sessions from {@link #start()} to {@link #finish()}.
 */
public class AdSession {
    /**
     * A random id per session; state tasks pick their sessions by it.
     */
    private final String adSessionId = UUID.randomUUID().toString();
    private final AdSessionStatePublisher statePublisher;

    public AdSession(WebView webView) {
        this.statePublisher = new AdSessionStatePublisher(webView);
    }

    public void start() {
        AdSessionRegistry.getInstance().add(this);
    }

    /**
     * Removes one occurrence only; a session started twice is still listed after one finish.
     */
    public void finish() {
        AdSessionRegistry.getInstance().remove(this);
    }

    public String getAdSessionId() {
        return adSessionId;
    }

    public AdSessionStatePublisher getAdSessionStatePublisher() {
        return statePublisher;
    }
}
