package net.quaritor.comm.lib_android;

public final class R {
    private R() {
    }

}
