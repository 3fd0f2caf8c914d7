/*
 * Weak reference to a WebView, which can still be garbage collected while held.
 */
package com.iab.omid.library.unity3d.weakreference;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class WebViewReference extends WeakReference<WebView> {

    public WebViewReference(WebView referent) {
        super(referent);
    }

}
