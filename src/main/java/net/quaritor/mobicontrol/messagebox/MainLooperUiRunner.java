package net.quaritor.mobicontrol.messagebox;

import android.os.Handler;
import android.os.Looper;

import net.quaritor.mobicontrol.util.UiRunner;

/**
 * Runs on the main thread: at once when called there, else posted to the main looper.
 */
public class MainLooperUiRunner implements UiRunner {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void run(final Runnable runnable) {
        if (Looper.getMainLooper().isCurrentThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
