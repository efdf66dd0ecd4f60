/*
 * Clears browser cookies on a shared device at two moments. On logout, all cookies are cleared
 * unless native shared-device mode is applied. On a page load that reaches the single-sign-on URL
 * soon after the login page domain was visited, only that domain's cookies are cleared. The login
 * domain and SSO URL are cached from SharedDeviceManager when startup and configuration-change
 * messages arrive, and onNewPageLoaded reads them. The cached fields start unset, so one of those
 * messages must arrive before the first page load. A queue keeps the domains of the last three
 * previous pages.
 */
package net.quaritor.mobicontrol.shareddevice;

import com.google.common.base.Optional;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.Queue;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceMessages.Actions;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceMessages.Destinations;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks recently visited domains and keeps information on the relevant shared device configuration parameters.
 */
final class CookieTracker implements MessageListener, PageUpdateListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(CookieTracker.class);

    /**
     * Limit on the visited-domain queue; adding a fourth domain drops the oldest one.
     */
    private static final int MAX_VISITED_DOMAINS = 3;

    private final Queue<String> previouslyVisitedDomains = new LinkedList<>();

    private final SharedDeviceManager sharedDeviceManager;
    private final CookieClearer cookieClearer;

    /**
     * Domain of the DSE login page.
     */
    private Optional<String> dseDomain;
    /**
     * URL for single-sign-on visits.
     */
    private Optional<String> ssoUrl;

    /**
     * Creates a {@link CookieTracker} with given message bus, shared device manager and cookie clearer.
     *
     * @param messageBus          message bus
     * @param sharedDeviceManager the shared device manager
     * @param cookieClearer       the cookie clearer
     */
    CookieTracker(final MessageBus messageBus, final SharedDeviceManager sharedDeviceManager, final CookieClearer cookieClearer) {
        // A separate listener, because receive treats every message it gets as a cue to refresh
        // the cached URLs. A null URL clears every cookie.
        final MessageListener logoutListener = message -> {
            if (message.isSameAction(Actions.LOGGED_OUT) && !sharedDeviceManager.isSharedDeviceNativeApplied()) {
                cookieClearer.clearCookies(null);
            }
        };

        messageBus.registerListener(Destinations.CONFIGURATION_CHANGED, this);
        messageBus.registerListener(Destinations.USER_LOGIN_STATUS_CHANGED, logoutListener);
        // The startup message fills the cached login domain and SSO URL for the first time.
        messageBus.registerListener("net.quaritor.mobicontrol.lifecycle.startup", this);

        this.sharedDeviceManager = sharedDeviceManager;
        this.cookieClearer = cookieClearer;
    }

    @Override
    public void receive(final Message message) {
        updateInfo();
    }

    private void updateInfo() {
        // Uses the full login URL built by SharedDeviceManager.getUrl, cut down to its scheme and
        // authority.
        dseDomain = getDomainFromUrl(sharedDeviceManager.getUrl());
        ssoUrl = getUrlWithoutParameters(sharedDeviceManager.getSsoUrl());
    }

    private static Optional<String> getDomainFromUrl(final Optional<String> url) {
        if (url.isPresent()) {
            try {
                final URI uri = new URI(url.get());
                final String authority = uri.getScheme() + "://" + uri.getAuthority();
                return Optional.of(authority);
            } catch (final URISyntaxException e) {
                LOGGER.error("Failed to parse URI \"{}\"!", url.get(), e);
            }
        }

        // On a parse failure the unchanged URL is returned, so later comparisons use the whole
        // string.
        return url;
    }

    private static Optional<String> getUrlWithoutParameters(final Optional<String> url) {
        if (!url.isPresent()) {
            LOGGER.debug("No source URL found");
            return Optional.absent();
        }

        return removeParametersFromUrl(url.get());
    }

    private static Optional<String> removeParametersFromUrl(final String urlString) {
        try {
            final URI uri = new URI(urlString);
            final URI newUri = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, uri.getFragment());
            return Optional.of(newUri.toString());
        } catch (final URISyntaxException e) {
            LOGGER.error("Failed to parse URI \"{}\"!", urlString, e);
            return Optional.absent();
        }
    }

    @Override
    public void onNewPageLoaded(final String currentUrl, final Optional<String> previousUrl) {
        LOGGER.debug("New page being loaded for shared device! Current URL=\"{}\", previous URL=\"{}\"", currentUrl, previousUrl.orNull());
        LOGGER.debug("List of previously visited domain URL's= {}", previouslyVisitedDomains);

        // Null when there is no previous URL; a null domain adds nothing to the visited queue.
        final String previousDomain = getDomainFromUrl(previousUrl).orNull();

        // Both URLs are compared without query parameters and without regard to case.
        final boolean isCurrentUrlSsoUrl = ssoUrl.isPresent() && ssoUrl.get().equalsIgnoreCase(removeParametersFromUrl(currentUrl).orNull());
        // The login domain counts as recent if it is the previous page's domain or any of the up
        // to three domains stored before it.
        boolean isRedirectedFromDse = dseDomain.isPresent() && (dseDomain.get().equalsIgnoreCase(previousDomain) || isDseInPreviouslyVisitedList(dseDomain.get()));

        LOGGER.debug("isCurrentUrlSsoUrl = {}, isRedirectedFromDse = {}", isCurrentUrlSsoUrl, isRedirectedFromDse);

        if (isCurrentUrlSsoUrl && isRedirectedFromDse) {
            // Clears only the login domain's cookies, then empties the queue so that the same
            // earlier visit cannot trigger another clear.
            cookieClearer.clearCookies(dseDomain.get());
            previouslyVisitedDomains.clear();
        }

        // Runs after the check, so the previous domain is tested directly rather than through the
        // queue; it is added even right after a clear.
        addVisitedDomainToVisitedList(previousDomain);
    }

    private void addVisitedDomainToVisitedList(final String previousDomain) {
        if (previousDomain != null) {
            previouslyVisitedDomains.add(previousDomain);

            if (previouslyVisitedDomains.size() > MAX_VISITED_DOMAINS) {
                // remove() drops the head, which is the oldest entry, so the queue never holds
                // more than three domains after this method.
                previouslyVisitedDomains.remove();
            }
        }
    }

    private boolean isDseInPreviouslyVisitedList(final String dse) {
        for (final String visitedDomain : previouslyVisitedDomains) {
            // Case-insensitive, like the other domain comparisons in this class.
            if (dse.equalsIgnoreCase(visitedDomain)) {
                return true;
            }
        }
        return false;
    }
}
