package com.unity3d.mediation.tracking;

import okhttp3.Response;

/**
 * Sends the SDK's requests over HTTP.
 */
public interface RequestSenderProvider {
    /**
     * Told the outcome of one sent request: the response, or the exception that stopped it.
     */
    interface Callback {
        void onResponse(Response response);

        void onFailure(Exception exception);
    }
}
