// Stand-in for the host SDK's permission and flavor helpers, which can't be had here.
package com.bytedance.ttgame.framework.module.util

import android.content.Context
import android.content.pm.PackageManager

object PermissionUtil {
    fun hasPermissions(context: Context, permissions: Array<String>): Boolean =
        permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
}

/**
 * The overseas build of the host; the setting gsdk.i18n=true turns it on.
 */
fun isI18nFlavor(): Boolean = System.getProperty("gsdk.i18n").toBoolean()
