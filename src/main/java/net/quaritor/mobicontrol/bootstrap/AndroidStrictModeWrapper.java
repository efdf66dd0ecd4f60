/*
 * Turns on every StrictMode check for the calling thread and for the whole VM, with logging as the
 * only penalty, so violations never stop the app.
 */
package net.quaritor.mobicontrol.bootstrap;

import android.os.StrictMode;

/**
 * Turns Android's StrictMode on, logging each violation.
 */
public class AndroidStrictModeWrapper implements StrictModeWrapper {
    @Override
    public void configure() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
    }
}
