package net.quaritor.mobicontrol.module;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.inject.AbstractModule;

import java.util.Collections;
import java.util.Set;

import net.quaritor.mobicontrol.configuration.ConfigurationFilter;
import net.quaritor.mobicontrol.configuration.DeviceModel;
import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.util.ComparableUtils;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F2;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * This data structure contains the information needed to decide
 * whether the module is compatible with the current device and OS.
 */
public final class ModuleConfiguration extends ConfigurationFilter implements Comparable<ModuleConfiguration> {
    /**
     * The module class takes no part in equals, hashCode or compareTo. Two classes with the same
     * id and annotations therefore produce equal configurations.
     */
    private final String id;
    private final Class<? extends AbstractModule> moduleClass;
    private final boolean instrumentation;

    public ModuleConfiguration(final String id,
                               final Class<? extends AbstractModule> moduleClass,
                               final Set<Vendor> vendors,
                               final Set<Mdm> mdms,
                               final Set<Mdm> activeOrDormantMdms,
                               final boolean platformPermissionsRequired,
                               final boolean vendorOrPlatformPermissionsRequired,
                               final Set<Mdm> afwReadyMdms,
                               final boolean samsungLegacy,
                               final int minPlatform,
                               final int maxPlatform,
                               final Set<DeviceModel> deviceModels,
                               final boolean instrumentation,
                               final int priority) {
        super(vendors, mdms, activeOrDormantMdms, platformPermissionsRequired, vendorOrPlatformPermissionsRequired, afwReadyMdms, samsungLegacy, minPlatform, maxPlatform, deviceModels, priority);
        this.id = id;
        this.moduleClass = moduleClass;
        this.instrumentation = instrumentation;
    }

    public ModuleConfiguration(final ConfigurationFilter filter, final String id,
                               final Class<? extends AbstractModule> moduleClass,
                               boolean instrumentation) {
        super(filter);
        this.id = id;
        this.moduleClass = moduleClass;
        this.instrumentation = instrumentation;
    }

    public String getId() {
        return id;
    }

    public Class<? extends AbstractModule> getModuleClass() {
        return moduleClass;
    }

    public boolean isInstrumentation() {
        return instrumentation;
    }

    /**
     * A negative result means this configuration sorts first. The first criterion that separates
     * the two decides, so moving a block in businessLogicCompareTo changes the whole order.
     * Example: an instrumentation configuration with priority 0 sorts before a plain one with
     * priority 10.
     */
    @Override
    public int compareTo(ModuleConfiguration o1) {
        checkNotNull(o1);
        // Zero is returned only for equal configurations, which keeps the ordering consistent with
        // equals in sorted sets and maps.
        if (equals(o1)) {
            return 0;
        }

        int businessLogicCompareTo = businessLogicCompareTo(o1);
        if (businessLogicCompareTo != 0) {
            return businessLogicCompareTo;
        } else {
            int enforcedContractCompareTo = contractEnforcedCompareTo(o1);
            // Reaching zero here would mean two configurations that equals calls different, yet no
            // tiebreaker separates them. It throws rather than report them as equal.
            if (enforcedContractCompareTo == 0) {
                throw new IllegalStateException("this line should be unreachable");
            }
            return enforcedContractCompareTo;
        }
    }

    /**
     * Each criterion is asked in both directions because the helpers are one-sided. A false from
     * one call does not mean the other side is stricter; equal priorities, for instance, give
     * false both ways. Returns zero when no business rule separates the two.
     */
    private int businessLogicCompareTo(final ModuleConfiguration o1) {
        if (isMoreInstrumentationThan(o1)) {
            return -1;
        } else if (o1.isMoreInstrumentationThan(this)) {
            return 1;
        }

        // The higher priority value sorts first. An absent @Priority reads as 0, so negative
        // values sort after unannotated modules.
        if (hasHigherPriorityThan(o1)) {
            return -1;
        } else if (o1.hasHigherPriorityThan(this)) {
            return 1;
        }

        if (hasMoreStrictVendorRequirementsThan(o1)) {
            return -1;
        } else if (o1.hasMoreStrictVendorRequirementsThan(this)) {
            return 1;
        }

        if (hasMoreStrictPlatformPermissionsRequirementsThan(o1)) {
            return -1;
        } else if (o1.hasMoreStrictPlatformPermissionsRequirementsThan(this)) {
            return 1;
        }

        if (hasMoreStrictVendorOrPlatformPermissionsRequirementsThan(o1)) {
            return -1;
        } else if (o1.hasMoreStrictVendorOrPlatformPermissionsRequirementsThan(this)) {
            return 1;
        }

        // Both platform checks put the larger bound first. Without @CompatiblePlatform the reader
        // sets min and max to 0, which sorts after any positive bound.
        if (hasHigherMinimumPlatformRequirementsThan(o1)) {
            return -1;
        } else if (o1.hasHigherMinimumPlatformRequirementsThan(this)) {
            return 1;
        }

        if (hasHigherMaximumPlatformRequirementsThan(o1)) {
            return -1;
        } else if (o1.hasHigherMaximumPlatformRequirementsThan(this)) {
            return 1;
        }

        // Compares the largest MDM type in each mdms set. An empty set yields Integer.MIN_VALUE
        // and so loses to any non-empty set.
        if (hasHigherPriorityMdmTypeThan(o1)) {
            return -1;
        } else if (o1.hasHigherPriorityMdmTypeThan(this)) {
            return 1;
        }

        if (hasHigherActiveOrDormantMdmRequirementsThan(o1)) {
            return -1;
        } else if (o1.hasHigherActiveOrDormantMdmRequirementsThan(this)) {
            return 1;
        }

        if (hasMoreSpecificModelThan(o1)) {
            return -1;
        } else if (o1.hasMoreSpecificModelThan(this)) {
            return 1;
        }

        if (hasMoreStrictAfwReadyRequirementsThan(o1)) {
            return -1;
        } else if (o1.hasMoreStrictAfwReadyRequirementsThan(this)) {
            return 1;
        }

        if (hasMoreStrictSamsungLegacyRequirementsThan(o1)) {
            return -1;
        } else if (o1.hasMoreStrictSamsungLegacyRequirementsThan(this)) {
            return 1;
        }

        return 0;
    }

    /**
     * These tiebreakers carry no business meaning. They exist only so that unequal configurations
     * never compare as zero.
     */
    private int contractEnforcedCompareTo(ModuleConfiguration o1) {
        if (hasHigherMdmRequirementsThan(o1)) {
            return -1;
        } else if (o1.hasHigherMdmRequirementsThan(this)) {
            return 1;
        }

        if (hasAlphabeticallyEarlierIdThan(o1)) {
            return -1;
        } else if (o1.hasAlphabeticallyEarlierIdThan(this)) {
            return 1;
        }

        //The following set comparisons have nothing to do with the business logic, they only enforce a consistent ordering
        final int mdmCompareTo = ComparableUtils.compareNullableSetsOfComparables(mdms, o1.mdms);
        if (mdmCompareTo != 0) {
            return mdmCompareTo;
        }

        final int activeOrDormantMdmCompareTo = ComparableUtils.compareNullableSetsOfComparables(activeOrDormantMdms,
                o1.activeOrDormantMdms);
        if (activeOrDormantMdmCompareTo != 0) {
            return activeOrDormantMdmCompareTo;
        }

        final int vendorCompareTo = ComparableUtils.compareNullableSetsOfComparables(vendors, o1.vendors);
        if (vendorCompareTo != 0) {
            return vendorCompareTo;
        }

        final int deviceModelCompareTo = ComparableUtils.compareNullableSetsOfComparables(deviceModels, o1.deviceModels);
        if (deviceModelCompareTo != 0) {
            return deviceModelCompareTo;
        }

        final int afwReadyMdmCompareTo = ComparableUtils.compareNullableSetsOfComparables(afwReadyMdms, o1.afwReadyMdms);
        if (afwReadyMdmCompareTo != 0) {
            return afwReadyMdmCompareTo;
        }

        if (getClass() != o1.getClass()) {
            return this.getClass().getName().compareTo(o1.getClass().getName());
        }
        return 0;
    }

    /**
     * Covers every filter field plus id and instrumentation, but not moduleClass. hashCode uses
     * the same fields, so equal configurations hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ModuleConfiguration that = (ModuleConfiguration) o;

        return maxPlatform == that.maxPlatform
                && minPlatform == that.minPlatform
                && priority == that.priority
                && platformPermissionsRequired == that.platformPermissionsRequired
                && vendorOrPlatformPermissionsRequired == that.vendorOrPlatformPermissionsRequired
                && !(afwReadyMdms != null ? !afwReadyMdms.equals(that.afwReadyMdms) : that.afwReadyMdms != null)
                && samsungLegacy == that.samsungLegacy
                && !(id != null ? !id.equals(that.id) : that.id != null)
                && !(mdms != null ? !mdms.equals(that.mdms) : that.mdms != null)
                && !(activeOrDormantMdms != null ? !activeOrDormantMdms.equals(that.activeOrDormantMdms) : that.activeOrDormantMdms != null)
                && !(vendors != null ? !vendors.equals(that.vendors) : that.vendors != null)
                && !(deviceModels != null ? !deviceModels.equals(that.deviceModels) : that.deviceModels != null)
                && instrumentation == that.instrumentation;
    }

    /**
     * Any field added to equals must be added here too. Otherwise equal configurations may land in
     * different buckets of the HashMap in ModulesRegistry.
     */
    @Override
    public int hashCode() {
        int result;
        result = id != null ? id.hashCode() : 0;
        result = 31 * result + (vendors != null ? vendors.hashCode() : 0);
        result = 31 * result + (mdms != null ? mdms.hashCode() : 0);
        result = 31 * result + (activeOrDormantMdms != null ? activeOrDormantMdms.hashCode() : 0);
        result = 31 * result + (platformPermissionsRequired ? 1 : 0);
        result = 31 * result + (vendorOrPlatformPermissionsRequired ? 1 : 0);
        result = 31 * result + (afwReadyMdms != null ? afwReadyMdms.hashCode() : 0);
        result = 31 * result + (samsungLegacy ? 1 : 0);
        result = 31 * result + minPlatform;
        result = 31 * result + priority;
        result = 31 * result + maxPlatform;
        result = 31 * result + (deviceModels != null ? deviceModels.hashCode() : 0);
        result = 31 * result + (instrumentation ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ModuleConfiguration{" +
                "id='" + id + '\'' +
                ", moduleClass=" + moduleClass +
                ", vendor=" + vendors +
                ", mdms=" + mdms +
                ", activeOrDormantMdms=" + activeOrDormantMdms +
                ", deviceModels=" + deviceModels +
                ", platformPermissionsRequired=" + platformPermissionsRequired +
                ", vendorOrPlatformPermissionsRequired=" + vendorOrPlatformPermissionsRequired +
                ", afwReady=" + afwReadyMdms +
                ", samsungLegacy=" + samsungLegacy +
                ", minPlatform=" + minPlatform +
                ", maxPlatform=" + maxPlatform +
                ", priority=" + priority +
                ", instrumentation=" + instrumentation +
                '}';
    }

    /**
     * Returns the largest getMdmId in the set, starting from Integer.MIN_VALUE. Example: ids 3 and
     * 7 give 7. An empty set gives Integer.MIN_VALUE, so any MDM requirement outranks none.
     */
    int findMaximumMdmId(final Set<Mdm> mdms) {
        return FIterable.of(mdms).reduce(Integer.MIN_VALUE, new F2<Integer, Integer, Mdm>() {
            @Override
            public Integer f(final Integer maximum, final Mdm arg) {
                return maximum.compareTo(arg.getMdmId()) > 0 ? maximum : arg.getMdmId();
            }
        }).intValue();
    }

    private static int findMaximumMdmType(final Set<Mdm> mdms) {
        // The empty check is needed because Collections.max throws NoSuchElementException on an
        // empty collection.
        return mdms.isEmpty() ? Integer.MIN_VALUE : Collections.max(Collections2.transform(mdms, new Function<Mdm, Integer>() {
            @Override
            public Integer apply(final Mdm input) {
                return input.getMdmType();
            }
        }));
    }

    private boolean hasHigherPriorityMdmTypeThan(final ModuleConfiguration otherModuleConfig) {
        return findMaximumMdmType(mdms) > findMaximumMdmType(otherModuleConfig.getMdms());
    }

    private boolean hasHigherMdmRequirementsThan(final ModuleConfiguration otherModuleConfig) {
        return findMaximumMdmId(mdms) > findMaximumMdmId(otherModuleConfig.getMdms());
    }

    private boolean hasHigherActiveOrDormantMdmRequirementsThan(final ModuleConfiguration otherModuleConfig) {
        return findMaximumMdmId(activeOrDormantMdms) > findMaximumMdmId(otherModuleConfig.getActiveOrDormantMdms());
    }

    /**
     * Test if this module configuration has more strict vendor requirements than the specified one.
     * Specification of at least one vendor is more strict than specification of no vendors.
     *
     * This module configuration has more strict vendor requirements only if the specified module configuration has no vendor requirement and it contains at least one vendor requirement.
     * If both configurations do not contain any vendor requirement, then this method returns false.
     * If both configurations contain vendor requirements, then this method returns false.
     * If the specified configuration contains requirement for at least one vendor, and this configuration doesn't, this method returns false.
     *
     * @param otherModuleConfig The module configuration to compare this module against.
     * @return Returns true if this module configuration has more strict vendor requirements than the specified one is. False otherwise.
     */
    private boolean hasMoreStrictVendorRequirementsThan(final ModuleConfiguration otherModuleConfig) {
        return otherModuleConfig.getVendors().isEmpty() && !vendors.isEmpty();
    }

    /**
     * Test if this module configuration has more strict platform permissions requirements than the specified one.
     * Specification of this option as required is more strict than specification of no requirements.
     *
     * This module configuration has more strict requirements only if the specified module configuration does not require this and this module configuration requires this.
     * If both configurations does not require specification of this condition, then this method returns false.
     * If both configurations require specification of someone else option, then this method returns false.
     * If the specified configuration requires this and this module configuration doesn't, this method returns false.
     *
     * @param otherModuleConfig The module configuration to compare this module against.
     * @return Returns true if this module configuration has more strict platform permissions requirements than the specified one. False otherwise.
     */
    private boolean hasMoreStrictPlatformPermissionsRequirementsThan(final ModuleConfiguration otherModuleConfig) {
        return platformPermissionsRequired && !otherModuleConfig.isPlatformPermissionsRequired();
    }

    private boolean hasHigherPriorityThan(final ModuleConfiguration otherModuleConfig) {
        return priority > otherModuleConfig.getPriority();
    }

    private boolean isMoreInstrumentationThan(final ModuleConfiguration otherModuleConfig) {
        return instrumentation && !otherModuleConfig.isInstrumentation();
    }

    /**
     * Test if this module configuration has more strict vendor or platform permissions requirements than the specified one.
     * Specification of this option as required is more strict than specification of no requirements.
     *
     * This module configuration has more strict requirements only if the specified module configuration does not require this and this module configuration requires this.
     * If both configurations does not require specification of this condition, then this method returns false.
     * If both configurations require specification of someone else option, then this method returns false.
     * If the specified configuration requires this and this module configuration doesn't, this method returns false.
     *
     * @param otherModuleConfig The module configuration to compare this module against.
     * @return Returns true if this module configuration has more strict vendor or platform permissions requirements than the specified one. False otherwise.
     */
    private boolean hasMoreStrictVendorOrPlatformPermissionsRequirementsThan(final ModuleConfiguration otherModuleConfig) {
        return vendorOrPlatformPermissionsRequired && !otherModuleConfig.isVendorOrPlatformPermissionsRequired();
    }

    /**
     * Test if this module configuration has more strict Samsung Legacy requirements than the specified one.
     * Specification of this option as required is more strict than specification of no requirements.
     *
     * This module configuration has more strict requirements only if the specified module configuration does not require Samsung Legacy and this module configuration requires Samsung Legacy.
     * If both configurations does not require Samsung Legacy, then this method returns false.
     * If both configurations require Samsung Legacy, then this method returns false.
     * If the specified configuration requires Samsung Legacy and this module doesn't, this method returns false.
     *
     * @param otherModuleConfig The module configuration to compare this module against.
     * @return Returns true if this module configuration has more strict Samsung Legacy requirements than the specified one. False otherwise.
     */
    private boolean hasMoreStrictSamsungLegacyRequirementsThan(final ModuleConfiguration otherModuleConfig) {
        return samsungLegacy && !otherModuleConfig.isSamsungLegacy();
    }

    private boolean hasHigherMinimumPlatformRequirementsThan(final ModuleConfiguration otherModuleConfig) {
        return minPlatform > otherModuleConfig.getMinPlatform();
    }

    private boolean hasHigherMaximumPlatformRequirementsThan(final ModuleConfiguration otherModuleConfig) {
        return maxPlatform > otherModuleConfig.getMaxPlatform();
    }

    /**
     * True only when this set is empty and the other's is not. Here the configuration without
     * AfW-ready MDMs sorts first, the reverse of the vendor and model checks.
     */
    private boolean hasMoreStrictAfwReadyRequirementsThan(final ModuleConfiguration otherModuleConfig) {
        return !otherModuleConfig.getAfwReadyMdms().isEmpty() && afwReadyMdms.isEmpty();
    }

    /**
     * Equal ids, including two null ids, are never earlier, which lets the next tiebreaker decide.
     * A null id on this side is earlier than any non-null id.
     */
    private boolean hasAlphabeticallyEarlierIdThan(final ModuleConfiguration otherModuleConfig) {
        return id == null ? otherModuleConfig.getId() != null : otherModuleConfig.getId() != null && !id.equals(otherModuleConfig.getId()) && id.compareTo(otherModuleConfig.getId()) < 0;
    }

    /**
     * A non-empty model set sorts before an empty one. Two non-empty sets are not separated here,
     * whatever their contents.
     */
    private boolean hasMoreSpecificModelThan(final ModuleConfiguration otherModuleConfig) {
        return otherModuleConfig.getDeviceModels().isEmpty() && !deviceModels.isEmpty();
    }

    /**
     * Collects filter settings in a ConfigurationFilter.Builder. The id and instrumentation flag
     * are kept here because the filter has no place for them.
     */
    public static class Builder {
        private String id;
        private boolean instrumentation;
        private final ConfigurationFilter.Builder filterBuilder;

        public Builder() {
            filterBuilder = new ConfigurationFilter.Builder();
        }

        /**
         * Copies the id, the instrumentation flag and the filter fields, but not the module class;
         * build always sets that to null.
         */
        public Builder fromModuleConfiguration(final ModuleConfiguration config) {
            filterBuilder.fromConfigurationFilter(config);
            id = config.id;
            instrumentation = config.instrumentation;
            return this;
        }

        public Builder withVendors(final Vendor... vendor) {
            filterBuilder.withVendors(vendor);
            return this;
        }

        public Builder withMdms(final Mdm... mdms) {
            filterBuilder.withMdms(mdms);
            return this;
        }

        public Builder addMdms(final Mdm... mdms) {
            filterBuilder.addMdms(mdms);
            return this;
        }

        public Builder withActiveOrDormantMdms(final Mdm... activeOrDormantMdms) {
            filterBuilder.withActiveOrDormantMdms(activeOrDormantMdms);
            return this;
        }

        public Builder withRequiredPlatformPermissions() {
            filterBuilder.withRequiredPlatformPermissions();
            return this;
        }

        public Builder withSamsungLegacy() {
            filterBuilder.withSamsungLegacy();
            return this;
        }

        public Builder withRequiredVendorOrSignaturePermissions() {
            filterBuilder.withRequiredVendorOrSignaturePermissions();
            return this;
        }

        public Builder withInstrumentation() {
            instrumentation = true;
            return this;
        }

        public Builder withMinPlatform(int minPlatform) {
            filterBuilder.withMinPlatform(minPlatform);
            return this;
        }

        public Builder withMaxPlatform(int maxPlatform) {
            filterBuilder.withMaxPlatform(maxPlatform);
            return this;
        }

        public Builder withModels(DeviceModel... deviceModels) {
            filterBuilder.withModels(deviceModels);
            return this;
        }

        public Builder withPriority(int priority) {
            filterBuilder.withPriority(priority);
            return this;
        }

        /**
         * The module class is null. Because equals ignores it, the result still equals a
         * configuration read from an annotated class with matching settings. The id stays null
         * unless fromModuleConfiguration set it.
         */
        public ModuleConfiguration build() {
            final ConfigurationFilter configFilter = filterBuilder.build();

            return new ModuleConfiguration(configFilter, id, null, instrumentation);
        }

        /**
         * Same as build but with a fixed id, so test configurations never have a null id.
         */
        public ModuleConfiguration buildTestConfig() {
            final ConfigurationFilter configFilter = filterBuilder.build();

            return new ModuleConfiguration(configFilter, "test-id", null, instrumentation);
        }

    }

}
