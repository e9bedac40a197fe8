/*
 * Click helpers: a per-view debounce around a listener, and delayed runs on the main thread.
 */
package com.evdanix.tool_core.helper

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View

object ClickListenerHelper {
    private const val INTERVAL = 500L

    private val mainHandler = Handler(Looper.getMainLooper())

    /** Sets the listener; a second tap on the same view within 500 ms is dropped. */
    @JvmStatic
    fun setClickListener(view: View?, listener: View.OnClickListener) {
        if (view == null) return
        // Starting at -500 lets the first tap pass. Taps at 1000, 1300 and 1600 ms run, drop and
        // run, because a dropped tap does not reset last.
        var last = -INTERVAL
        view.setOnClickListener { v ->
            val now = SystemClock.elapsedRealtime()
            if (now - last >= INTERVAL) {
                last = now
                listener.onClick(v)
            }
        }
    }

    @JvmStatic
    fun runDelayed(delay: Long, block: () -> Unit) {
        mainHandler.postDelayed({ block() }, delay)
    }
}
