/*
 * Chains an authorised login: the partner authorisation gives a code, the carrier pre-fetch gives
 * the SIM's number, and only with both is the one-key sheet shown, whose buttons come back to
 * Listener, which carries the code into OneKeyLoginActivity.login. No code ends with a toast; a
 * failed pre-fetch falls back to phone login.
 */
package duia.duiaapp.login.core.util

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.evdanix.tool_core.helper.ToastHelper
import duia.duiaapp.login.core.constant.LoginConstants
import duia.duiaapp.login.ui.userlogin.login.view.LoginActivity
import duia.duiaapp.login.ui.userlogin.login.view.OneKeyLoginActivity
import duia.duiaapp.login.ui.userlogin.login.view.TorsaNoFragmentDialog
import loginui.OneKeyLoginListener
import standin.carrier.CarrierStandIn
import standin.wauth.WauthStandIn

/** Authorised login: partner authorisation, carrier number, then the authorised one-key sheet. */
class TorsaNoHelper {

    fun doAuthResult(activity: Activity, type: Int, extra: String?) {
        WauthStandIn.authorize(activity) { authCode ->
            if (authCode == null) {
                ToastHelper.showToast("授权失败")
            } else {
                CarrierStandIn.prefetch(activity) { json ->
                    if (json == null) {
                        otherLogin(activity)
                    } else {
                        // Stored in the shared field before the sheet is shown.
                        LoginConstants.onekeySYResult = json
                        val dialog = TorsaNoFragmentDialog()
                        dialog.setOneKeyLoginListener(Listener(activity, authCode))
                        // The activity must be a FragmentActivity; any other throws
                        // ClassCastException here.
                        dialog.show((activity as FragmentActivity).supportFragmentManager, "torsano")
                    }
                }
            }
        }
    }

    /** Phone login with the binding hint (no authorised-login entry). */
    private fun otherLogin(activity: Activity) {
        // The flag goes inside a Bundle under the "scheme" extra, not on the intent itself.
        val scheme = Bundle().apply { putBoolean("wauthloginback", true) }
        activity.startActivity(Intent(activity, LoginActivity::class.java).putExtra("scheme", scheme))
        // The caller is closed so back doesn't return to it.
        activity.finish()
    }

    private inner class Listener(private val activity: Activity, private val authCode: String) : OneKeyLoginListener {
        override fun onPrivacyUnchecked() = ToastHelper.showToast("请先阅读并勾选协议")

        /**
         * Nothing runs after login here; the activity is closed only through finish.
         */
        override fun onOneKeyLogin() = OneKeyLoginActivity.login(activity, authCode) {}

        override fun onOtherLogin() = otherLogin(activity)

        override fun finish() = activity.finish()
    }
}
