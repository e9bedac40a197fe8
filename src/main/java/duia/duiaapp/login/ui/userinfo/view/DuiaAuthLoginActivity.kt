/*
 * Lets the logged-in user confirm or cancel an authorised-login request and sends the confirmation
 * to the back end, closing once it succeeds.
 */
package duia.duiaapp.login.ui.userinfo.view

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator
import duia.duiaapp.login.R
import duia.duiaapp.login.core.helper.LoginIntentHelper
import presenter.MessageObserver

/** Confirms an auth-login request (DUIA_AUTH_LOGIN key) for the logged-in account. */
class DuiaAuthLoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity_text_action)
        // The intent's key wins over the stored login bundle; with neither, an empty key is sent.
        val authKey = intent.getStringExtra("DUIA_AUTH_LOGIN")
            ?: LoginIntentHelper.getInstance().bundle.getString("DUIA_AUTH_LOGIN") ?: ""
        // Reset right after reading so a later screen doesn't reuse the key; null gives an empty
        // bundle.
        LoginIntentHelper.getInstance().bundle = null
        findViewById<TextView>(R.id.action_tv_text).text = "是否确认授权登录？"
        findViewById<Button>(R.id.action_btn_cancel).apply {
            text = "取消"
            setOnClickListener { finish() }
        }
        findViewById<Button>(R.id.action_btn_confirm).apply {
            text = "确认授权"
            setOnClickListener { confirm(authKey) }
        }
    }

    /**
     * finish is only in the success callback.
     */
    private fun confirm(authKey: String) {
        ServiceGenerator.getService(AppApi::class.java).confirmAuthLogin(authKey)
            .compose(RxSchedulers.compose<Any>())
            .subscribe(MessageObserver<Any> { finish() })
    }
}
