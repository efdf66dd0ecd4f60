package net.quaritor.mobicontrol.shareddevice;

import javax.annotation.Nullable;

public interface CookieClearer {

    /**
     * Erases all cookies belonging to specified url.
     *
     * @param url url for which the cookies belongs, or {@code null} to erase all cookies
     */
    void clearCookies(@Nullable String url);
}
