/*
 * Status provider that reports no real state: the status is always UNKNOWN, and no status ever
 * counts as user-resolvable.
 */
package net.quaritor.mobicontrol.play;

public class NoopGooglePlayServiceStatusProvider implements GooglePlayServiceStatusProvider {
    @Override
    public GooglePlayStatus getGooglePlayServiceStatus() {
        return GooglePlayStatus.UNKNOWN;
    }

    @Override
    public boolean isUserResolvableError(GooglePlayStatus googlePlayStatus) {
        return false;
    }
}
