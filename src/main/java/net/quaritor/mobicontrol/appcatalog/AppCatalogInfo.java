package net.quaritor.mobicontrol.appcatalog;

import javax.annotation.Nullable;

/**
 * Agent-side entity that contains information about app catalog.
 */
public class AppCatalogInfo {
    /**
     * Description of the app.
     */
    @Nullable
    private final String description;

    /**
     * App ID.
     */
    private final String appId;

    /**
     * App vendor name.
     */
    private final String vendor;

    /**
     * Mandatory flag.
     */
    private final boolean mandatory;

    /**
     * App price.
     */
    private final double price;

    /**
     * Installation URL.
     */
    private final String installUrl;

    /**
     * App version.
     */
    private final String version;

    /**
     * App name.
     */
    private final String name;

    /**
     * Configure URL flag.
     */
    private final boolean configureUriFlag;

    /**
     * Constructor with initialization.
     *
     * @param description       App description.
     * @param appId             App ID.
     * @param vendor            App vendor name.
     * @param mandatory         Mandatory flag.
     * @param price             App price.
     * @param installUrl        Installation URL.
     * @param version           App version.
     * @param name              App name.
     * @param configureUriFlag  Configure URL flag.
     */
    public AppCatalogInfo(final String description, final String appId, final String vendor, final boolean mandatory, final double price,
                          final String installUrl, final String version, final String name, final boolean configureUriFlag) {
        // No argument is checked here; only description is marked nullable.
        this.description = description;
        this.appId = appId;
        this.vendor = vendor;
        this.mandatory = mandatory;
        this.price = price;
        this.installUrl = installUrl;
        this.version = version;
        this.name = name;
        this.configureUriFlag = configureUriFlag;
    }

    /**
     * Return description of the app.
     *
     * @return Description of the app.
     */
    @Nullable
    public String getDescription() {
        return description;
    }

    /**
     * Return app ID.
     *
     * @return App ID.
     */
    public String getAppId() {
        return appId;
    }

    /**
     * Return app vendor name.
     *
     * @return App vendor name.
     */
    public String getVendor() {
        return vendor;
    }

    /**
     * Return mandatory flag.
     *
     * @return Mandatory flag.
     */
    public boolean isMandatory() {
        return mandatory;
    }

    /**
     * Return app price.
     *
     * @return App price.
     */
    public double getPrice() {
        return price;
    }

    /**
     * Return installation URL.
     *
     * @return Installation URL.
     */
    public String getInstallUrl() {
        return installUrl;
    }

    /**
     * Return app version.
     *
     * @return App version.
     */
    public String getVersion() {
        return version;
    }

    /**
     * Return app name.
     *
     * @return App name.
     */
    public String getName() {
        return name;
    }

    /**
     * Return configure URL flag.
     *
     * @return Configure URL flag.
     */
    public boolean isConfigureUriFlag() {
        return configureUriFlag;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final AppCatalogInfo that = (AppCatalogInfo) o;
        if (configureUriFlag != that.configureUriFlag) {
            return false;
        }

        if (mandatory != that.mandatory) {
            return false;
        }

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching the
        // doubleToLongBits hash below.
        if (Double.compare(that.price, price) != 0) {
            return false;
        }

        // Every field takes part in equality, so two entries with the same app ID but a different
        // version or price are not equal.
        if (!appId.equals(that.appId)) {
            return false;
        }

        if (description != null ? !description.equals(that.description) : that.description != null) {
            return false;
        }

        if (installUrl != null ? !installUrl.equals(that.installUrl) : that.installUrl != null) {
            return false;
        }

        if (name != null ? !name.equals(that.name) : that.name != null) {
            return false;
        }

        if (vendor != null ? !vendor.equals(that.vendor) : that.vendor != null) {
            return false;
        }

        if (version != null ? !version.equals(that.version) : that.version != null) {
            return false;
        }

        return true;
	}

	@Override
    public int hashCode() {
        // Uses the same nine fields as equals, so equal objects get equal hash codes; the field
        // order here differs from equals but does not change that rule.
        int result = 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (appId == null ? 0 : appId.hashCode());
        result = 31 * result + (vendor != null ? vendor.hashCode() : 0);
        // A boolean adds 1 when true and 0 when false, each after the running result is multiplied
        // by 31.
        result = 31 * result + (mandatory ? 1 : 0);
        // Folds the 64-bit price bits into an int by XOR of the high and low halves, the same
        // result as Double.hashCode(price).
        long temp = Double.doubleToLongBits(price);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (installUrl != null ? installUrl.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (configureUriFlag ? 1 : 0);
        return result;
    }
}
