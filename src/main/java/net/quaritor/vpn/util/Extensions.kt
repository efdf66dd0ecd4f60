/*
 * Wraps PackageManager lookups so callers always pass plain Int flags: from Android 13 (TIRAMISU)
 * the flags are boxed into the long-based flag objects, and on older releases the deprecated int
 * overloads are called. A separate Logger helper reports whether a mutex is held at the point it
 * is called.
 */
package net.quaritor.vpn.util

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import kotlinx.coroutines.sync.Mutex
import org.slf4j.Logger

/**
 * The int overloads are deprecated from API 33, so the warning is suppressed for the legacy
 * branch.
 */
@Suppress("DEPRECATION")
fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else {
        getPackageInfo(packageName, flags)
    }
}

@Suppress("DEPRECATION")
@Throws(PackageManager.NameNotFoundException::class)
fun PackageManager.getApplicationInfoCompat(packageName: String, flags: Int = 0): ApplicationInfo {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(flags.toLong()))
    } else {
        getApplicationInfo(packageName, flags)
    }
}

@Suppress("DEPRECATION")
fun PackageManager.getInstalledPackagesCompat(flags: Int = 0): List<PackageInfo> {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getInstalledPackages(PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else {
        getInstalledPackages(flags)
    }
}

@Suppress("DEPRECATION")
fun PackageManager.queryIntentActivitiesCompat(intent: Intent, flags: Int = 0): List<ResolveInfo> {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(flags.toLong()))
    } else {
        queryIntentActivities(intent, flags)
    }
}

/**
 * Shows information about whether the mutex is locked and the method
 * from which this function is called.
 *
 * @see Mutex.isLocked
 */
fun Logger.logMutex(mutex: Mutex) {
    // Takes a fixed frame depth from the current trace to name the calling method; wrapping or
    // inlining this call shifts which frame is reported.
    val method = Thread.currentThread().stackTrace[3]

    // isLocked only says some owner holds the mutex, not that the caller does.
    if (mutex.isLocked) {
        debug("The mutex is locked when calling {}", method)
    } else {
        // Being unlocked here is logged as an error because callers use this helper to check they
        // run under the lock.
        error("The mutex is NOT locked when calling {}", method)
    }
}
