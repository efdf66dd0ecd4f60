@file:JvmName("DisablePlaystoreAccessFeatureKt")

package net.quaritor.mobicontrol.featurecontrol.feature.playstore

private const val DISABLE_PLAYSTORE_ACCESS = "DisablePlaystoreAccess"
