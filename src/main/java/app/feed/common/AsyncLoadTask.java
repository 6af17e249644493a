/*
 * Wraps a platform AsyncTask so subclasses override plain public methods instead of extending it;
 * each callback of the inner task forwards to the outer method of the same name. execute starts
 * the inner task and getStatus reports its state.
 */
package app.feed.common;

import android.os.AsyncTask;

/**
 * The app's background task: doInBackground runs off the main thread, onPreExecute and
 * onPostExecute on it. Tasks run one after another on the platform's serial executor.
 */
public abstract class AsyncLoadTask<Params, Progress, Result> {
    public enum TaskStatus { PENDING, RUNNING, FINISHED }

    /**
     * One inner task per object, and an AsyncTask runs only once, so an AsyncLoadTask can be
     * executed only once.
     */
    private final AsyncTask<Params, Progress, Result> task = new AsyncTask<Params, Progress, Result>() {
        @Override
        protected void onPreExecute() {
            AsyncLoadTask.this.onPreExecute();
        }

        @SafeVarargs
        @Override
        protected final Result doInBackground(Params... params) {
            return AsyncLoadTask.this.doInBackground(params);
        }

        @SafeVarargs
        @Override
        protected final void onProgressUpdate(Progress... values) {
            AsyncLoadTask.this.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Result result) {
            AsyncLoadTask.this.onPostExecute(result);
        }
    };

    public void onPreExecute() {
    }

    @SuppressWarnings("unchecked")
    public abstract Result doInBackground(Params... params);

    @SuppressWarnings("unchecked")
    public void onProgressUpdate(Progress... values) {
    }

    public void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncLoadTask<Params, Progress, Result> execute(Params... params) {
        task.execute(params);
        // Returns this so a caller can create, execute and keep the task in one expression.
        return this;
    }

    public final TaskStatus getStatus() {
        // The two enums share constant names, so valueOf maps each platform status onto its
        // TaskStatus.
        return TaskStatus.valueOf(task.getStatus().name());
    }
}
