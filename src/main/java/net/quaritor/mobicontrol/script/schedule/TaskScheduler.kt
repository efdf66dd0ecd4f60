/*
 * Guice binding annotation on value parameters that selects the binding marked TaskScheduler.
 */
package net.quaritor.mobicontrol.script.schedule

import com.google.inject.BindingAnnotation
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@BindingAnnotation
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class TaskScheduler
