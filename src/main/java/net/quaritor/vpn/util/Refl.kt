/*
 * Kotlin reflection helpers that call a function or read a property by name on the receiver's
 * static type T, making the member accessible first.
 */
package net.quaritor.vpn.util

import kotlin.reflect.full.declaredMemberFunctions
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible

/**
 * The first declared function with that name wins, so overloads are not told apart. The result is
 * null when no function has the name.
 */
inline fun <reified T: Any> T.callPrivateFunc(name: String, vararg args: Any?): Any? =
        T::class
                .declaredMemberFunctions
                .firstOrNull { it.name == name }
                ?.let { it.isAccessible = true; it }
                ?.call(this, *args)


/**
 * memberProperties includes inherited properties. The result is null when no property has the
 * name.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T: Any, R> T.getPrivateProperty(name: String): R? =
        T::class
                .memberProperties
                .firstOrNull { it.name == name }
                ?.let { it.isAccessible = true; it }
                ?.get(this) as R
