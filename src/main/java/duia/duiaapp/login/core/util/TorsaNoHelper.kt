package duia.duiaapp.login.core.util

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.evdanix.tool_core.helper.AppContextHolder
import com.evdanix.tool_core.helper.ToastHelper
import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.BaseObserver
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator
import duia.duiaapp.login.R
import duia.duiaapp.login.core.constant.LoginConstants
import duia.duiaapp.login.core.model.UserInfoEntity
import duia.duiaapp.login.ui.userlogin.login.view.LoginActivity
import duia.duiaapp.login.ui.userlogin.login.view.TorsaNoFragmentDialog
import loginui.OneKeyLoginListener
import navigation.LoginNavigator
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
                        LoginConstants.onekeySYResult = json
                        val dialog = TorsaNoFragmentDialog()
                        dialog.setOneKeyLoginListener(Listener(activity, authCode))
                        dialog.show((activity as FragmentActivity).supportFragmentManager, "torsano")
                    }
                }
            }
        }
    }

    /** Phone login with the binding hint (no authorised-login entry). */
    private fun otherLogin(activity: Activity) {
        val scheme = Bundle().apply { putBoolean("wauthloginback", true) }
        activity.startActivity(Intent(activity, LoginActivity::class.java).putExtra("scheme", scheme))
        activity.finish()
    }

    private inner class Listener(private val activity: Activity, private val authCode: String) : OneKeyLoginListener {
        override fun onPrivacyUnchecked() = ToastHelper.showToast("请先阅读并勾选协议")

        override fun onOneKeyLogin() {
            CarrierStandIn.login { token ->
                if (token != null) {
                    ServiceGenerator.getService(AppApi::class.java).loginOneKey(token, authCode)
                        .compose(RxSchedulers.compose<UserInfoEntity>())
                        .subscribe(object : BaseObserver<UserInfoEntity>() {
                            override fun onSuccess(t: UserInfoEntity) {
                                LoginNavigator.getInstance().navigateAfterLogin(activity, t)
                            }

                            override fun onException(model: BaseModel<*>) {
                                super.onException(model)
                                ToastHelper.showToast(model.message)
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_login_nonetwork))
                            }
                        })
                }
            }
        }

        override fun onOtherLogin() = otherLogin(activity)

        override fun finish() = activity.finish()
    }
}
