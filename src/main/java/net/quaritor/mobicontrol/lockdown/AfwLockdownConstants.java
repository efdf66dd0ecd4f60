/*
 * Shared string constants for lockdown code: several package names, the preference store name, and
 * two keys read from that store. The private constructor keeps the class from being instantiated.
 */
package net.quaritor.mobicontrol.lockdown;

/**
 * Never instantiated
 */
public final class AfwLockdownConstants {
    public static final String ELM_ACTIVATION_PACKAGE = "com.samsung.klmsagent";
    public static final String KNOX_ACTIVATION_PACKAGE = "com.samsung.android.knox.containercore";

    public static final String MICROSOFT_AUTHENTICATOR = "com.azure.authenticator";
    public static final String SYSTEM_PACKAGE = "android";

    /**
     * Preference store name; the two constants after it are keys used inside this store.
     */
    public static final String AFW_LOCKDOWN_PREF_NAME = "AfwLockdown";
    public static final String AFW_IS_SOFT_LOCKDOWN = "isAfwSoftLockdown";
    public static final String AFW_IS_SAMSUNG_PACKAGE_DISABLING = "isAfwSamsungPackageDisabling";

    private AfwLockdownConstants(){
    }
}
