package net.quaritor.mobicontrol.pipeline;

/**
 * Provides helper functionality for operations with {@link Callback}
 */
public final class Callbacks {
    private Callbacks() {
    }

    /**
     * Creates a wrapper callback that ensures that callback methods will be invoked only once.
     *
     * @param original - callback to delegate to
     * @param <T>      - result type
     * @return wrapper
     */
    public static <T> Callback<T> callbackOnce(final Callback<T> original) {

        // The flag is shared by both methods, so whichever of onSuccess or onFailure arrives first
        // wins and every later call on either is dropped.
        return new Callback<T>() {
            private boolean completedFlag;

            @Override
            public synchronized void onSuccess(T result) {
                // Synchronized methods make the check and set atomic when success and failure are
                // reported from different threads.
                if (!completedFlag) {
                    completedFlag = true;
                    original.onSuccess(result);
                }
            }

            @Override
            public synchronized void onFailure(Throwable e) {
                if (!completedFlag) {
                    completedFlag = true;
                    original.onFailure(e);
                }
            }
        };
    }

    /**
     * Returns noop callback
     */
    public static <T> Callback<T> noop() {
        return new Callback<T>() {

            @Override
            public void onSuccess(T result) {
            }

            @Override
            public void onFailure(Throwable e) {
            }
        };
    }


}
