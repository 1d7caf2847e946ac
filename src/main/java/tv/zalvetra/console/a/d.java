/*
 * Wraps a listener and passes each outcome to it, whether cancel, failure or success. Each method
 * posts a Runnable to the main looper through a new Handler, so the call returns at once on
 * whatever thread made it. The listener then runs later, in posting order.
 */
package tv.zalvetra.console.a;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

// Delivers listener callbacks on the main thread.
public class d<T> {
    private tv.zalvetra.console.api.d<T> a;

    public d(tv.zalvetra.console.api.d<T> listener) {
        this.a = listener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                d.this.a.onCancel();
            }
        });
    }

    public void a(final int i, final String str, final Bundle bundle) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The code, message and bundle are final so that the Runnable can capture them and
                // deliver them unchanged.
                d.this.a.onFailure(i, str, bundle);
            }
        });
    }

    public void a(final T t) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                d.this.a.onSuccess(t);
            }
        });
    }
}
