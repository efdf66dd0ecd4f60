package net.quaritor.mobicontrol.util

import com.google.common.base.Optional

/**
 * Utility functions for Java Enums.
 */
object EnumUtils {
    /**
     *
     * @param enumClass Enum class that will be used to create the object
     * @param name Name representation of the enum object
     * @param <T> the type of the enum this method is for
     * @return the enum represented by the name as an optional object, or [Optional.absent]
     * if the enum value is not known.
     */
    @JvmStatic
    fun <T : Enum<T>> forName(enumClass: Class<T>, name: String?): Optional<T> {
        if (name == null) {
            return Optional.absent()
        }
        // valueOf matches the constant name exactly and is case-sensitive, so an unknown name
        // gives absent rather than an exception.
        return try {
            Optional.of(java.lang.Enum.valueOf(enumClass, name))
        } catch (e: IllegalArgumentException) {
            Optional.absent()
        }

    }

    /**
     *
     * @param enums A collection of enums
     * @param <T> The type of enum
     * @return an immutable collection of names of enums
     */
    @JvmStatic
    fun <T : Enum<T>> getNames(enums: Set<T>?): Set<String> {
        // A null set is treated as empty, so the result is an empty set and never null.
        val enumSet = enums ?: setOf()
        return enumSet
            .filterNotNull()
            .map { it -> it.name }
            .toSet()
    }

}
