/*
 * Opens OfflineCacheActivity from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
 * required.
 */
package com.evdanix.module_frame.offline

import android.content.Intent
import com.evdanix.tool_core.helper.AppContextHolder

object OfflineFrameHelper {

    fun startOfflineCache() {
        val context = AppContextHolder.getContext()
        context.startActivity(Intent(context, OfflineCacheActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
