package net.quaritor.kotlin.extensions

import com.google.inject.Key
import com.google.inject.name.Names

import net.quaritor.mobicontrol.InjectorUtils

/**
 * Utility methods to get Guice bindings.
 * These methods should be used only in the contexts where dependency injection isn't readily available,
 * like constructor injection, Android framework created components and etc.
 */


inline fun <reified T> instanceOf(): T {
    val injector = InjectorUtils.getInjector()
    return injector.getInstance(T::class.java)
}

inline fun <reified T> namedInstanceOf(name: String): T {
    val injector = InjectorUtils.getInjector()
    return injector.getInstance(Key.get(T::class.java, Names.named(name)))
}

inline fun <reified T, reified A : Annotation> annotatedInstanceOf(): T {
    val injector = InjectorUtils.getInjector()
    return injector.getInstance(Key.get(T::class.java, A::class.java))
}
