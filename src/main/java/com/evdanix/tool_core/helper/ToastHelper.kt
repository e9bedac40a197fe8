package com.evdanix.tool_core.helper

import android.widget.Toast
import com.blankj.utilcode.util.ThreadUtils

object ToastHelper {
    /** Short toast on the main thread; null or empty text shows nothing. */
    @JvmStatic
    fun showToast(msg: String?) {
        if (msg.isNullOrEmpty()) return
        ThreadUtils.runOnUiThread {
            Toast.makeText(AppContextHolder.getContext(), msg, Toast.LENGTH_SHORT).show()
        }
    }
}
