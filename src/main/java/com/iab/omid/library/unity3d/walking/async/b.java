package com.iab.omid.library.unity3d.walking.async;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class b extends AsyncTask {

    public interface a {
        void a(b task);
    }

    public interface b_2 {

        JSONObject a();

        void a(JSONObject json);
    }

    protected final b_2 b;

    private a a;

    public b(@NonNull b_2 provider) {
        this.b = provider;
    }

    public void a(@NonNull a listener) {
        this.a = listener;
    }

    /**
     * Runs on the main thread after the background work; the listener is told the task finished
     * whether or not a result was produced.
     */
    protected void a(@Nullable String result) {
        if (a != null) {
            a.a(this);
        }
    }

    /**
     * An AsyncTask can be executed only once, so each instance is submitted here a single time.
     */
    public void a(@NonNull ThreadPoolExecutor executor) {
        executeOnExecutor(executor);
    }

    @Override
    protected void onPostExecute(Object result) {
        a((String) result);
    }

}
