/*
 * Subclasses implement the two-argument handleMessage, which receives the live owner. The
 * framework's handleMessage looks the owner up again for each message, so a pending message does
 * not keep the owner from being collected.
 */
package ad.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly and drops messages once the owner is gone.
 */
public abstract class WeakHandler<T> extends Handler {

    private final WeakReference<T> reference;

    public WeakHandler(T reference) {
        // Always the main looper, whatever thread builds the handler, so subclasses may touch
        // views.
        super(Looper.getMainLooper());
        this.reference = new WeakReference<>(reference);
    }

    @Override
    public void handleMessage(Message msg) {
        T owner = reference.get();
        if (owner != null) {
            handleMessage(owner, msg);
        }
    }

    protected abstract void handleMessage(T reference, Message msg);
}
