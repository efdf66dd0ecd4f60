/*
 * One entry of a lockdown menu: its display name, icon file, target URI, and flags for launch at
 * boot and single-app mode. The getters read the scheme, host and scheme-specific part from the
 * wrapped URI, and equals and hashCode compare the URI through its string form together with the
 * other fields.
 */
package net.quaritor.mobicontrol.lockdown.template;

import net.quaritor.comm.util.UriHolder;

public class LockdownMenuItem {
    private static final String STR_HTTP = "http";
    private static final String STR_HTTPS = "https";
    private static final int LENGTH_OF_DOUBLE_SLASH = 2;

    private final String displayName;
    private final String imageName;
    private final UriHolder uri;
    private final boolean shouldAutoLaunchFlag;
    private final boolean singleApp;

    /**
     * Construct a lockdown menu item
     *
     * @param displayName    The name displayed for an item on the menu
     * @param uri            The URI to launch when this item is tapped
     * @param imageName      The name of the image file in the same directory as the .htz file
     * @param launchedAtBoot True, if this will be launched automatically after a boot
     * @param singleApp      True, if the runtime environment should be restricted to this item only
     */
    public LockdownMenuItem(
            final String displayName,
            final UriHolder uri,
            final String imageName,
            final boolean launchedAtBoot,
            final boolean singleApp) {
        this.uri = uri;
        this.displayName = displayName;
        this.imageName = imageName;
        shouldAutoLaunchFlag = launchedAtBoot;
        this.singleApp = singleApp;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUri() {
        return uri.toString();
    }

    public String getUriScheme() {
        return uri.getScheme();
    }

    /**
     * Only "http" and "https" count as web links, and the match is case-sensitive, so "HTTP" is
     * not a URL here.
     */
    public boolean isUrl() {
        String scheme = getUriScheme();
        return STR_HTTP.equals(scheme) || STR_HTTPS.equals(scheme);
    }

    public String getImageName() {
        return imageName;
    }

    public boolean shouldAutoLaunch() {
        return shouldAutoLaunchFlag;
    }

    public boolean isSingleApp() {
        return singleApp;
    }

    public String getPackageName() {
        return uri.getHost();
    }

    /**
     * Drops the first two characters of the scheme-specific part, which removes the leading "//"
     * of a hierarchical URI: "//com.example.app" becomes "com.example.app".
     */
    public String getSchemeSpecificPart() {
        String schemeSpecificPart = uri.getSchemeSpecificPart();

        // A null or one-character part yields an empty string instead of a substring error.
        if (schemeSpecificPart != null && schemeSpecificPart.length() >= 2) {
            return uri.getSchemeSpecificPart().substring(2);
        }
        return "";
    }

    @Override
    public boolean equals(final Object oth) {
        if (this == oth) {
            return true;
        }

        // Comparing exact classes means an instance of a subclass is never equal to a plain menu
        // item.
        if ((oth == null) || (getClass() != oth.getClass())) {
            return false;
        }

        final LockdownMenuItem other = (LockdownMenuItem) oth;

        // The URI is compared by its string form, and stringsEqual treats two null names as equal.
        return (shouldAutoLaunchFlag == other.shouldAutoLaunchFlag)
                       && (singleApp == other.singleApp)
                       && stringsEqual(displayName, other.getDisplayName())
                       && stringsEqual(uri.toString(), other.getUri())
                       && stringsEqual(imageName, other.getImageName());
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual 17 and 37 multipliers, in the same order on every
        // call.
        int r = 17;
        int i = 37;
        r = (r * i) + displayName.hashCode();
        r = (r * i) + imageName.hashCode();
        r = (r * i) + uri.hashCode();
        r = (r * i) + (shouldAutoLaunch() ? 1 : 0);
        return (r * i) + (isSingleApp() ? 1 : 0);
    }

    /**
     * Returns true when both strings are null or when both hold equal text.
     */
    private static boolean stringsEqual(final String str1, final String str2) {
        return ((str1 != null) && str1.equals(str2))
                       || ((str1 == null) && (str2 == null));
    }

    @Override
    public String toString() {
        return "displayName: " + getDisplayName()
                       + ", uri: " + getUri()
                       + ", packageName: " + getPackageName()
                       + ", imageName: " + getImageName()
                       + ", shouldAutoLaunchFlag: " + shouldAutoLaunch()
                       + ", singleApp: " + isSingleApp();
    }
}
