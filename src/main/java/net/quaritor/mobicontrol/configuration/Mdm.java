package net.quaritor.mobicontrol.configuration;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.quaritor.GeneratedEnums.DeviceAPI;

/**
 * MDM APIs the agent can manage a device through.
 * <p>
 * The id is the device API number reported to the server; a negative id marks a state that is
 * never reported nor displayed. Type 1 marks a vendor (agent) API; when one is active,
 * the generic enterprise API is left out of the display string. Each MDM lists the MDMs whose API
 * it also offers, itself included.
 */
public enum Mdm {
    NONE(-1, Type.GENERIC, "None"),
    INCOMPATIBLE(-2, Type.GENERIC, "Incompatible"),
    ENTERPRISE_22(DeviceAPI.ANDROID22_ENTERPRISE, Type.GENERIC, "Android 2.2 Enterprise"),
    SAMSUNG_MDM4(DeviceAPI.SAMSUNG_MDM_V4, Type.AGENT, "Samsung MDM 4"),
    SAMSUNG_ELM(DeviceAPI.SAMSUNG_MDM_V5, Type.AGENT, "Samsung ELM", SAMSUNG_MDM4),
    SAMSUNG_KNOX33(DeviceAPI.SAMSUNG_KNOX_V33, Type.AGENT, "Samsung Knox 3.3", SAMSUNG_ELM, SAMSUNG_MDM4),
    SAMSUNG_KNOX34(DeviceAPI.SAMSUNG_KNOX_V34, Type.AGENT, "Samsung Knox 3.4", SAMSUNG_KNOX33, SAMSUNG_ELM, SAMSUNG_MDM4),
    ZEBRA_MX321(DeviceAPI.ANDROID_ZEBRA_MX321, Type.AGENT, "Zebra MX 3.2.1"),
    AFW_PROVISIONING_PENDING_DEVICE(DeviceAPI.ANDROID_WORK_COMPATIBLE, Type.GENERIC, "Android Enterprise provisioning pending"),
    AFW_MANAGED_PROFILE(DeviceAPI.ANDROID_WORK_MANAGED_PROFILE, Type.GENERIC, "Android Enterprise work profile"),
    AFW_MANAGED_DEVICE(DeviceAPI.ANDROID_WORK_MANAGED_DEVICE, Type.GENERIC, "Android Enterprise managed device"),
    AFW_COPE_MANAGED_DEVICE(DeviceAPI.ANDROID_WORK_MANAGED_DEVICE_WITH_WORK_PROFILE, Type.GENERIC, "Android Enterprise managed device with work profile"),
    AFW_COPE_MANAGED_PROFILE(DeviceAPI.ANDROID_WORK_CORPORATE_PERSONAL, Type.GENERIC, "Android Enterprise work profile on managed device"),
    AFW_ORGANIZATION_OWNED_MANAGED_PROFILE(DeviceAPI.ANDROID_WORK_CORPORATE_PERSONAL, Type.GENERIC, "Android Enterprise work profile on company-owned device"),
    COMPANION_MANAGED_PROFILE(DeviceAPI.ANDROID_COMPANION_MANAGED_PROFILE, Type.GENERIC, "Companion work profile"),
    COMPANION_COPE_MANAGED_PROFILE(DeviceAPI.ANDROID_COMPANION_CORPORATE_PERSONAL, Type.GENERIC, "Companion work profile on company-owned device");

    /**
     * Values of getMdmType. A nested class, because enum constants cannot use the enum's own
     * static fields in their arguments.
     */
    private static final class Type {
        static final int GENERIC = 0;
        static final int AGENT = 1;
    }

    private final int mdmId;
    private final int mdmType;
    private final String displayName;
    private final List<Mdm> alsoSupported;

    Mdm(final int mdmId, final int mdmType, final String displayName, final Mdm... alsoSupported) {
        this.mdmId = mdmId;
        this.mdmType = mdmType;
        this.displayName = displayName;
        this.alsoSupported = Arrays.asList(alsoSupported);
    }

    public int getMdmId() {
        return mdmId;
    }

    public int getMdmType() {
        return mdmType;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * This MDM and every MDM whose API it also offers.
     */
    public Set<Mdm> listSupportedMdms() {
        final EnumSet<Mdm> supported = EnumSet.of(this);
        supported.addAll(alsoSupported);
        return Collections.unmodifiableSet(supported);
    }

    /**
     * Parses constant names, as stored by name(). Empty and unknown names are skipped. The result
     * is a new mutable set.
     */
    public static Set<Mdm> forNames(final String[] names) {
        final EnumSet<Mdm> mdms = EnumSet.noneOf(Mdm.class);
        for (final String name : names) {
            for (final Mdm mdm : values()) {
                if (mdm.name().equals(name)) {
                    mdms.add(mdm);
                }
            }
        }
        return mdms;
    }
}
