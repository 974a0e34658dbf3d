/*
 * Subclasses supply loadInBackground. Starting the loader either delivers the kept result again or
 * runs a load on a shared pool. The outcome and its exception are then stored and delivered on the
 * main thread.
 */
package app.main.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.loader.content.Loader;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import auth.AuthManager;

/**
 * Loads from the server off the main thread, with the signed-in account's client. A failed load
 * delivers null and keeps its exception.
 */
public abstract class ApiLoader extends Loader<Object> {
    /**
     * One cached pool serves all loaders: it reuses idle threads and adds new ones as needed, so
     * loads from several loaders run at the same time.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public final ApiClient client;
    public IOException exception;
    private Object result;

    public ApiLoader(Context context) {
        super(context);
        // The client takes the session that is current when the loader is built; later loads reuse
        // it.
        client = new ApiClient(context.getApplicationContext(), AuthManager.getInstance(context).authState.value);
    }

    public abstract Object loadInBackground() throws IOException;

    @Override
    protected void onStartLoading() {
        // A null result, from no load yet or a failed one, makes a start load again; a non-null
        // one is delivered without a new call.
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onForceLoad() {
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Object loaded = null;
            IOException error = null;
            try {
                loaded = loadInBackground();
            } catch (IOException e) {
                error = e;
            }
            Object data = loaded;
            IOException failure = error;
            // result and exception are both written here on the main thread, so exception always
            // matches the data just delivered, and a success clears an earlier exception.
            main.post(() -> {
                result = data;
                exception = failure;
                deliverResult(data);
            });
        });
    }
}
