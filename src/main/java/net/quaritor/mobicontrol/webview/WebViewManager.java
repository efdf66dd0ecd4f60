/*
 * Contract with a single operation, enablePlatformNotifications, which takes and returns nothing.
 */
package net.quaritor.mobicontrol.webview;

public interface WebViewManager {
    void enablePlatformNotifications();
}
