/*
 * Weak reference to a View, which can still be garbage collected while held.
 */
package com.iab.omid.library.unity3d.weakreference;

import android.view.View;

import java.lang.ref.WeakReference;

public class ViewReference extends WeakReference<View> {

    public ViewReference(View referent) {
        super(referent);
    }

}
