package net.quaritor.android;

import android.os.Handler;
import android.os.Looper;

/**
 * IHandler on an Android Handler of the main looper.
 */
public class AndroidHandler implements IHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void post(final Runnable r) {
        handler.post(r);
    }

    @Override
    public void postDelayed(final Runnable r, final long delay) {
        handler.postDelayed(r, delay);
    }
}
