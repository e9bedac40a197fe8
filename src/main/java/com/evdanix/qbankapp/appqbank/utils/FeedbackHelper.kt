/*
 * Process-wide singleton that opens the feedback screen from an activity, or from the application
 * context when none is given.
 */
package com.evdanix.qbankapp.appqbank.utils

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.evdanix.qbankapp.appqbank.ui.other.FeedbackActivity
import com.evdanix.tool_core.helper.AppContextHolder

class FeedbackHelper private constructor() {

    /** Opens FeedbackActivity; [flag] is not used. */
    fun openFeedback(activity: FragmentActivity?, flag: Boolean) {
        if (activity != null) {
            activity.startActivity(Intent(activity, FeedbackActivity::class.java))
        } else {
            // Without an activity the start comes from the application context, which needs
            // FLAG_ACTIVITY_NEW_TASK to launch an activity.
            val context = AppContextHolder.getContext()
            context.startActivity(Intent(context, FeedbackActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    companion object {
        private val instance = FeedbackHelper()

        @JvmStatic
        fun getInstance(): FeedbackHelper = instance
    }
}
