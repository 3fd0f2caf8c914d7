package com.iab.omid.library.unity3d.adsession;

import android.webkit.WebView;

import com.iab.omid.library.unity3d.internal.c;

import java.util.UUID;

/**
 * One ad session: the ad shown in a web view, under an id of its own. It is in the registry of
 * live sessions from {@link #start()} to {@link #finish()}.
 */
public class a {
    private final String adSessionId = UUID.randomUUID().toString();
    private final com.iab.omid.library.unity3d.publisher.a statePublisher;

    public a(WebView webView) {
        this.statePublisher = new com.iab.omid.library.unity3d.publisher.a(webView);
    }

    public void start() {
        c.c().a(this);
    }

    public void finish() {
        c.c().b(this);
    }

    public String getAdSessionId() {
        return adSessionId;
    }

    public com.iab.omid.library.unity3d.publisher.a getAdSessionStatePublisher() {
        return statePublisher;
    }
}
