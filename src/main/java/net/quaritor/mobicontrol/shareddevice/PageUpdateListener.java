package net.quaritor.mobicontrol.shareddevice;

import com.google.common.base.Optional;

/**
 * CookieTracker uses only the scheme and authority of oldPageUrl.
 */
interface PageUpdateListener {

    /**
     * Process url changed event
     * @param currentPageUrl new URL
     * @param oldPageUrl old URL
     */
    void onNewPageLoaded(String currentPageUrl, Optional<String> oldPageUrl);
}
