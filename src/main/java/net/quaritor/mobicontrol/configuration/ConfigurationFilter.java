/*
 * Describes the device conditions a component needs and tests an ApiConfiguration against them.
 * isCompatibleWith requires every check to pass: platform range, vendor, active MDMs,
 * active-or-dormant MDMs, permissions, model, legacy flag and AFW readiness; an empty set or a
 * zero bound places no constraint. Filters are built through the nested Builder, which can start
 * from an existing filter; priority is only stored and exposed here.
 */
package net.quaritor.mobicontrol.configuration;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * This class describes  what is required by plugin to run.
 */
public class ConfigurationFilter {
    /**
     * An empty set accepts any value for its dimension; mdms must match an active MDM, while
     * activeOrDormantMdms may match either an active or a dormant one.
     */
    protected final Set<Vendor> vendors;
    protected final Set<Mdm> mdms;
    protected final Set<Mdm> activeOrDormantMdms;
    protected final boolean platformPermissionsRequired;
    protected final boolean vendorOrPlatformPermissionsRequired;
    /**
     * MDMs that, when active, let the filter accept an AFW configuration without any AFW MDM being
     * listed in mdms.
     */
    protected final Set<Mdm> afwReadyMdms;
    protected final boolean samsungLegacy;
    protected final int minPlatform;
    protected final int maxPlatform;
    protected final Set<DeviceModel> deviceModels;
    protected final int priority;

    public ConfigurationFilter(Set<Vendor> vendors, Set<Mdm> mdms, Set<Mdm> activeOrDormantMdms,
                               boolean platformPermissionsRequired, boolean vendorOrPlatformPermissionsRequired,
                               Set<Mdm> afwReadyMdms, boolean samsungLegacy, int minPlatform, int maxPlatform,
                               Set<DeviceModel> deviceModels, int priority) {
        this.vendors = vendors;
        this.mdms = mdms;
        this.activeOrDormantMdms = activeOrDormantMdms;
        this.platformPermissionsRequired = platformPermissionsRequired;
        this.vendorOrPlatformPermissionsRequired = vendorOrPlatformPermissionsRequired;
        this.afwReadyMdms = afwReadyMdms;
        this.samsungLegacy = samsungLegacy;
        this.minPlatform = minPlatform;
        this.maxPlatform = maxPlatform;
        this.deviceModels = deviceModels;
        this.priority = priority;
    }

    /**
     * Copies field references, so the new filter shares the same set instances as the other one.
     */
    public ConfigurationFilter(ConfigurationFilter other) {
        this(other.vendors, other.mdms, other.activeOrDormantMdms, other.platformPermissionsRequired,
                other.vendorOrPlatformPermissionsRequired, other.afwReadyMdms, other.samsungLegacy,
                other.minPlatform, other.maxPlatform, other.deviceModels, other.priority);
    }

    public Set<Vendor> getVendors() {
        return vendors;
    }

    /**
     * Only the two MDM getters wrap their sets in read-only views; the other set getters return
     * the stored sets directly.
     */
    public Set<Mdm> getMdms() {
        return Collections.unmodifiableSet(mdms);
    }

    public Set<Mdm> getActiveOrDormantMdms() {
        return Collections.unmodifiableSet(activeOrDormantMdms);
    }

    public boolean isPlatformPermissionsRequired() {
        return platformPermissionsRequired;
    }

    public boolean isVendorOrPlatformPermissionsRequired() {
        return vendorOrPlatformPermissionsRequired;

    }

    public int getMinPlatform() {
        return minPlatform;
    }

    public int getMaxPlatform() {
        return maxPlatform;
    }

    public Set<Mdm> getAfwReadyMdms() {
        return afwReadyMdms;
    }

    public boolean isSamsungLegacy() {
        return samsungLegacy;
    }

    public Set<DeviceModel> getDeviceModels() {
        return deviceModels;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Logical AND of every check, evaluated left to right and stopping at the first failure.
     */
    public boolean isCompatibleWith(ApiConfiguration apiConfiguration) {
        return isMinPlatformCompatible(apiConfiguration) &&
                isMaxPlatformCompatible(apiConfiguration) &&
                isVendorCompatible(apiConfiguration) &&
                isMdmCompatible(apiConfiguration) &&
                isActiveOrDormantMdmCompatible(apiConfiguration) &&
                isPermissionsCompatible(apiConfiguration) &&
                isVendorOrSignaturePermissionsRequired(apiConfiguration) &&
                isModelCompatible(apiConfiguration) &&
                isSamsungLegacyCompatible(apiConfiguration) &&
                isAfwCompatible(apiConfiguration);
    }

    /**
     * Rejects only a configuration with an AFW active MDM when the filter neither lists an AFW MDM
     * nor shares an active MDM with afwReadyMdms. Example: active {AFW_MANAGED_DEVICE} with mdms
     * and afwReady empty gives false; adding AFW_MANAGED_DEVICE to either set gives true.
     */
    private boolean isAfwCompatible(ApiConfiguration apiConfiguration) {
        final boolean isTendingToBeAfw = apiConfiguration.hasActiveMdm(Mdm.AFW_MANAGED_PROFILE,
                Mdm.AFW_MANAGED_DEVICE, Mdm.AFW_COPE_MANAGED_PROFILE,
                Mdm.AFW_COPE_MANAGED_DEVICE, Mdm.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE);
        final boolean isNotDeclaredAsAfwCompatible = !mdms.contains(Mdm.AFW_MANAGED_PROFILE) &&
                !mdms.contains(Mdm.AFW_MANAGED_DEVICE) && !mdms.contains(Mdm.AFW_COPE_MANAGED_PROFILE) &&
                !mdms.contains(Mdm.AFW_COPE_MANAGED_DEVICE) && !mdms.contains(Mdm.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE) &&
                Sets.intersection(getAfwReadyMdms(), apiConfiguration.getActiveMdms()).isEmpty();
        return !isTendingToBeAfw || !isNotDeclaredAsAfwCompatible;
    }

    private boolean isSamsungLegacyCompatible(ApiConfiguration apiConfiguration) {
        return !samsungLegacy || apiConfiguration.hasSamsungLegacy();
    }

    /**
     * Inclusive bound: with minPlatform 21, platform 21 passes and 19 fails.
     */
    public boolean isMinPlatformCompatible(ApiConfiguration apiConfiguration) {
        // 0 means no minimum platform constraint
        return minPlatform == 0
                || minPlatform <= apiConfiguration.getPlatformVersion();
    }

    /**
     * Inclusive bound: with maxPlatform 28, platform 28 passes and 29 fails.
     */
    public boolean isMaxPlatformCompatible(ApiConfiguration apiConfiguration) {
        // 0 means no maximum platform constraint
        return maxPlatform == 0
                || maxPlatform >= apiConfiguration.getPlatformVersion();
    }

    private boolean isPermissionsCompatible(ApiConfiguration apiConfiguration) {
        return !platformPermissionsRequired
                || apiConfiguration.hasPlatformPermissions();
    }

    /**
     * Passes when not required, or when the configuration has either platform permissions or a
     * vendor.
     */
    private boolean isVendorOrSignaturePermissionsRequired(ApiConfiguration apiConfiguration) {
        return !vendorOrPlatformPermissionsRequired ||
                apiConfiguration.hasPlatformPermissions() || apiConfiguration.hasVendor();
    }

    private boolean isMdmCompatible(ApiConfiguration apiConfiguration) {
        // An empty set accepts every configuration, including one with no active MDM.
        return mdms.isEmpty() || apiConfiguration.hasActiveMdm(mdms);
    }

    private boolean isActiveOrDormantMdmCompatible(ApiConfiguration apiConfiguration) {
        return activeOrDormantMdms.isEmpty() || apiConfiguration.hasActiveMdm(activeOrDormantMdms)
                || apiConfiguration.hasDormantMdm(activeOrDormantMdms);
    }

    private boolean isVendorCompatible(ApiConfiguration apiConfiguration) {
        return vendors.isEmpty() || vendors.contains(apiConfiguration.getVendor());
    }

    private boolean isModelCompatible(ApiConfiguration configuration) {
        // With a model list set, a configuration whose model is absent fails; && binds tighter
        // than ||, so the presence check guards get().
        return deviceModels.isEmpty() ||
                configuration.getModel().isPresent() && deviceModels.contains(configuration.getModel().get());
    }

    /**
     * Starts with empty sets, zero bounds and priority and false flags, so an untouched builder
     * yields a filter that accepts any configuration except one with an AFW active MDM, which
     * isAfwCompatible rejects while nothing AFW is declared.
     */
    public static class Builder {
        private Set<Vendor> vendors = new HashSet<>();
        private Set<Mdm> mdms = new HashSet<>();
        private Set<Mdm> activeOrDormantMdms = new HashSet<>();
        private boolean platformPermissionsRequired;
        private boolean vendorOrPlatformPermissionsRequired;
        private int minPlatform;
        private int maxPlatform;
        private int priority;
        private Set<Mdm> afwReady = EnumSet.noneOf(Mdm.class);
        private boolean samsungLegacy;
        private Set<DeviceModel> deviceModels = new HashSet<>();

        /**
         * Takes the other filter's sets by reference, so a later addMdms also changes that
         * filter's mdms set, while the with... setters replace the reference instead.
         */
        public Builder fromConfigurationFilter(ConfigurationFilter configurationFilter) {
            this.mdms = configurationFilter.mdms;
            this.activeOrDormantMdms = configurationFilter.activeOrDormantMdms;
            this.vendors = configurationFilter.vendors;
            this.platformPermissionsRequired = configurationFilter.platformPermissionsRequired;
            this.vendorOrPlatformPermissionsRequired = configurationFilter.vendorOrPlatformPermissionsRequired;
            this.afwReady = configurationFilter.afwReadyMdms;
            this.samsungLegacy = configurationFilter.samsungLegacy;
            this.minPlatform = configurationFilter.minPlatform;
            this.maxPlatform = configurationFilter.maxPlatform;
            this.deviceModels = configurationFilter.deviceModels;
            this.priority = configurationFilter.priority;
            return this;
        }

        /**
         * Replaces the vendor set; calling with no vendors empties it, so every vendor passes.
         */
        public Builder withVendors(Vendor... vendor) {
            this.vendors = new HashSet<>(Arrays.asList(vendor));
            return this;
        }

        public Builder withMdms(Mdm... mdm) {
            return withMdms(Arrays.asList(mdm));
        }

        public Builder withMdms(Collection<Mdm> mdm) {
            this.mdms = new HashSet<>(mdm);
            return this;
        }

        /**
         * Adds to the current set, whereas withMdms replaces it; call order decides whether
         * earlier MDMs survive.
         */
        public Builder addMdms(Mdm... mdm) {
            return addMdms(Arrays.asList(mdm));
        }

        public Builder addMdms(Collection<Mdm> mdm) {
            this.mdms.addAll(mdm);
            return this;
        }

        public Builder withActiveOrDormantMdms(Mdm... mdm) {
            this.activeOrDormantMdms = new HashSet<>(Arrays.asList(mdm));
            return this;
        }

        public Builder withRequiredPlatformPermissions() {
            this.platformPermissionsRequired = true;
            return this;
        }

        /**
         * Keeps the caller's set itself, not a copy.
         */
        public Builder withAfWReady(Set<Mdm> afwReady) {
            this.afwReady = afwReady;
            return this;
        }

        public Builder withSamsungLegacy() {
            this.samsungLegacy = true;
            return this;
        }

        public Builder withRequiredVendorOrSignaturePermissions() {
            this.vendorOrPlatformPermissionsRequired = true;
            return this;
        }

        public Builder withMinPlatform(int minPlatform) {
            this.minPlatform = minPlatform;
            return this;
        }

        public Builder withMaxPlatform(int maxPlatform) {
            this.maxPlatform = maxPlatform;
            return this;
        }

        public Builder withPriority(int priority) {
            this.priority = priority;
            return this;
        }

        /**
         * The filter receives the builder's sets without copying, so changing this builder
         * afterwards through addMdms also changes the built filter.
         */
        public ConfigurationFilter build() {
            return new ConfigurationFilter(vendors, mdms, activeOrDormantMdms, platformPermissionsRequired,
                    vendorOrPlatformPermissionsRequired, afwReady, samsungLegacy, minPlatform, maxPlatform,
                    deviceModels, priority);
        }

        /**
         * Each call replaces earlier models; calling with no models leaves an empty set, meaning
         * any model.
         */
        public Builder withModels(DeviceModel... models) {
            this.deviceModels = new HashSet<>(Arrays.asList(models));
            return this;
        }
    }
}
