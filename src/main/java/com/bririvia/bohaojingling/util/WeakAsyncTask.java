/*
 * Base AsyncTask that holds its target only through a WeakReference, so a running task does not
 * keep the target alive. The final lifecycle overrides fetch the target each time and forward to
 * the target-taking variants only while it still exists. Subclasses must implement
 * doInBackground(target, params) and may override the pre and post hooks.
 */
package com.bririvia.bohaojingling.util;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends
        AsyncTask<Params, Progress, Result> {

    /**
     * Each hook re-reads this reference, so the target can disappear between the pre, background
     * and post stages.
     */
    protected WeakReference<WeakTarget> mTarget;

    public WeakAsyncTask(WeakTarget target) {
        mTarget = new WeakReference<WeakTarget>(target);
    }

    @Override
    protected final void onPreExecute() {
        final WeakTarget target = mTarget.get();
        if (target != null) {
            onPreExecute(target);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final Result doInBackground(Params... params) {
        final WeakTarget target = mTarget.get();
        if (target != null) {
            return doInBackground(target, params);
        } else {
            // With the target gone, null becomes the result, and onPostExecute then also skips the
            // subclass hook if the target is still gone.
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onPostExecute(Result result) {
        final WeakTarget target = mTarget.get();
        if (target != null) {
            onPostExecute(target, result);
        }
    }

    /**
     * @see android.os.AsyncTask#onPreExecute()
     */
    protected void onPreExecute(WeakTarget target) {
    }

    /**
     * @see android.os.AsyncTask#doInBackground(Object... params)
     */
    protected abstract Result doInBackground(WeakTarget target, Params... params);

    /**
     * @see android.os.AsyncTask#onPostExecute(Object result)
     */
    protected void onPostExecute(WeakTarget target, Result result) {
    }

}
