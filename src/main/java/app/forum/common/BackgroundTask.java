/*
 * Runs a task in three steps: execute calls onPreExecute on the calling thread, queues
 * doInBackground on one executor shared by all tasks, and posts the result to the main looper,
 * where status becomes FINISHED and onPostExecute runs unless cancel was called. Since the
 * executor has a single thread, a slow task delays every task started after it.
 */
package app.forum.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a background thread and the other steps on the main thread. An instance
 * runs once; tasks run one after another in the order they were started, so a task started after
 * another (a sign-in after a sign-out's reset) sees what the earlier one did.
 */
public abstract class BackgroundTask<P, G, R> {
    public enum TaskStatus { PENDING, RUNNING, FINISHED }

    /**
     * Static and single-threaded, which is what runs all tasks one after another.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile TaskStatus status = TaskStatus.PENDING;
    private volatile boolean cancelled;

    public TaskStatus getStatus() {
        return status;
    }

    public final boolean cancel(boolean mayInterrupt) {
        // Only sets a flag: the background step still runs to its end, and just onPostExecute is
        // skipped.
        cancelled = true;
        return true;
    }

    @SafeVarargs
    public final BackgroundTask<P, G, R> execute(final P... params) {
        // A second execute on the same instance throws IllegalStateException.
        if (status != TaskStatus.PENDING) throw new IllegalStateException("A task runs once");
        status = TaskStatus.RUNNING;
        onPreExecute();
        // A cancel made during onPreExecute ends the task before any background work.
        if (cancelled) {
            status = TaskStatus.FINISHED;
            return this;
        }
        EXECUTOR.execute(() -> {
            final R result = doInBackground(params);
            mainHandler.post(() -> {
                // Set on the main thread before onPostExecute, so a cancelled task still ends
                // FINISHED.
                status = TaskStatus.FINISHED;
                if (!cancelled) onPostExecute(result);
            });
        });
        return this;
    }

    public void onPreExecute() {
    }

    public abstract R doInBackground(P... params);

    public void onProgressUpdate(G... values) {
    }

    public void onPostExecute(R result) {
    }
}
