/*
 * An AsyncTask base for work that runs on a caller-supplied ThreadPoolExecutor and reports when it
 * ends. start executes it on that executor, and onPostExecute passes the result to onFinished on
 * the main thread. onFinished then notifies the one finished listener, if any was set. Subclasses
 * read and write the shared stored state through StateProvider.
 */
package com.iab.omid.library.unity3d.walking.async;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class QueuedTask extends AsyncTask<Object, Void, String> {

    public interface FinishedListener {
        void onTaskFinished(QueuedTask task);
    }

    public interface StateProvider {

        JSONObject getStoredState();

        void setStoredState(JSONObject json);
    }

    protected final StateProvider stateProvider;

    private FinishedListener finishedListener;

    public QueuedTask(@NonNull StateProvider provider) {
        this.stateProvider = provider;
    }

    public void setFinishedListener(@NonNull FinishedListener listener) {
        this.finishedListener = listener;
    }

    /**
     * Subclasses override this and call super last, so the listener hears of the task only after
     * their own work.
     */
    protected void onFinished(@Nullable String result) {
        if (finishedListener != null) {
            finishedListener.onTaskFinished(this);
        }
    }

    public void start(@NonNull ThreadPoolExecutor executor) {
        executeOnExecutor(executor);
    }

    @Override
    protected void onPostExecute(String result) {
        onFinished(result);
    }

}
