/*
 * Lists known device vendors, each with a name, a set of manufacturer strings it matches, and a
 * flag for silent device admin. forName resolves a constant from its enum name by upper-casing the
 * input. isManufacturerOf matches a manufacturer string against the set without regard to case.
 * Several constants share manufacturer strings, so one manufacturer can match more than one
 * vendor. GENERIC, GOOGLE, SOTI and COMPANION have empty sets, so they never match a manufacturer.
 */
package net.quaritor.mobicontrol.configuration

import com.google.common.base.Optional
import net.quaritor.mobicontrol.util.EnumUtils
import java.util.Locale

enum class Vendor constructor(val vendorName: String, val manufacturerNames: Set<String>, val isSilentDeviceAdmin: Boolean) {
    GENERIC("generic", setOf(), false),
    SAMSUNG("samsung", setOf("samsung"), false),
    HONEYWELL("honeywell", setOf("Honeywell, Inc.", "Honeywell", "intermec", "Foxconn International Holdings Limited"), true),
    LG("lg", setOf("LGE"), false),
    LENOVO("lenovo", setOf("lenovo"), false),
    MOTOROLA("motorola", setOf("Motorola Solutions", "gigabyte"), true),
    CASIO("casio", setOf("casio", "casio computer co., ltd."), false),
    ACER("acer", setOf("acer"), false),
    GETAC("getac", setOf("Pegatron", "Getac"), true),
    PIDION("pidion", setOf("Bluebird Soft Inc.", "Bluebird"), true),
    /**
     * "casio" is in both CASIO's and PANASONIC's sets, so both report a match for it.
     */
    PANASONIC("panasonic", setOf("casio", "Panasonic"), true),
    DRS("drs", setOf("drsts"), true),
    UROVO("urovo", setOf("urovo", "UBX"), false),
    BQ("BQ", setOf("bq"), false),
    KYOCERA("kyocera", setOf("kyocera"), false),
    /**
     * Matches the same manufacturer as KYOCERA; HUAWEI and HUAWEIEMUI likewise share "Huawei".
     */
    KYOCERAPS("kyoceraps", setOf("kyocera"), false),
    SONY("sony", setOf("sony"), false),
    MATSUNICHI("MATSUNICHI", setOf("Matsunichi"), false),
    GOOGLE("google", setOf(), false),
    ZEBRA("zebra", setOf("Zebra Technologies"), true),
    SOTI("SOTI", setOf(), false),
    /**
     * Reading HONEYWELL's set works because enum constants are built in declaration order and
     * HONEYWELL comes earlier.
     */
    INTERMEC("intermec", HONEYWELL.manufacturerNames, true),
    DATALOGIC("datalogic",setOf("Datalogic ADC", "Datalogic"), false),
    ELO("elo",setOf("Elo Touch Solutions"), false),
    M3("M3",setOf("M3Mobile"), false),
    JANAM("JANAM",setOf("Janam"), false),
    UNITECH("Unitech",setOf("Unitech"), false),
    CROSSMATCH("Crossmatch",setOf("Cross Match Technologies Inc"), false),
    SONIM("Sonim",setOf("Sonimtech"), false),
    GARMIN("Garmin",setOf("Garmin"), false),
    HUAWEI("huawei",setOf("Huawei"),false),
    HUAWEIEMUI("huaweiemui",setOf("Huawei"),false),
    POINTMOBILE("POINTMOBILE",setOf("POINTMOBILE"), false),
    WORKMATE("Workmate", setOf("UniStrong"), false),
    ADVANTECH("Advantech", setOf("Advantech DLoG", "DLoG GmbH"), false),
    PHREESIA("Phreesia", setOf("Phreesia"), false),
    OMNITRACS("Omnitracs", setOf("Freescale"), true),
    JUNIPER("Juniper Systems", setOf("Juniper Systems"), false),
    EMDOOR("Emdoor", setOf("Emdoor"), false),
    CHAINWAY("Chainway", setOf("Chainway"), false),
    LENOVO_MOTO("Motorola", setOf("Motorola"), false),
    EXTREM("Extrem", setOf("Extreme"), false),
    NAUTIZ("Handheld", setOf("Handheld"), false),
    DTRESEARCH("DtResearch", setOf("QUALCOMM"), false),
    CITAQ("Citaq", setOf("citaq"), false),
    DROID_LOGIC("Droidlogic", setOf("Droidlogic"), false),
    COMPANION("Companion", setOf(), false),
    MOBIWIRE("MobiWire", setOf("MobiWire"), false);


    companion object {
        @JvmStatic
        fun forName(name: String): Optional<Vendor> = EnumUtils.forName(Vendor::class.java, name.toUpperCase(Locale.ROOT))
    }

    /**
     * For example, "lge" matches LG and "ZEBRA TECHNOLOGIES" matches ZEBRA; a vendor with an empty
     * set always gives false.
     */
    fun isManufacturerOf(manufacturerName: String)= manufacturerNames.any{it.equals(manufacturerName, ignoreCase = true)}

    override fun toString(): String {
        return "Vendor(vendorName='" + vendorName + "', manufacturerNames=" + manufacturerNames +
                ", isSilentDeviceAdmin=" + isSilentDeviceAdmin + ")"
    }

}
