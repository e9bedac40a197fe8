/*
 * Runtime permission requests through AndPermission, reporting grant or denial to a callback
 * interface.
 */
package com.evdanix.tool_core.helper

import androidx.fragment.app.FragmentActivity
import com.yanzhenjie.permission.AndPermission

object PermissionHelper {

    /** Asks for the runtime permissions through AndPermission; no activity, no request. */
    @JvmStatic
    fun request(activity: FragmentActivity?, cb: PermissionCallback, vararg permissions: String) {
        // A null activity returns here before the request is built, so neither callback runs.
        AndPermission.with(activity ?: return)
            .runtime()
            .permission(*permissions)
            .onGranted { cb.onGranted() }
            .onDenied { cb.onDenied(it) }
            .start()
    }

    interface PermissionCallback {
        fun onGranted()
        /**
         * Receives the permissions that were denied.
         */
        fun onDenied(list: MutableList<String>?)
    }
}
