/*
 * Tracks one polygon geofence for a device and turns each location update into IN, OUT, ENTER or
 * EXIT. checkDeviceLocationUpdate tests the point with a ray-crossing polygon test. While the
 * location's accuracy circle plus configured padding touches an edge, it keeps the previous in/out
 * state instead, saving it in GeofenceAgentStorage under the fence id, where a fresh instance
 * looks it up. The caller passes each result to shouldTriggerAlert, which counts consecutive
 * points confirming a pending ENTER or EXIT, and on alert calls onAlertTriggered to restart the
 * cooldown that isCooldownActive checks. Coordinates are treated as flat degrees, with meters
 * converted by one fixed factor.
 */
package net.quaritor.mobicontrol.geofence;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.util.Assert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds mutable per-fence tracking state with no locking of its own; FenceHandler drives it from a
 * synchronized method, calling isCooldownActive, checkDeviceLocationUpdate, shouldTriggerAlert and
 * onAlertTriggered in that order.
 */
public class Fence {
    /**
     * Inside the fence
     */
    public static final int IN = 0;

    /**
     * Outside the fence
     */
    public static final int OUT = 1;

    /**
     * Just entered the fence
     */
    public static final int ENTER = IN + 2;

    /**
     * Just exited the fence
     */
    public static final int EXIT = OUT + 2;

    /**
     * Unknown location of the devices, not registered before
     */
    public static final int UNKNOWN = 4;

    private static final Logger LOGGER = LoggerFactory.getLogger(Fence.class);

    /**
     * Rough conversion from meters to degrees, presuming the planet is perfectly spherical.
     * <p/>
     * The approximation error is accepted by this algorithm.
     */
    private static final double DEGREE_PER_METER = 0.00001;
    /**
     * With zero tolerance isSameDoubleWithThresholdComparison is an exact equality test, so the
     * vertex and horizontal-edge special cases only apply to identical coordinates.
     */
    private static final double COMPARISON_THRESHOLD = 0.0;

    /**
     * It contains the finite number of points defining the polygon of the fence
     */
    private final List<Geolocation> vertices;
    private final int id;

    /**
     * Rules attached through addRule; FenceHandler runs those whose exit flag matches the alert
     * type.
     */
    private final List<GeofenceRule> boundRules;
    private final GeofenceAgentStorage geofenceAgentStorage;
    /**
     * When true, hasEdgeCollision is never called and every point gets the plain polygon test.
     */
    private final boolean ignoreEdgeCollisions;

    /**
     * Epoch milliseconds of the last alert; starting at 0 makes the elapsed time the whole current
     * epoch time, so no cooldown applies before the first alert for any realistic cooldown
     * setting.
     */
    private long timeOfLastEnterOrExitAlertForThisFenceMillis;

    /**
     * While null, checkDeviceLocationUpdate reports plain IN or OUT and never ENTER or EXIT.
     */
    private Geolocation lastKnownPosition;
    /**
     * Whether an edge-collision state is saved in storage, so the delete is issued once when the
     * collision ends rather than on every update.
     */
    private boolean hasStoredLastLocationInFenceState;
    /**
     * Cached IN/OUT of lastKnownPosition; it stays UNKNOWN only until
     * determineIfLastLocationInFence or updateLastKnownPosition first assigns it, and never
     * returns to UNKNOWN afterwards.
     */
    private int lastLocationInFenceState = UNKNOWN;

    /**
     * Consecutive points supporting pendingFenceAlertType, with the ENTER or EXIT point itself
     * counted as 1.
     */
    private int consecutiveAlertPoints;
    /**
     * ENTER or EXIT awaiting confirmation, or UNKNOWN after construction and after each alert.
     */
    private int pendingFenceAlertType;

    /**
     * Whether a cooldown position is saved in storage, so it is deleted once instead of on every
     * update.
     */
    private boolean hasStoredCooldownLocation;

    /**
     * Only vertices is checked for null; the list is kept as given, so later changes to it by the
     * caller change the fence shape. A null lastKnownPosition makes the first update produce no
     * transition.
     */
    public Fence(int id,
                 GeofenceAgentStorage geofenceAgentStorage,
                 List<Geolocation> vertices,
                 Geolocation lastKnownPosition,
                 boolean ignoreEdgeCollisions) {
        Assert.notNull(vertices, "Fence parameter vertices can't be null.");

        this.id = id;
        this.geofenceAgentStorage = geofenceAgentStorage;
        this.vertices = vertices;
        this.lastKnownPosition = lastKnownPosition;
        this.ignoreEdgeCollisions = ignoreEdgeCollisions;
        boundRules = new ArrayList<GeofenceRule>();
        timeOfLastEnterOrExitAlertForThisFenceMillis = 0;
        consecutiveAlertPoints = 0;
        pendingFenceAlertType = UNKNOWN;
        // Reads the padding from storage here, so geofenceAgentStorage must be non-null.
        LOGGER.debug("Id: {} AccuracyPadding: {}", id, geofenceAgentStorage.getAccuracyPadding());
    }

    public int getId() {
        return id;
    }

    /**
     * Checks whether the given geolocation is inside the fence.
     *
     * @param geolocation the position to check.
     * @return true if the geolocation is inside the fence, false otherwise
     */
    final boolean isGeolocationInFence(final Geolocation geolocation) {
        // Casts a ray from the point toward increasing longitude and counts edge crossings; an odd
        // count means inside. Example with vertices (lat,lon) (0,0),(0,2),(2,2),(2,0) and point
        // (1,1): edge (0,2)-(2,2) crosses at longitude 2, east of the point, and counts; edge
        // (2,0)-(0,0) crosses at 0, west of it, and is skipped; the horizontal edges don't span
        // latitude 1. The count is 1, so the point is inside.
        int count = 0;
        for (int i = 0; i < vertices.size(); i++) {
            final Geolocation p = vertices.get(i);
            // Wraps to vertex 0 so the last vertex closes the polygon.
            int nextIndex = (i == vertices.size() - 1) ? 0 : i + 1;
            final Geolocation q = vertices.get(nextIndex);
            Geolocation[] or = {p, geolocation, q};

            // Only edges whose latitude range contains the point's latitude, inclusive and in
            // either direction, can cross the ray.
            if (pointsAreOrdered(false, or)) {
                // A horizontal edge can't cross the ray, and a point lying on it between its ends
                // is reported as outside at once.
                if (isSameDoubleWithThresholdComparison(p.getLatitude(), q.getLatitude())) {
                    if (isSameDoubleWithThresholdComparison(geolocation.getLatitude(), p.getLatitude()) && pointsAreOrdered(true, or)) {
                        return false;
                    }

                } else {
                    // Longitude where the edge reaches the point's latitude, by linear
                    // interpolation from p to q; the denominator is non-zero because exactly
                    // horizontal edges took the other branch.
                    double x2 = (geolocation.getLatitude() - p.getLatitude()) *
                            (q.getLongitude() - p.getLongitude()) /
                            (q.getLatitude() - p.getLatitude()) +
                            p.getLongitude();

                    // A crossing west of the point is not on the eastward ray.
                    if (x2 < geolocation.getLongitude()) {
                        continue;
                    }

                    // When the ray passes exactly through p, count it only if q lies strictly
                    // below the point. Together with the matching test for q, a vertex shared by
                    // two edges is counted once when the boundary crosses the ray, and zero or two
                    // times when it only touches it.
                    if (isSameDoubleWithThresholdComparison(p.getLongitude(), x2) && isSameDoubleWithThresholdComparison(p.getLatitude(), geolocation.getLatitude()) &&
                            q.getLatitude() >= geolocation.getLatitude()) {
                        continue;
                    }

                    if (isSameDoubleWithThresholdComparison(q.getLongitude(), x2) && isSameDoubleWithThresholdComparison(q.getLatitude(), geolocation.getLatitude()) &&
                            p.getLatitude() >= geolocation.getLatitude()) {
                        continue;
                    }

                    count++;
                }
            }
        }
        // An odd number of crossings means inside.
        return (count % 2 != 0);
    }

    /**
     * True when the chosen coordinate is monotonic along the sequence in either direction, with
     * ties allowed; for {p, point, q} by latitude this means the point's latitude lies between the
     * edge ends. Example: latitudes 1, 1, 3 pass as non-decreasing.
     */
    private static boolean pointsAreOrdered(final boolean byLongitude, final Geolocation... geolocations) {
        return pointsAreOrderedWithDirection(byLongitude, true, geolocations) || pointsAreOrderedWithDirection(byLongitude, false, geolocations);
    }

    /**
     * Returns false at the first step against the requested direction; equal neighbours never
     * fail, so an all-equal sequence passes both directions.
     */
    private static boolean pointsAreOrderedWithDirection(final boolean byLongitude,
                                                         final boolean isIncreasing,
                                                         final Geolocation... geolocations) {
        for (int i = 1; i < geolocations.length; i++) {
            double actualCoordinate = byLongitude ? geolocations[i].getLongitude() : geolocations[i].getLatitude();
            double previousCoordinate = byLongitude ? geolocations[i - 1].getLongitude() : geolocations[i - 1].getLatitude();
            if (actualCoordinate < previousCoordinate && isIncreasing) {
                return false;
            } else if (actualCoordinate > previousCoordinate && !isIncreasing) {
                return false;
            }
        }
        return true;
    }

    /**
     * During an edge collision the previous in/out state is returned unchanged, so a point whose
     * accuracy circle straddles the boundary can't flip the state.
     */
    private boolean isLocationInFence(Location newLocation, boolean isLastLocationInFence, boolean edgeCollision) {
        return edgeCollision ? isLastLocationInFence : isGeolocationInFence(Geolocation.fromNative(newLocation));

    }

    /**
     * Returns IN or OUT for the current point, or ENTER/EXIT when that differs from the last
     * position's state. While an edge collision lasts the state is carried over, so no transition
     * can occur; with no last position an edge collision yields OUT.
     */
    int checkDeviceLocationUpdate(Location newLocation) {
        // The short-circuit keeps the polygon test away from a null last position.
        boolean isLastLocationInFence = lastKnownPosition != null && determineIfLastLocationInFence();

        boolean edgeCollision = !ignoreEdgeCollisions && hasEdgeCollision(newLocation);

        int currentFenceState = isLocationInFence(newLocation, isLastLocationInFence, edgeCollision) ? IN : OUT;
        
        int result = currentFenceState;

        // Called before result can become ENTER or EXIT, so storage only ever receives IN or OUT
        // from here.
        updateEdgeCollisionStateIfNecessary(edgeCollision, result);

        if (lastKnownPosition == null) {
            LOGGER.info("No alert triggered for first location after rule applied");
        } else if (isLastLocationInFence && currentFenceState == OUT) {
            result = EXIT;
        } else if (!isLastLocationInFence && currentFenceState == IN) {
            result = ENTER;
        }

        // Must run last, because the next call compares against this point and its state.
        updateLastKnownPosition(newLocation, (currentFenceState == IN));

        return result;
    }

    /**
     * Saves the state for this fence id while a collision lasts, and deletes it once on the first
     * update without a collision.
     */
    private void updateEdgeCollisionStateIfNecessary(boolean edgeCollision, int isLastLocationInFenceConstant) {
        if (edgeCollision) {
            LOGGER.debug("Edge collision occurred for fence {}. Storing result", id);
            geofenceAgentStorage.setIsLastLocationInFence(id, isLastLocationInFenceConstant);
            hasStoredLastLocationInFenceState = true;
        } else if (hasStoredLastLocationInFenceState) {
            LOGGER.debug("Edge collision over for fence {}. Clearing result", id);
            geofenceAgentStorage.deleteIsLastLocationInFence(id);
            hasStoredLastLocationInFenceState = false;
        }
    }

    /**
     * Lazily fills the cache; only an instance constructed with a non-null last position reaches
     * the storage read, and only before its first update.
     */
    private boolean determineIfLastLocationInFence() {
        if (UNKNOWN == lastLocationInFenceState) {
            lastLocationInFenceState = readIsLastLocationInFenceFromStorageOrCalculate();
        }

        return (lastLocationInFenceState == IN);
    }

    private int readIsLastLocationInFenceFromStorageOrCalculate() {
        // UNKNOWN from storage means no collision state was saved for this id, so the polygon test
        // on the last position decides. A saved value wins because the polygon test could disagree
        // with the state held through the collision.
        int isLastLocationInFence = geofenceAgentStorage.getIsLastLocationInFence(id);
        if (UNKNOWN == isLastLocationInFence) {
            LOGGER.debug("Previous point was not edge collision. Recalculating lastLocationInFenceState.");
            return !isGeolocationInFence(lastKnownPosition) ? OUT : IN;
        }
        LOGGER.debug("Previous point was edge collision. Loading lastLocationInFenceState from storage.");
        return isLastLocationInFence;
    }

    /**
     * @param newLocation The new location of the device.
     * @return Returns true if any part of the area around the newly received location intersects any of the fence edges or
     * part of the fence area it encloses at all, false otherwise.
     */
    boolean hasEdgeCollision(Location newLocation) {
        // Accuracy circle radius in degrees: 20 m accuracy plus 30 m padding gives 50 × 0.00001 =
        // 0.0005 degrees. It is compared as a square (2.5e-7) to avoid square roots, with latitude
        // and longitude scaled alike.
        double paddedRadius = (newLocation.getAccuracy() + geofenceAgentStorage.getAccuracyPadding()) * DEGREE_PER_METER;
        double paddedRadiusSquared = paddedRadius * paddedRadius;

        // A collision means some edge has a vertex inside the circle or passes within the radius
        // at a point between its ends.
        for (int i = 0; i < vertices.size(); i++) {
            final Geolocation p = vertices.get(i);
            int nextIndex = i == vertices.size() - 1 ? 0 : i + 1;
            final Geolocation q = vertices.get(nextIndex);

            // Offsets of P and Q relative to the new location.
            final double pToCurrentLocationLongitude = p.getLongitude() - newLocation.getLongitude();
            final double pToCurrentLocationLatitude = p.getLatitude() - newLocation.getLatitude();
            final double qToCurrentLocationLongitude = q.getLongitude() - newLocation.getLongitude();
            final double qToCurrentLocationLatitude = q.getLatitude() - newLocation.getLatitude();

            // Vector from point P to Q
            final double pqVectorLongitude = qToCurrentLocationLongitude - pToCurrentLocationLongitude;
            final double pqVectorLatitude = qToCurrentLocationLatitude - pToCurrentLocationLatitude;

            // Multiplying a vector by itself returns the squared length of the original vector.
            // Multiplying a vector by a 90 degree rotated version of itself returns the square area of the triangle defined by the two.

            // P and Q vertices are in the same position so this is not a valid geofence edge.
            // Skip the check to avoid dividing by zero.
            if (Double.doubleToRawLongBits(pqVectorLongitude) == 0 && Double.doubleToRawLongBits(pqVectorLatitude) == 0) continue;

            // The vertex test comes first; only when both vertices are outside is the
            // perpendicular distance to the edge needed.
            if (!isDistanceFromLocationToVertexLessThanRadius(pToCurrentLocationLongitude, pToCurrentLocationLatitude, paddedRadiusSquared) &&
                    !isDistanceFromLocationToVertexLessThanRadius(qToCurrentLocationLongitude, qToCurrentLocationLatitude, paddedRadiusSquared)) {
                // Neither of the geofence vertices is inside the new location circle.
                // We still need to check if the line segment defined by them collides with the circle.

                // Square of the doubled area of the triangle created by the three points (P, Q and the new location)
                double triangleAreaSquared = Math.pow((pqVectorLongitude * pToCurrentLocationLatitude - pqVectorLatitude * pToCurrentLocationLongitude), 2);
                // Squared distance from the new location to the line through P and Q.
                double distanceFromCenterToEdgeSquared = triangleAreaSquared / (pqVectorLongitude * pqVectorLongitude + pqVectorLatitude * pqVectorLatitude);

                // Example: offsets p (lon −1, lat 0.0003) and q (lon 1, lat 0.0003) give pq = (2,
                // 0) and cross product 0.0006. Squared that is 3.6e-7, and divided by 4 it is
                // 9e-8. That is below 2.5e-7, so the line passes 0.0003 degrees from the center.
                if (paddedRadiusSquared - distanceFromCenterToEdgeSquared >= 0) {
                    // The new location circle does intersect the edge but it might happen outside of the line segment defined by the geofence vertices.
                    if (isIntersectionPointInsideBoundedLineSegment(p, q, newLocation, pqVectorLongitude, pqVectorLatitude)) {
                        return true;
                    }
                }
            } else {
                // At least one vertex lies within the circle.
                return true;
            }
        }
        // No edge came near the circle; a circle lying wholly inside the polygon, away from every
        // edge, also ends here.
        return false;
    }

    /**
     * Finds the foot of the perpendicular from the location to the line through p and q, written
     * as b·lon + a·lat + c = 0, then checks it lies within the segment's bounding box. Continuing
     * the example with the location at the origin: a = −2, b = 0, c = 0.0006, so x = 0 and y =
     * 0.0003, which lies inside longitudes −1..1 at latitude 0.0003.
     */
    private static boolean isIntersectionPointInsideBoundedLineSegment(Geolocation p,
                                                                       Geolocation q,
                                                                       Location newLocation,
                                                                       double pqVectorLongitude,
                                                                       double pqVectorLatitude) {
        final double c = p.getLatitude() * pqVectorLongitude - p.getLongitude() * pqVectorLatitude;
        final double a = -pqVectorLongitude;
        final double b = pqVectorLatitude;
        final double x = (a * a * newLocation.getLongitude() - a * b * newLocation.getLatitude() - b * c) / (a * a + b * b);
        // When the edge spans less than 0.00001 degrees of longitude, division by a is avoided and
        // the foot takes the location's latitude, which is exact for a line of constant longitude.
        final double y = (Math.abs(a) < DEGREE_PER_METER) ? newLocation.getLatitude() : (-b * x - c) / a;

        return isPointBetweenGeolocations(x, y, p, q);
    }

    /**
     * Inclusive bounding-box test; since the point lies on the line through both geolocations, up
     * to rounding this means it lies on the segment.
     */
    private static boolean isPointBetweenGeolocations(final double x,
                                                      final double y,
                                                      final Geolocation geolocation1,
                                                      final Geolocation geolocation2) {
        return x >= Math.min(geolocation1.getLongitude(), geolocation2.getLongitude()) && x <= Math
                .max(geolocation1.getLongitude(), geolocation2.getLongitude()) && y >= Math.min(geolocation1.getLatitude(), geolocation2.getLatitude()) &&
                y <= Math.max(geolocation1.getLatitude(), geolocation2.getLatitude());
    }

    private static boolean isSameDoubleWithThresholdComparison(final double a, final double b) {
        return Math.abs(a - b) <= COMPARISON_THRESHOLD;
    }

    void addRule(GeofenceRule rule) {
        boundRules.add(rule);
    }

    public List<GeofenceRule> getRules() {
        return boundRules;
    }

    /**
     * The cooldown is read from storage in seconds on every call. Example: with a 60 s cooldown
     * and the last alert 45 s ago, 45000 < 60000, so it is active and the caller skips the point.
     */
    boolean isCooldownActive() {
        long cooldownTimeMillis = TimeUnit.SECONDS.toMillis(geofenceAgentStorage.getFenceCooldownTime());
        boolean isCooldownActive = getTimeSinceLastEnterOrExitAlertMillis() < cooldownTimeMillis;
        if (isCooldownActive) {
            LOGGER.debug("Ignoring location update for fence {}, it generated an enter/exit alert {} seconds ago.", id,
                    TimeUnit.MILLISECONDS.toSeconds(getTimeSinceLastEnterOrExitAlertMillis()));
        }
        return isCooldownActive;
    }

    /**
     * Starts the cooldown from now and clears the pending type, so FenceHandler reads
     * getPendingFenceAlertType before calling this.
     */
    void onAlertTriggered() {
        LOGGER.debug("Restarting fence {} cool-down", id);
        updateLastEnterOrExitAlertTime(System.currentTimeMillis());
        resetConsecutivePointsAndAlertType();
    }

    long getTimeSinceLastEnterOrExitAlertMillis() {
        return System.currentTimeMillis() - timeOfLastEnterOrExitAlertForThisFenceMillis;
    }

    /**
     * Each call counts the given result as one more point, so it must be called once per location
     * update.
     */
    boolean shouldTriggerAlert(int actualResult) {
        return getConsecutiveAlertPoints(actualResult) >= geofenceAgentStorage.getConsecutivePointsForAlert();
    }


    /**
     * ENTER or EXIT restarts the count at 1 and sets the pending type. IN after a pending ENTER,
     * or OUT after a pending EXIT, adds one, but only when more than one point is required. Any
     * other result leaves the count as it is. Example with 3 required: ENTER → 1, IN → 2, IN → 3,
     * alert. With 1 required, the ENTER point alone triggers.
     */
    int getConsecutiveAlertPoints(int actualResult) {
        if (actualResult == EXIT || actualResult == ENTER) {
            consecutiveAlertPoints = 1;
            pendingFenceAlertType = actualResult == ENTER ? ENTER : EXIT;

        } else {
            boolean notAnyEdgeCollision = geofenceAgentStorage.getConsecutivePointsForAlert() > 1 &&
                    shouldIncrementConsecutiveAlertPoints(actualResult);
            if (notAnyEdgeCollision) {
                consecutiveAlertPoints++;
            }
        }

        return consecutiveAlertPoints;
    }

    int getConsecutiveAlertPoints() {
        return consecutiveAlertPoints;
    }

    void updateLastEnterOrExitAlertTime(final long timeMillis) {
        timeOfLastEnterOrExitAlertForThisFenceMillis = timeMillis;
    }

    /**
     * A null location clears the position, so the next update behaves like the first. The state is
     * cached so that the next update needs no polygon test for this point.
     */
    void updateLastKnownPosition(final Location location, boolean isLastLocationInFence) {
        lastKnownPosition = (location == null ? null : Geolocation.fromNative(location));
        lastLocationInFenceState = isLastLocationInFence ? IN : OUT;
    }

    /**
     * Stores the alert position for this fence id; the flag lets
     * deleteLastPositionDuringCooldownIfNeeded remove it once after the cooldown ends.
     */
    void freezeLastPositionDuringCooldown(final Location location) {
        geofenceAgentStorage.setCooldownLastPosition(id, Geolocation.fromNative(location));
        hasStoredCooldownLocation = true;
    }

    void deleteLastPositionDuringCooldownIfNeeded() {
        if (hasStoredCooldownLocation) {
            geofenceAgentStorage.deleteCooldownLastPositionForFence(id);
            hasStoredCooldownLocation = false;
        }
    }

    /**
     * Only a point confirming the pending direction counts.
     */
    private boolean shouldIncrementConsecutiveAlertPoints(int actualResult) {
        return isConsecutiveEnterPointWithPendingEnterAlert(actualResult) ||
                isConsecutiveExitPointWithPendingExitAlert(actualResult);
    }

    private boolean isConsecutiveExitPointWithPendingExitAlert(int actualResult) {
        return actualResult == OUT && pendingFenceAlertType == EXIT;
    }

    private boolean isConsecutiveEnterPointWithPendingEnterAlert(int actualResult) {
        return actualResult == IN && pendingFenceAlertType == ENTER;
    }

    private void resetConsecutivePointsAndAlertType() {
        consecutiveAlertPoints = 0;
        pendingFenceAlertType = UNKNOWN;
    }

    int getPendingFenceAlertType() {
        return pendingFenceAlertType;
    }

    /**
     * Uses <=, so a vertex exactly on the circle counts as a collision.
     */
    private static boolean isDistanceFromLocationToVertexLessThanRadius(double pToCurrentLocationLongitude, double pToCurrentLocationLatitude, double paddedRadiusSquared) {
        double distanceToVertexSquared = pToCurrentLocationLongitude * pToCurrentLocationLongitude + pToCurrentLocationLatitude * pToCurrentLocationLatitude;
        return distanceToVertexSquared <= paddedRadiusSquared;
    }

}
