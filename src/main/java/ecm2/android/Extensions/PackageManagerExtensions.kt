/*
 * Wraps getPackageInfo so callers need not branch on API level: from SDK 33 the flags go through
 * PackageInfoFlags, and earlier through the int overload.
 */
package ecm2.android.Extensions

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo {
    return if (Build.VERSION.SDK_INT >= 33) {
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else {
        getPackageInfo(packageName, flags)
    }
}
