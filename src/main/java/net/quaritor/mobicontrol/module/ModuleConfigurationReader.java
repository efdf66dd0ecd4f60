/*
 * Builds a ModuleConfiguration for a module class from its runtime annotations, with one private
 * reader per attribute, and passes the results to the full ModuleConfiguration constructor. A
 * missing optional annotation yields a fixed default: a shared empty read-only set, a false flag,
 * or zero for the platform bounds and priority. Only the Id annotation is mandatory. The class
 * keeps no state beyond constant sentinels, and its private constructor stops it from being
 * instantiated.
 */
package net.quaritor.mobicontrol.module;

import com.google.inject.AbstractModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.configuration.DeviceModel;
import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.util.Assert;

public final class ModuleConfigurationReader {
    /**
     * Sentinel arrays used when an annotation is missing. The readers compare against them by
     * reference, so only these exact instances, not just any empty array, select the shared
     * empty-set result.
     */
    private static final Mdm[] EMPTY_MDMS = new Mdm[0];
    private static final Vendor[] EMPTY_VENDORS = new Vendor[0];
    private static final DeviceModel[] EMPTY_DEVICE_MODELS = new DeviceModel[0];
    /**
     * Shared empty read-only sets returned for absent annotations, so every configuration without
     * that annotation holds the same instance. They have package visibility.
     */
    static final Set<Mdm> EMPTY_MDM_SET = Collections.unmodifiableSet(new HashSet<Mdm>());
    static final Set<Vendor> EMPTY_VENDOR_SET = Collections.unmodifiableSet(new HashSet<Vendor>());
    static final Set<DeviceModel> EMPTY_DEVICE_MODEL_SET = Collections.unmodifiableSet(new HashSet<DeviceModel>());

    private ModuleConfigurationReader() {
    }

    public static ModuleConfiguration read(final Class<? extends AbstractModule> moduleClass){
        final String id = readId(moduleClass);
        final Set<Vendor> vendors = readVendor(moduleClass);
        final Set<Mdm> mdms = readMdmSet(moduleClass);
        final Set<Mdm> activeOrDormantMdms = readActiveOrDormantMdmSet(moduleClass);
        final Set<Mdm> afwReadyMdms = readAfwReadyMdms(moduleClass);
        final boolean platformPermissionsRequired = readPlatformPermissionsRequiredFlag(moduleClass);
        final boolean vendorOrPlatformPermissionRequired = readVendorOrPlatformPermissionsRequiredFlag(moduleClass);
        final boolean samsungLegacy = readSamsungLegacyFlag(moduleClass);
        // The instrumentation flag is true exactly when the class carries @TestDouble.
        final boolean instrumentation = readTestDouble(moduleClass);
        final int minSDKrequired = readMinPlatform(moduleClass);
        final int maxSDKrequired = readMaxPlatform(moduleClass);
        final int priority = readPriority(moduleClass);
        final Set<DeviceModel> deviceModels = readModel(moduleClass);

        return new ModuleConfiguration(id, moduleClass, vendors, mdms, activeOrDormantMdms, platformPermissionsRequired, vendorOrPlatformPermissionRequired, afwReadyMdms, samsungLegacy, minSDKrequired, maxSDKrequired, deviceModels, instrumentation, priority);
    }

    private static Set<Mdm> readAfwReadyMdms(final Class<? extends AbstractModule> moduleClass) {
        AfWReady annotation = moduleClass.getAnnotation(AfWReady.class);
        final Mdm[] mdms = (annotation == null ? EMPTY_MDMS :  annotation.value());
        // The reference check picks the shared empty set only when the annotation was absent.
        // Otherwise the annotation's values are copied into a new EnumSet, which also drops
        // duplicates.
        return mdms == EMPTY_MDMS ? EMPTY_MDM_SET : EnumSet.copyOf(Arrays.asList(mdms));
    }

    private static boolean readSamsungLegacyFlag(final Class<? extends AbstractModule> moduleClass) {
        return moduleClass.getAnnotation(SamsungLegacy.class) != null;
    }

    private static int readPriority(final Class<? extends AbstractModule> moduleClass) {
        Priority annotation = moduleClass.getAnnotation(Priority.class);
        // A missing @Priority gives 0, the same value as the annotation's default, so the two
        // cases cannot be told apart afterwards.
        return annotation == null ? 0 : annotation.value();
    }

    private static boolean readPlatformPermissionsRequiredFlag(final Class<? extends AbstractModule> moduleClass) {
        return moduleClass.getAnnotation(PlatformPermissionsRequired.class) != null;
    }

    private static boolean readVendorOrPlatformPermissionsRequiredFlag(final Class<? extends AbstractModule> moduleClass) {
        return moduleClass.getAnnotation(VendorOrPlatformPermissionsRequired.class) != null;
    }

    private static String readId(final Class<? extends AbstractModule> moduleClass) {
        final Id id = moduleClass.getAnnotation(Id.class);
        // The message, which names the offending class, is concatenated on every call, even when
        // the annotation is present.
        Assert.state(id != null, "@Id annotation is required for module classes. Check '" + moduleClass.getName() + "' annotations configuration.");
        return id.value();
    }

    private static Set<Vendor> readVendor(final Class<? extends AbstractModule> moduleClass) {
        final CompatibleVendor compatibleVendor = moduleClass.getAnnotation(CompatibleVendor.class);
        final Vendor[] vendors = (compatibleVendor == null ? EMPTY_VENDORS : compatibleVendor.value());
        return vendors == EMPTY_VENDORS ? EMPTY_VENDOR_SET : EnumSet.copyOf(Arrays.asList(vendors));
    }

    private static Set<Mdm> readMdmSet(final Class<? extends AbstractModule> moduleClass) {
        final CompatibleMdm compatibleMdm = moduleClass.getAnnotation(CompatibleMdm.class);
        final Mdm[] mdms = (compatibleMdm == null ? EMPTY_MDMS : compatibleMdm.value());
        return mdms == EMPTY_MDMS ? EMPTY_MDM_SET : EnumSet.copyOf(Arrays.asList(mdms));
    }

    private static Set<Mdm> readActiveOrDormantMdmSet(final Class<? extends AbstractModule> moduleClass) {
        final CompatibleOrDormantMdm compatibleOrDormantMdm = moduleClass.getAnnotation(CompatibleOrDormantMdm.class);
        final Mdm[] mdms = (compatibleOrDormantMdm == null ? EMPTY_MDMS : compatibleOrDormantMdm.value());
        return mdms == EMPTY_MDMS ? EMPTY_MDM_SET : EnumSet.copyOf(Arrays.asList(mdms));
    }

    private static int readMinPlatform(final Class<? extends AbstractModule> moduleClass) {
        final CompatiblePlatform compatiblePlatform = moduleClass.getAnnotation(CompatiblePlatform.class);
        // Min and max each look up @CompatiblePlatform separately. Without that annotation both
        // bounds are 0.
        return compatiblePlatform == null ? 0 : compatiblePlatform.min();
    }

    private static int readMaxPlatform(final Class<? extends AbstractModule> moduleClass) {
        final CompatiblePlatform compatiblePlatform = moduleClass.getAnnotation(CompatiblePlatform.class);
        return compatiblePlatform == null ? 0 : compatiblePlatform.max();
    }

    private static Set<DeviceModel> readModel(final Class<? extends AbstractModule> moduleClass) {
        final CompatibleModel compatibleDeviceModel = moduleClass.getAnnotation(CompatibleModel.class);
        final DeviceModel[] deviceModels = (compatibleDeviceModel == null ? EMPTY_DEVICE_MODELS : compatibleDeviceModel.value());
        // This follows the same sentinel pattern as the vendor and MDM readers: a missing
        // @CompatibleModel gives the shared empty set, and otherwise the listed models are copied
        // into an EnumSet.
        return deviceModels == EMPTY_DEVICE_MODELS ? EMPTY_DEVICE_MODEL_SET : EnumSet.copyOf(Arrays.asList(deviceModels));
    }

    private static boolean readTestDouble(final Class<? extends AbstractModule> moduleClass) {
        return moduleClass.getAnnotation(TestDouble.class) != null;
    }
}
