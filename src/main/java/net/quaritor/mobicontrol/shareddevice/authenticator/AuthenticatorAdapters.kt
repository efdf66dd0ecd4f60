/*
 * Guice binding annotation qualifying injected parameters, retained at runtime for lookup.
 */
package net.quaritor.mobicontrol.shareddevice.authenticator

import com.google.inject.BindingAnnotation

@BindingAnnotation
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class AuthenticatorAdapters
