package net.quaritor.mobicontrol.location;

import java.util.concurrent.Executor;

/**
 * Asks the provider for a single fix at a time and hands each result to the callback on the executor.
 */
public class OneShotLbsProviderClient implements LbsListener {
    private final LbsProvider provider;
    private final Executor executor;
    private final LbsListener callback;

    public OneShotLbsProviderClient(final LbsProvider provider, final Executor executor, final LbsListener callback) {
        this.provider = provider;
        this.executor = executor;
        this.callback = callback;
    }

    /**
     * Starts a request; a request still pending is replaced.
     */
    public void locate(final long timeoutMs) {
        provider.cancel(this);
        provider.requestSingleUpdate(this, timeoutMs);
    }

    public void cancel() {
        provider.cancel(this);
    }

    @Override
    public void onLocation(final LocationEvent event) {
        executor.execute(() -> callback.onLocation(event));
    }
}
