/*
 * Serves one-off position requests through the platform LocationManager, keyed by listener so each
 * listener has at most one request pending. The public methods only update the map under its lock
 * and post start or stop work to the main-thread handler, so all LocationManager calls, the
 * timeout and every delivery run on the main looper. A request ends through finish, which delivers
 * only if the request is still the one mapped for its listener; replaced, cancelled or already
 * finished requests are dropped there.
 */
package net.quaritor.mobicontrol.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single fixes from {@link LocationManager}: every enabled provider is asked, the first fix wins. When none
 * arrives in time the listener gets an event without a location.
 */
@Singleton
public class AndroidLbsProvider implements LbsProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidLbsProvider.class);

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by its own monitor because callers may come from any thread; holds the current
     * request per listener.
     */
    private final Map<LbsListener, Request> requests = new HashMap<>();

    @Inject
    public AndroidLbsProvider(final Context context) {
        this.context = context;
    }

    @Override
    public void requestSingleUpdate(final LbsListener listener, final long timeoutMs) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final Request request = new Request(manager, listener);
        final Request previous;
        synchronized (requests) {
            // A second request for the same listener replaces the first; the old one is stopped,
            // and finish no longer lets its callbacks deliver.
            previous = requests.put(listener, request);
        }
        if (previous != null) {
            handler.post(previous::stop);
        }
        // Posted after the stop of the replaced request, so the handler runs that stop before the
        // new registration.
        handler.post(() -> request.start(timeoutMs));
    }

    @Override
    public void cancel(final LbsListener listener) {
        final Request request;
        synchronized (requests) {
            request = requests.remove(listener);
        }
        if (request != null) {
            handler.post(request::stop);
        }
    }

    private void finish(final Request request, final LocationEvent event) {
        synchronized (requests) {
            // Identity check: several providers, or a timeout racing a fix, may call in, and only
            // the first call for the mapped request gets through.
            if (requests.get(request.listener) != request) {
                return;
            }
            requests.remove(request.listener);
        }
        request.stop();
        request.listener.onLocation(event);
    }

    private final class Request implements LocationListener {
        private final LocationManager manager;
        private final LbsListener listener;
        private final Runnable timeout = () -> finish(this, new LocationEvent(null));

        Request(final LocationManager manager, final LbsListener listener) {
            this.manager = manager;
            this.listener = listener;
        }

        void start(final long timeoutMs) {
            final List<String> providers = manager == null ? null : manager.getProviders(true);
            if (providers == null || providers.isEmpty()) {
                LOGGER.warn("No location provider is enabled");
                finish(this, new LocationEvent(null));
                return;
            }
            try {
                for (final String provider : providers) {
                    manager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                LOGGER.warn("No permission to read the location: {}", e.getMessage());
                finish(this, new LocationEvent(null));
                return;
            }
            // Negative timeouts are clamped, so a timeout of -5 fires like 0, on the next turn of
            // the main looper.
            handler.postDelayed(timeout, Math.max(timeoutMs, 0L));
        }

        void stop() {
            handler.removeCallbacks(timeout);
            if (manager != null) {
                manager.removeUpdates(this);
            }
        }

        @Override
        public void onLocationChanged(final android.location.Location location) {
            finish(this, new LocationEvent(new AndroidLocation(location)));
        }
    }
}
