/*
 * Hosts the one-key sheet without UI of its own. On create the carrier pre-fetch looks for the SIM
 * number: with one the sheet is shown and reports back through the listener methods, otherwise
 * phone login opens at once. login, shared with TorsaNoHelper, trades the carrier token and
 * optional partner code for a user and hands it to LoginNavigator.
 */
package duia.duiaapp.login.ui.userlogin.login.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.evdanix.tool_core.helper.ToastHelper
import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator
import duia.duiaapp.login.core.constant.LoginConstants
import duia.duiaapp.login.core.model.UserInfoEntity
import loginui.OneKeyLoginListener
import navigation.LoginNavigator
import presenter.MessageObserver
import standin.carrier.CarrierStandIn

/** Transparent host of the one-key sheet (SYLoginFragmentDialog); no SIM number -> phone login. */
class OneKeyLoginActivity : AppCompatActivity(), OneKeyLoginListener {
    private var wauthBack = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passed on to LoginActivity under a different key if another login is chosen.
        wauthBack = intent.getBooleanExtra("wauthloginback", false)
        CarrierStandIn.prefetch(this) { json ->
            if (json == null) {
                onOtherLogin()
            } else {
                LoginConstants.onekeySYResult = json
                val dialog = SYLoginFragmentDialog()
                // Set before show so the sheet's buttons reach this activity.
                dialog.listener = this
                dialog.show(supportFragmentManager, "sy_onekey")
            }
        }
    }

    override fun onPrivacyUnchecked() = ToastHelper.showToast("请先阅读并勾选协议")

    override fun onOneKeyLogin() = login(this, null) { finish() }

    override fun onOtherLogin() {
        // The flag goes nested in a Bundle under the "onekey" extra.
        val onekey = Bundle().apply { putBoolean("wauthOnekeyOhterLogin", wauthBack) }
        startActivity(Intent(this, LoginActivity::class.java).putExtra("onekey", onekey))
        finish()
    }

    companion object {
        /** One-key login with the carrier's token (and the partner's code for authorised login). */
        fun login(activity: Activity, wauthCode: String?, done: () -> Unit) {
            CarrierStandIn.login { token ->
                if (token != null) {
                    ServiceGenerator.getService(AppApi::class.java).loginOneKey(token, wauthCode)
                        .compose(RxSchedulers.compose<UserInfoEntity>())
                        .subscribe(MessageObserver<UserInfoEntity> {
                            // Navigation comes before done because done may finish the activity
                            // navigation starts from.
                            LoginNavigator.getInstance().navigateAfterLogin(activity, it)
                            done()
                        })
                }
            }
        }
    }
}
