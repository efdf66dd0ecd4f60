/*
 * Describes what the device's API offers: vendor, platform version, three signing or legacy flags,
 * an optional model, and three MDM sets (active, compatible, dormant) plus an optional
 * incompatibility message. Only the active set can change after construction, through
 * addActiveMdms; callers read all three sets through unmodifiable views. Query helpers test
 * whether given Mdm values are in one of the sets. toDisplayString renders the active MDMs that
 * have non-negative ids. Equality and hashing use the vendor, version, flags, model and active
 * MDMs, but not the compatible or dormant sets or the message.
 */
package net.quaritor.mobicontrol.configuration

import com.google.common.base.Optional
import net.quaritor.mobicontrol.strings.SystemString
import net.quaritor.mobicontrol.util.EnumUtils
import java.util.Collections

class ApiConfiguration(
        val vendor: Vendor,
        val platformVersion: Int,
        private val hasPlatformPermissions: Boolean,
        private val hasRcSignature: Boolean,
        private val hasSamsungLegacy: Boolean,
        val model: Optional<DeviceModel>,
        private val activeMdms: MutableSet<Mdm>,
        compatibleMdms: Set<Mdm>,
        dormantMdms: Set<Mdm>,
        val incompatibilityMessage: SystemString?
) {
    /**
     * Kept private so callers reach these sets only through the read-only getters below.
     */
    private val compatibleMdms: Set<Mdm> = compatibleMdms
    private val dormantMdms: Set<Mdm> = dormantMdms

    fun hasVendor() = vendor !== Vendor.GENERIC

    /**
     * The view wraps the live set, so it shows MDMs added later by addActiveMdms.
     */
    fun getActiveMdms(): Set<Mdm> = Collections.unmodifiableSet(activeMdms)

    /**
     * Adds into the very set passed to the constructor, so any other holder of that set sees the
     * additions too.
     */
    fun addActiveMdms(mdmsSet: Set<Mdm>) {
        this.activeMdms.addAll(mdmsSet)
    }

    fun getCompatibleMdms(): Set<Mdm> = Collections.unmodifiableSet(compatibleMdms)

    fun getDormantMdms(): Set<Mdm> = Collections.unmodifiableSet(dormantMdms)

    /**
     * MDMs with a negative mdmId are left out of the id set and the display string.
     */
    private fun getNonNegativeMdms() = activeMdms.filter { it.mdmId >= 0 }

    /**
     * For example, active MDMs with ids 3 and -1 give the set {"3"}.
     */
    fun getNonNegativeActiveMdmIds(): Set<String> = getNonNegativeMdms().map{ it.mdmId.toString()}.toHashSet()

    fun getActiveMdmNames(): Set<String> = EnumUtils.getNames(activeMdms)

    fun getDormantMdmNames(): Set<String> = EnumUtils.getNames(dormantMdms)

    fun hasActiveMdm(mdms: Set<Mdm>): Boolean = mdms.any { activeMdms.contains(it) }

    fun hasActiveMdm(vararg mdms: Mdm): Boolean = mdms.any { activeMdms.contains(it) }

    fun hasCompatibleMdm(mdm: Mdm) = compatibleMdms.contains(mdm)

    fun hasDormantMdm(mdms: Set<Mdm>) = mdms.any { dormantMdms.contains(it) }

    fun hasDormantMdm(mdm: Mdm) = dormantMdms.contains(mdm)

    fun hasPlatformPermissions() = hasPlatformPermissions

    fun hasRcSignature() = hasRcSignature

    fun hasSamsungLegacy() = hasSamsungLegacy

    fun isIncompatibleDevice() = hasActiveMdm(Mdm.INCOMPATIBLE)

    /**
     * True when any one of the five Android for Work modes listed is active.
     */
    fun isAfwAgent() = hasActiveMdm(Mdm.AFW_MANAGED_PROFILE, Mdm.AFW_MANAGED_DEVICE, Mdm.AFW_COPE_MANAGED_PROFILE,Mdm.AFW_COPE_MANAGED_DEVICE, Mdm.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE)

    fun isAfwCopeManagedDevice() = activeMdms.contains(Mdm.AFW_COPE_MANAGED_DEVICE)

    /**
     * A COPE managed device also counts as a managed device.
     */
    fun isAfwManagedDevice() = activeMdms.contains(Mdm.AFW_MANAGED_DEVICE) || activeMdms.contains(Mdm.AFW_COPE_MANAGED_DEVICE)

    fun isCompanionAgent() = vendor == Vendor.COMPANION

    fun isAfwManagedProfile() = activeMdms.contains(Mdm.AFW_MANAGED_PROFILE) || activeMdms.contains(Mdm.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE)

    fun toDisplayString(): String {
        // When an agent-type MDM is present, MDMs that support ENTERPRISE_22 are left out
        val isAgentSet = getNonNegativeMdms().count { it.mdmType == 1 }
        // Example: if one shown MDM has mdmType 1, every MDM whose supported list includes
        // ENTERPRISE_22 is dropped; with no such MDM, all are kept, and the names are joined with
        // ", ".
        return getNonNegativeMdms().filter { !(isAgentSet !=0 && it.listSupportedMdms().contains(Mdm.ENTERPRISE_22)) }.map { it.getDisplayName() }.joinToString()
    }

    override fun toString(): String {
        return "ApiConfiguration{" +
                "vendor=" + vendor +
                ", activeMdms=" + activeMdms +
                ", compatibleMdms=" + compatibleMdms +
                ", dormantMdms=" + dormantMdms +
                ", platformVersion=" + platformVersion +
                ", signed=" + hasPlatformPermissions +
                ", hasRcSignature=" + hasRcSignature +
                ", samsungLegacy=" + hasSamsungLegacy +
                ", model=" + model +
                '}'
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match, so a subclass instance is never equal.
        if (other == null || javaClass != other.javaClass) return false
        val that = other as ApiConfiguration
        if (platformVersion != that.platformVersion) return false
        if (hasPlatformPermissions != that.hasPlatformPermissions) return false
        if (hasRcSignature != that.hasRcSignature) return false
        if (hasSamsungLegacy != that.hasSamsungLegacy) return false
        // Compatible and dormant sets and the incompatibility message are not compared, matching
        // the fields that hashCode uses.
        return if (vendor != that.vendor) false else model == that.model && activeMdms == that.activeMdms
    }

    override fun hashCode(): Int {
        var result = vendor.hashCode()
        result = 31 * result + platformVersion
        // Each boolean adds 1 or 0 before the next multiplication by 31.
        result = 31 * result + if (hasPlatformPermissions) 1 else 0
        result = 31 * result + if (hasRcSignature) 1 else 0
        result = 31 * result + if (hasSamsungLegacy) 1 else 0
        result = 31 * result + model.hashCode()
        result = 31 * result + activeMdms.hashCode()
        return result
    }
}
