// Stand-in for Play services' com.google.android.gms.common.api.PendingResult for this app: a result that is already there (the device's Play services program is not here).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    // Posted, as Play services delivers results on the main thread later.
    public void setResultCallback(ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
