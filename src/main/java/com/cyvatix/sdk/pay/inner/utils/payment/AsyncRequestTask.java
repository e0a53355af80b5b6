/*
 * Runs one RequestCallback as an AsyncTask: onStart on the main thread first, request on a worker,
 * then onResult on the main thread with whatever request returned, null included. This class never
 * publishes progress, and each instance can execute only once.
 */
package com.cyvatix.sdk.pay.inner.utils.payment;

import android.os.AsyncTask;

import com.cyvatix.sdk.pay.inner.model.PayResponse;

public class AsyncRequestTask extends AsyncTask<Void, Integer, PayResponse> {

    private final RequestCallback callback;

    public AsyncRequestTask(RequestCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected PayResponse doInBackground(Void... params) {
        return callback.request();
    }

    @Override
    protected void onPostExecute(PayResponse response) {
        callback.onResult(response);
    }
}
