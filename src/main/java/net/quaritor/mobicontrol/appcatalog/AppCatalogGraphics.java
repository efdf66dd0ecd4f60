package net.quaritor.mobicontrol.appcatalog;

import java.util.List;

/**
 * Agent-side entity that contains information about app related graphics
 */
public class AppCatalogGraphics {
    /**
     * URLs of screenshots.
     */
    private final List<String> screenshotUrls;

    /**
     * URL of the icon.
     */
    private final String iconUrls;

    /**
     * Constructor with initialization.
     *
     * @param   screenshotUrls  URLs of screenshots
     * @param   iconUrls        URLs of the icon
     */
    public AppCatalogGraphics(final List<String> screenshotUrls, final String iconUrls) {
        // The list is kept by reference, not copied, so later changes by the caller show through
        // the getter and change equals and hashCode.
        this.screenshotUrls = screenshotUrls;
        this.iconUrls = iconUrls;
    }

    /**
     * Return URLs of screenshots.
     *
     * @return URLs of screenshots.
     */
    public List<String> getScreenshotUrls() {
        return screenshotUrls;
    }

    /**
     * Return URL of the icon.
     *
     * @return URL of the icon
     */
    public String getIconUrls() {
        return iconUrls;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AppCatalogGraphics graphics = (AppCatalogGraphics) o;

        // Both fields are compared null-safely: two nulls count as equal, and a null never equals
        // a non-null value.
        if (iconUrls != null ? !iconUrls.equals(graphics.iconUrls) : graphics.iconUrls != null) {
            return false;
        }
        // List equality is element by element in order, so the same URLs in another order are not
        // equal.
        if (screenshotUrls != null ? !screenshotUrls.equals(graphics.screenshotUrls) : graphics.screenshotUrls != null) {
            return false;
        }

        return true;
	}

	@Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects always get equal hash codes.
        int result = 0;
        result = 31 * result + (screenshotUrls != null ? screenshotUrls.hashCode() : 0);
        result = 31 * result + (iconUrls != null ? iconUrls.hashCode() : 0);
        return result;
    }
}
