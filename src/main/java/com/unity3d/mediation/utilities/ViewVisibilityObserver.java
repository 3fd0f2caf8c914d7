/*
 * Logs each change of a view between shown and hidden, checked just before every draw between
 * start, which adds this listener to the view's tree observer, and stop, which removes it.
 */
package com.unity3d.mediation.utilities;

import android.view.View;
import android.view.ViewTreeObserver;

import com.unity3d.mediation.logger.Logger;

/**
 * Follows, while started, whether the view is shown on screen.
 */
public class ViewVisibilityObserver implements ViewTreeObserver.OnPreDrawListener {
    public final View view;
    private boolean visible;

    public ViewVisibilityObserver(View view) {
        this.view = view;
    }

    public void start() {
        view.getViewTreeObserver().addOnPreDrawListener(this);
    }

    public void stop() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
    }

    @Override
    public boolean onPreDraw() {
        boolean shown = view.isShown();
        // Because visible starts false, a view that is hidden at first logs nothing, and a shown
        // one logs on its first draw.
        if (shown != visible) {
            visible = shown;
            Logger.fine("Banner view " + (shown ? "shown" : "hidden"));
        }
        return true;
    }
}
