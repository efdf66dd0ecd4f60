/*
 * Answers questions about the shared-device feature by reading SharedDeviceSettingsStorage and
 * other device services: whether the server version supports it, whether it is applied, and which
 * login and SSO URLs to use. It also tracks the user's login status as an integer that is cached
 * in memory and persisted through storage. initializeState loads the status at startup and the
 * Azure setters write it. configurationWritten compares the stored status with the cached one and
 * publishes a login, logout or failed-login message. After a logout or failed login, a
 * recently-logged-out flag stays raised for about a minute.
 */
package net.quaritor.mobicontrol.shareddevice;

import static net.quaritor.mobicontrol.shareddevice.SharedDeviceMessages.Actions.LOGGED_IN;
import static net.quaritor.mobicontrol.shareddevice.SharedDeviceMessages.Actions.LOGGED_OUT;
import static net.quaritor.mobicontrol.shareddevice.SharedDeviceMessages.Actions.LOGIN_FAILED;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.admin.DevicePolicyManagerHandler;
import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceMessages.Destinations;
import net.quaritor.mobicontrol.strings.SystemString;
import net.quaritor.mobicontrol.version.Version;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared device manager for dealing with available features of shared device.
 */
@Subscriber
public class SharedDeviceManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(SharedDeviceManager.class);

    /**
     * The feature needs a server version of at least 14.4.
     */
    private static final int MIN_MAJOR_SUPPORTED = 14;
    private static final int MIN_MINOR_SUPPORTED = 4;

    private final SharedDeviceSettingsStorage settingsStorage;

    private final ConnectionSettings connectionSettings;
    private final DevicePolicyManagerHandler devicePolicyManagerHandler;
    private final HardwareInfo hardwareInfo;
    private final MessageBus messageBus;

    // 1 = logged in, 2 = Azure sign-in pending, 3 = logging out
    private int userLoggedInStatus;
    /**
     * Volatile because the timer thread clears it while other threads read it through
     * didUserRecentlyLogOut without taking the lock.
     */
    private volatile boolean userRecentlyLoggedOut;
    private final Object logoutLock = new Object();
    /**
     * Counts logouts. Each timer thread remembers the count at its start, and only the thread
     * whose count is still current clears the flag.
     */
    private int logoutGeneration;

    @Inject
    SharedDeviceManager(final SharedDeviceSettingsStorage settingsStorage,
                        final ConnectionSettings connectionSettings,
                        final DevicePolicyManagerHandler devicePolicyManagerHandler,
                        final HardwareInfo hardwareInfo,
                        final MessageBus messageBus) {
        this.settingsStorage = settingsStorage;
        this.connectionSettings = connectionSettings;
        this.devicePolicyManagerHandler = devicePolicyManagerHandler;
        this.hardwareInfo = hardwareInfo;
        this.messageBus = messageBus;
    }

    public boolean isFeatureSupported() {
        // The server version string is split on dots before it is compared.
        final Version actual = Version.fromString(connectionSettings.getDsVersion(), "\\.");
        final Version expected = Version.of(MIN_MAJOR_SUPPORTED, MIN_MINOR_SUPPORTED);

        // A new enough server is not sufficient: organization-owned devices with a managed profile
        // are excluded.
        return actual.greaterOrEqual(expected) && !devicePolicyManagerHandler.isOrganizationOwnedDeviceWithManagedProfile();
    }

    public boolean isFeatureApplied() {
        // Azure SSO makes this false even when storage says shared devices are applied.
        return settingsStorage.isSharedDevicesApplied() && !isSsoTypeAzure();
    }

    public boolean isSsoTypeAzure() {
        return settingsStorage.isSsoTypeAzure();
    }

    public void eraseConfiguration() {
        settingsStorage.wipe();
    }

    public SystemString getSystemStringForTitle() {
        // The logout title shows only for status 1; the pending states 2 and 3 show the login
        // title.
        if (isUserLoggedIn()) {
            return SystemString.SHAREDDEVICE_LOGOUT_TITLE;
        } else {
            return SystemString.SHAREDDEVICE_LOGIN_TITLE;
        }
    }

    public Optional<String> getUrl() {
        final Optional<String> sourceUrl = settingsStorage.getUrl();

        if (!sourceUrl.isPresent()) {
            return sourceUrl;
        }

        try {
            final URI uri = new URI(sourceUrl.get());
            final String path = uri.getPath();
            StringBuilder builder = getPathForLogin();
            if (path != null) {
                final StringBuilder pathForLogin = builder;
                builder = new StringBuilder(path);
                if (!path.endsWith("/")) {
                    builder.append('/');
                }
                builder.append(pathForLogin);
            }

            // The multi-argument URI constructor quotes characters that are not legal in each
            // component.
            final URI newUri = new URI(uri.getScheme(), uri.getAuthority(), builder.toString(), uri.getQuery(), uri.getFragment());

            return Optional.of(newUri.toString());
        } catch (final URISyntaxException e) {
            LOGGER.error("Could not parse URI from server for login page!", e);
        }

        // A parse failure gives absent, the same result as having no stored URL.
        return Optional.absent();
    }

    private StringBuilder getPathForLogin() {
        final String androidId = hardwareInfo.getAndroidDeviceId();
        // A missing token becomes empty text, so the path then ends in "SecurityToken/".
        final String securityToken = settingsStorage.getSecurityToken().or("");
        return new StringBuilder().append("DeviceID/").append(androidId).append("/SecurityToken/").append(securityToken);
    }

    public Optional<String> getSsoUrl() {
        return settingsStorage.getSsoUrl();
    }

    public boolean isUserLoggedIn() {
        return userLoggedInStatus == 1;
    }

    public boolean isUserLoggingOut() {
        return userLoggedInStatus == 3;
    }

    public void setAzureSignInPending() {
        userLoggedInStatus = 2;
        // Persisted so that initializeState restores it after a restart. Later, if status 2
        // changes to anything other than 1, configurationWritten reports LOGIN_FAILED.
        settingsStorage.setUserLoggedInStatus(userLoggedInStatus);
    }

    public void setAzureSignOutPending() {
        userLoggedInStatus = 3;
        // Leaving status 3 for any status other than 1 is reported as LOGGED_OUT, not
        // LOGIN_FAILED.
        settingsStorage.setUserLoggedInStatus(userLoggedInStatus);
    }

    /**
     * @return false if user didn't logged out recently. True if user logged or logging out recently
     */
    public boolean didUserRecentlyLogOut() {
        return userRecentlyLoggedOut;
    }

    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.startup"))
    public void initializeState() {
        // Until this runs the cached status is 0, which counts as not logged in.
        userLoggedInStatus = settingsStorage.getUserLoggedInStatus();
    }

    /**
     * Check the configuration for shared device changes, and notify message bus subscribers
     */
    @Subscribe(@To(value = Destinations.CONFIGURATION_WRITTEN))
    public void configurationWritten() {
        // An authentication error takes precedence, and the status is not compared in that call.
        if (!settingsStorage.getAuthError().isEmpty()) {
            LOGGER.debug("Error occurred on ldap server {}", settingsStorage.getAuthError());
            messageBus.sendMessageSilently(Destinations.USER_AUTH_ERROR);
        } else {
            final int status = settingsStorage.getUserLoggedInStatus();
            final int previousStatus = userLoggedInStatus;
            // Only a change sends a message; writing the same status again sends nothing.
            if (status != previousStatus) {
                userLoggedInStatus = status;
                final String action;
                if (status == 1) {
                    action = LOGGED_IN;
                    userRecentlyLoggedOut = false;
                } else {
                    // Leaving status 2 without reaching 1 is a failed login, so 2→0 gives
                    // LOGIN_FAILED while 1→0 and 3→0 give LOGGED_OUT.
                    action = previousStatus == 2 ? LOGIN_FAILED : LOGGED_OUT;
                    final int generation;
                    synchronized (logoutLock) {
                        // The generation bump and the flag set happen together under the lock, so
                        // a timer thread checking the generation sees a matching pair.
                        generation = ++logoutGeneration;
                        userRecentlyLoggedOut = true;
                    }

                    // The flag stays true for about one minute. Each logout starts its own thread,
                    // and only the thread of the latest logout resets the flag.
                    new Thread(() -> {
                        try {
                            Thread.sleep(TimeUnit.MINUTES.toMillis(1));
                        } catch (final InterruptedException e) {
                            LOGGER.debug("Interrupted", e);
                            // Restores the interrupt status; an interrupt ends the sleep early, so
                            // the flag can clear sooner than one minute.
                            Thread.currentThread().interrupt();
                        }

                        synchronized (logoutLock) {
                            // A newer logout has raised the generation and leaves the flag for its
                            // own thread to clear.
                            if (logoutGeneration == generation) {
                                userRecentlyLoggedOut = false;
                            }
                        }
                    }).start();
                }

                // CookieTracker's logout listener reacts to the LOGGED_OUT action on this
                // destination.
                messageBus.sendMessageSilently(Message.forDestinationAndAction(Destinations.USER_LOGIN_STATUS_CHANGED, action));
            }
        }
    }

    public boolean isSharedDeviceNativeApplied() {
        // When this is true, CookieTracker does not clear all cookies on logout.
        return settingsStorage.isNativeSharedDevicesApplied();
    }
}
