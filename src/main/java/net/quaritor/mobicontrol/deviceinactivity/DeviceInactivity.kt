package net.quaritor.mobicontrol.deviceinactivity

import com.google.inject.BindingAnnotation

/**
 * A [BindingAnnotation] for Device Inactivity - injectable parameters with this annotation can
 * be used with Device Inactivity
 */
@BindingAnnotation
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class DeviceInactivity
