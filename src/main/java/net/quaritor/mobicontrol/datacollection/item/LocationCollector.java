/*
 * Collects a single location fix per collection and serializes it as a location item. The
 * constructor builds a one-shot client around the injected provider. The client's callback stores
 * the latest location under locationSync, sets the availability flag and wakes the current
 * timeout. getData creates that timeout, starts a locate request, and sleeps until woken or
 * expired. It then serializes the stored fix if flagged and clears the flag; otherwise it returns
 * the shared empty buffer. cleanup cancels the client once and discards any unread fix.
 */
package net.quaritor.mobicontrol.datacollection.item;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.IOException;
import java.util.concurrent.ScheduledExecutorService;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.CollectedData;
import net.quaritor.mobicontrol.datacollection.CollectedItemType;
import net.quaritor.mobicontrol.datacollection.CollectionScheduleListenerFactory;
import net.quaritor.mobicontrol.datacollection.Collector;
import net.quaritor.mobicontrol.datacollection.CollectorException;
import net.quaritor.mobicontrol.datacollection.LocationStorage;
import net.quaritor.mobicontrol.geofence.Location;
import net.quaritor.mobicontrol.location.LbsProvider;
import net.quaritor.mobicontrol.location.LocationEvent;
import net.quaritor.mobicontrol.location.OneShotLbsProviderClient;
import net.quaritor.mobicontrol.schedule.TimeService;
import net.quaritor.mobicontrol.util.TimeOutFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collector that handles location information
 */
public class LocationCollector extends Collector {
    private static final Logger LOGGER = LoggerFactory.getLogger(LocationCollector.class);

    public static final int ID = -6;

    /**
     * Speed is multiplied by this before narrowing to float. For example, a speed of 10.0 is
     * written as about 19.44.
     */
    private static final double NAUTICAL_MILES_FACTOR = 1.94384449244;
    /**
     * serializeData always builds a new buffer, so this one is never filled here. getData returns
     * this same instance whenever no fix is flagged.
     */
    private static final SotiDataBuffer EMPTY_BUFFER = new SotiDataBuffer();

    /**
     * Guards mostRecentLocationUpdate and isMostRecentLocationUpdateAvailable. The client callback
     * writes them, while getData and cleanup read or reset them.
     */
    private final Object locationSync = new Object();
    private final TimeService timeService;
    private final TimeOutFactory timeOutFactory;

    private final ScheduledExecutorService executorService;
    private final LocationStorage storage;

    private OneShotLbsProviderClient client;

    /**
     * Set true only when the callback stores a non-null location. It is cleared after
     * serialization and in cleanup, so a stored fix is reported at most once.
     */
    private boolean isMostRecentLocationUpdateAvailable;
    private Location mostRecentLocationUpdate;
    /**
     * Checked and cleared by stopLocationService, so repeated cleanup calls cancel the client only
     * once.
     */
    private boolean isClientPresent;
    /**
     * Replaced on each getData call. The callback wakes whichever timeout is current when it
     * fires.
     */
    private TimeOutFactory.TimeOut timeOut;

    @Inject
    public LocationCollector(
            CollectionScheduleListenerFactory collectionScheduleListenerFactory,
            Provider<LbsProvider> provider,
            LocationStorage storage,
            TimeService timeService,
            ScheduledExecutorService executorService,
            TimeOutFactory timeOutFactory) {

        super(collectionScheduleListenerFactory);

        this.storage = storage;
        this.executorService = executorService;
        this.timeService = timeService;
        this.timeOutFactory = timeOutFactory;

        // The provider is fetched and wrapped in a client once, when the collector is constructed.
        prepareLocationService(provider.get());
    }

    @Override
    public CollectedData getCollectedData() throws CollectorException {
        try {
            return new CollectedData(CollectedItemType.COLLECTION_TYPE_LOCATION, getData());
        } catch (IOException e) {
            throw new CollectorException(e);
        }
    }

    @Override
    public void cleanup() {
        // Base cleanup runs first. The pending request is then cancelled and any unread fix
        // dropped, so a later collection cannot report stale data.
        super.cleanup();
        stopLocationService();

        synchronized (locationSync) {

            isMostRecentLocationUpdateAvailable = false;

        }

        LOGGER.debug("Cleanup done!");
    }

    private void prepareLocationService(LbsProvider lbsProvider) {
        client = new OneShotLbsProviderClient(lbsProvider, executorService, (LocationEvent event) -> {
            // A null event or location leaves the stored state and the timeout untouched. getData
            // then waits out the full timeout and reports nothing unless a fix was flagged
            // earlier.
            if (event == null || event.getLocation() == null) {
                LOGGER.error("******* LocationCollector: No location information *******");

                return;
            }

            synchronized (locationSync) {
                mostRecentLocationUpdate = event.getLocation();
                if (mostRecentLocationUpdate != null) {
                    LOGGER.debug("LBS update - got location update from provider: {}", mostRecentLocationUpdate.getProvider());
                    isMostRecentLocationUpdateAvailable = true;
                }
            }

            // Called outside the lock, so the woken getData can take locationSync at once. This
            // requires setupLocationUpdateTimeout to have run before locate was called, since
            // timeOut is dereferenced here.
            timeOut.wakeUp();
        });

        isClientPresent = true;
    }

    private SotiDataBuffer getData() throws IOException, CollectorException {
        // This stays the result when the wait ends with no flagged fix.
        SotiDataBuffer sotiDataBuffer = EMPTY_BUFFER;

        // The wait is the configured timeout minus 10000 ms; for example, 30000 gives 20000. It
        // must be set up before checkLocationUpdate starts the request, because the callback wakes
        // it.
        setupLocationUpdateTimeout(getTimeOut() - 10000L);
        checkLocationUpdate();
        // Blocks the calling thread until the callback wakes the timeout or it expires.
        waitForLocationUpdateChanged();

        synchronized (locationSync) {
            if (isMostRecentLocationUpdateAvailable) {
                LOGGER.info("LBS update available now ..");

                sotiDataBuffer = serializeData(mostRecentLocationUpdate);
                // Clearing the flag stops the next collection from resending the same fix.
                isMostRecentLocationUpdateAvailable = false;
            } else {
                LOGGER.warn("No LBS update available at this time ..");
            }
        }

        return sotiDataBuffer;
    }

    /**
     * creates a time event that waits for the specified time in milliseconds now() + specified time in milliseconds
     *
     * @param timeOutMillis time to wait in milliseconds
     */

    private void setupLocationUpdateTimeout(long timeOutMillis) {
        LOGGER.info("timeout = {}", timeOutMillis);

        timeOut = timeOutFactory.getTimeOutWithMilliseconds(timeOutMillis);
    }

    /**
     * starts a one-shot location request with the configured timeout
     */
    private void checkLocationUpdate() {
        int locationTimeOut = getTimeOut();

        LOGGER.debug("Starting LBS for client .. threadId = {} timeout = {}", Thread.currentThread().getId(), locationTimeOut);

        client.locate(locationTimeOut);
    }

    private void stopLocationService() {
        if (isClientPresent) {
            client.cancel();

            isClientPresent = false;
        }
    }

    /**
     * Waits for previously set timeout or for wakeup
     *
     * @throws CollectorException if interrupted while waiting
     */
    private void waitForLocationUpdateChanged() throws CollectorException {
        try {
            timeOut.sleepForTimeout();
        } catch (InterruptedException e) {
            LOGGER.error("Interrupted: {}", e.getMessage());

            throw new CollectorException(e);
        }
    }

    /**
     * A null location yields a record of zeros, with the current time in both time slots.
     */
    SotiDataBuffer serializeData(Location routerLocation) {
        if (routerLocation == null) {
            LOGGER.warn("No data. Populating with 0 values");

            return serializeBufferWithValues(timeService.getCurrentTime(), 0, 0, 0, 0, 0, 0, timeService.getCurrentTime());
        }

        LOGGER.warn("Location: {}", routerLocation);

        // Altitude, speed and accuracy are narrowed to float, and speed is scaled by
        // NAUTICAL_MILES_FACTOR first. The first time slot is the collection time; the last is the
        // fix's own time.
        return serializeBufferWithValues(
                timeService.getCurrentTime(),
                routerLocation.getLatitude(),
                routerLocation.getLongitude(),
                (float) routerLocation.getAltitude(),
                routerLocation.getBearing(),
                (float) (routerLocation.getSpeed() * NAUTICAL_MILES_FACTOR),
                (float) routerLocation.getAccuracy(), routerLocation.getTime());
    }

    /**
     * Writes, in fixed order: collection time, latitude, longitude, altitude, bearing, speed,
     * accuracy, fix time.
     */
    private static SotiDataBuffer serializeBufferWithValues(final long serverTime, final double latitude, final double longitude, final float altitude, final float bearing, final float speed, final float accuracy, final long timeStamp) {
        SotiDataBuffer sotiDataBuffer = new SotiDataBuffer();

        DataCollectionUtils.serializeTime(serverTime, sotiDataBuffer);
        // Only the position fields are written with big-endian off. Both time values use the
        // buffer's original byte order, which is restored before returning.
        final boolean originalEndianness = sotiDataBuffer.isBigEndian();

        sotiDataBuffer.setBigEndian(false);
        DataCollectionUtils.serializeDouble(latitude, sotiDataBuffer);
        DataCollectionUtils.serializeDouble(longitude, sotiDataBuffer);
        DataCollectionUtils.serializeFloat(altitude, sotiDataBuffer);
        DataCollectionUtils.serializeFloat(bearing, sotiDataBuffer);
        DataCollectionUtils.serializeFloat(speed, sotiDataBuffer);
        DataCollectionUtils.serializeFloat(accuracy, sotiDataBuffer);
        DataCollectionUtils.serializeTime(timeStamp, sotiDataBuffer);
        sotiDataBuffer.setBigEndian(originalEndianness);

        return sotiDataBuffer;
    }

    /**
     * Read from storage on every call, so a changed setting applies at the next collection. It
     * drives both the locate request and the wait budget.
     */
    private int getTimeOut() {
        return storage.getLocationTimeout();
    }
}
