/*
 * Static factories that derive a new ApiConfiguration from an existing one, carrying over vendor,
 * platform, permission, legacy, model and message values and replacing only the MDM sets.
 */
package net.quaritor.mobicontrol.configuration;

import com.google.common.collect.Sets;

import java.util.EnumSet;
import java.util.Set;

public final class ApiConfigurationBuildHelper {

    /**
     * Throws even when reached through reflection, so the class remains a holder of static methods
     * only.
     */
    private ApiConfigurationBuildHelper() {
        throw new IllegalStateException("Should not instantiate this class");
    }

    /**
     * The given MDM becomes the only active one; the compatible and dormant sets are carried over
     * unchanged.
     */
    public static ApiConfiguration buildWithNewActiveMdm(final ApiConfiguration oldConfiguration, final Mdm mdm) {
        return new ApiConfiguration(oldConfiguration.getVendor(),
                oldConfiguration.getPlatformVersion(),
                oldConfiguration.hasPlatformPermissions(),
                oldConfiguration.hasRcSignature(),
                oldConfiguration.hasSamsungLegacy(),
                oldConfiguration.getModel(),
                EnumSet.of(mdm),
                oldConfiguration.getCompatibleMdms(),
                oldConfiguration.getDormantMdms(),
                oldConfiguration.getIncompatibilityMessage());
    }


    /**
     * Works like the single-MDM form, but the given set becomes the active set as passed, without
     * a copy.
     */
    static ApiConfiguration buildWithNewActiveMdm(final ApiConfiguration oldConfiguration,
                                                  final Set<Mdm> mdms) {
        return new ApiConfiguration(oldConfiguration.getVendor(),
                oldConfiguration.getPlatformVersion(),
                oldConfiguration.hasPlatformPermissions(),
                oldConfiguration.hasRcSignature(),
                oldConfiguration.hasSamsungLegacy(),
                oldConfiguration.getModel(),
                mdms,
                oldConfiguration.getCompatibleMdms(),
                oldConfiguration.getDormantMdms(),
                oldConfiguration.getIncompatibilityMessage());
    }

    /**
     * Dormant MDMs are removed from the active and compatible sets, and only those that were
     * active stay dormant; the old dormant set is not read. Example: active {A,B}, compatible
     * {A,B,C}, dormant {B,D} gives active {A}, compatible {A,C}, dormant {B}.
     */
    static ApiConfiguration buildWithDormantMdms(final ApiConfiguration oldConfiguration,
                                                 final Set<Mdm> dormantMdms) {

        final Set<Mdm> activeMdms = oldConfiguration.getActiveMdms();
        final EnumSet<Mdm> notDormantActiveMdms = Sets.newEnumSet(activeMdms, Mdm.class);
        final EnumSet<Mdm> notDormantCompatibleMdms = Sets.newEnumSet(oldConfiguration.getCompatibleMdms(), Mdm.class);
        final EnumSet<Mdm> onlyDormantMdms = Sets.newEnumSet(dormantMdms, Mdm.class);
        notDormantActiveMdms.removeAll(dormantMdms);
        notDormantCompatibleMdms.removeAll(dormantMdms);
        onlyDormantMdms.retainAll(activeMdms);
        return new ApiConfiguration(oldConfiguration.getVendor(),
                oldConfiguration.getPlatformVersion(),
                oldConfiguration.hasPlatformPermissions(),
                oldConfiguration.hasRcSignature(),
                oldConfiguration.hasSamsungLegacy(),
                oldConfiguration.getModel(),
                notDormantActiveMdms,
                notDormantCompatibleMdms,
                onlyDormantMdms,
                oldConfiguration.getIncompatibilityMessage());
    }


}
