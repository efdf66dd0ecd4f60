/*
 * Reports the state of Google Play Services as one of a fixed set of statuses, and says whether a
 * given status can be resolved by the user.
 */
package net.quaritor.mobicontrol.play;

public interface GooglePlayServiceStatusProvider {
    GooglePlayStatus getGooglePlayServiceStatus();
    boolean isUserResolvableError(GooglePlayStatus googlePlayStatus);

    enum GooglePlayStatus {
        UNKNOWN,
        SUCCESS,
        SERVICE_UPDATING,
        SERVICE_DISABLED,
        SERVICE_INVALID,
        SERVICE_VERSION_UPDATE_REQUIRED,
        FAILED_TO_UPDATE,
        SERVICE_MISSING
    }

}
