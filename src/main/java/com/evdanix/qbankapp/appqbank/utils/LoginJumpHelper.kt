/*
 * Navigation into the login module's login and user-info screens; both fall back to the
 * application context when given null and share one start routine.
 */
package com.evdanix.qbankapp.appqbank.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evdanix.tool_core.helper.AppContextHolder
import duia.duiaapp.login.ui.userinfo.view.UserInfoActivity
import duia.duiaapp.login.ui.userlogin.login.view.LoginActivity

object LoginJumpHelper {

    /** Opens LoginActivity with the `scheme` bundle {scene, position, skuId}. */
    fun toLogin(context: Context?, skuId: Int, scene: String, position: String) {
        val ctx = context ?: AppContextHolder.getContext()
        val scheme = Bundle()
        scheme.putString("scene", scene)
        scheme.putString("position", position)
        scheme.putInt("skuId", skuId)
        start(ctx, Intent(ctx, LoginActivity::class.java).putExtra("scheme", scheme))
    }

    fun toUserInfo(context: Context?) {
        val ctx = context ?: AppContextHolder.getContext()
        start(ctx, Intent(ctx, UserInfoActivity::class.java))
    }

    private fun start(ctx: Context, intent: Intent) {
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK, while an Activity context keeps the new screen in its own task.
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }
}
