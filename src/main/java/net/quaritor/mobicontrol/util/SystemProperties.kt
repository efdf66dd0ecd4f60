package net.quaritor.mobicontrol.util

/**
 * Provides access to system properties.
 */
interface SystemProperties {

    /**
     * Returns the system property for mentioned key.
     *
     * @param key System property key
     *
     * @return system property value represented as a String.
     */
    operator fun get(key: String): String?
}
