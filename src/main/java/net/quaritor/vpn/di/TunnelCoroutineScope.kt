/*
 * Injection qualifier annotation, kept in class files, that picks out one binding where several
 * share a type.
 */
package net.quaritor.vpn.di

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class TunnelCoroutineScope
