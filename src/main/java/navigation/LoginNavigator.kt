package navigation

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import duia.duiaapp.login.core.helper.LoginIntentHelper
import duia.duiaapp.login.core.helper.LoginUserInfoHelper
import duia.duiaapp.login.core.model.UserInfoEntity
import duia.duiaapp.login.ui.userinfo.view.DuiaAuthLoginActivity
import event.LoginSuccessEvent
import org.greenrobot.eventbus.EventBus

class LoginNavigator private constructor() {

    /**
     * Keeps the user, opens the auth-login confirmation when the login was started for one,
     * resets the entry bundle and tells every login page (they close on LoginSuccessEvent).
     */
    fun navigateAfterLogin(activity: Activity, user: UserInfoEntity?) {
        if (user != null) LoginUserInfoHelper.getInstance().saveUserInfo(user)
        val authKey = LoginIntentHelper.getInstance().bundle.getString("DUIA_AUTH_LOGIN")
        if (!TextUtils.isEmpty(authKey)) {
            activity.startActivity(Intent(activity, DuiaAuthLoginActivity::class.java).putExtra("DUIA_AUTH_LOGIN", authKey))
        }
        LoginIntentHelper.getInstance().bundle = null
        EventBus.getDefault().post(LoginSuccessEvent())
    }

    companion object {
        private val instance = LoginNavigator()

        @JvmStatic
        fun getInstance(): LoginNavigator = instance
    }
}
